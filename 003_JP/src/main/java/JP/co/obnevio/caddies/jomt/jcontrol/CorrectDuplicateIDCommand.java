/*
 * Makes ids in the document unique and merges primitive types in one pass over the entity store.
 * Model elements, the actual arguments of actions, and presentations together with their
 * sub-labels are registered by id. Any later object that reuses a registered id gets a fresh one.
 * Default and initial value expressions are gathered during the pass and registered only
 * afterwards, so elements win id clashes with expressions. Parameters and attributes typed by
 * equally named UPrimitive objects are pointed at one shared instance. A final step then either
 * keeps a primitive as a known language primitive or retypes its users to a classifier in a
 * package named "primitive".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.util.UUID;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PathPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameterSubstition;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorrectDuplicateIDCommand extends CorrectModelCommand {

    /**
     * Id to the first object registered with it; HashMap allows a null key, so the first object
     * with a null id claims null and later ones are re-identified.
     */
    private Map idRegistry = new HashMap();
    private JomtEntityStore entityStore = null;
    private static final Logger logger = LoggerFactory.getLogger(CorrectDuplicateIDCommand.class);

    public CorrectDuplicateIDCommand() {
        super();
    }

    @Override
    protected void executeCorrection() throws IllegalModelTypeException {
        if (context == null) {
            return;
        }
        entityStore = context.doc;
        SimpleUmlUtil.setEntityStore(entityStore);
        List expressions = new ArrayList();
        // Primitive name to the first UPrimitive instance seen with that name, filled by
        // unifyPrimitiveType and consumed by mergePrimitiveTypes.
        HashMap map = new HashMap();
        for (Iterator ite = entityStore.entityIterator(); ite.hasNext();) {
            Object obj = ite.next();
            if (obj instanceof UElement) {
                // An element's own id is registered before its expressions are queued, so the
                // element keeps the id if an expression shares it.
                registerElementId(obj);
                unifyPrimitiveType(map, obj);
                collectExpressions(expressions, obj);
            } else if (obj instanceof IUPresentation) {
                registerPresentationIds(obj);
            }
        }
        // Expressions are registered after every element and presentation, so on a clash the
        // expression is the one that is re-identified.
        for (Iterator ite = expressions.iterator(); ite.hasNext();) {
            UExpression exp = (UExpression) ite.next();
            registerId(exp.getId(), exp);
        }
        // Merging must come after the pass, when the map holds one instance per primitive name and
        // its full list of users.
        mergePrimitiveTypes(map);
    }

    /**
     * Collects value expressions that are not entities themselves: parameter defaults, property
     * initial values, template defaults, and the expression actuals of template substitutions.
     */
    private void collectExpressions(Collection expressions, Object e) {
        if (e instanceof UParameter) {
            UParameter par = (UParameter) e;
            if (par.getDefaultValue() != null) {
                expressions.add(par.getDefaultValue());
            }
        } else if (e instanceof UProperty) {
            UProperty property = (UProperty) e;
            if (property.getInitialValue() != null) {
                expressions.add(property.getInitialValue());
            }
        } else if (e instanceof UTemplateParameter) {
            UTemplateParameter parameter = (UTemplateParameter) e;
            Object defaultElement = parameter.getDefault();
            if (defaultElement instanceof UExpression) {
                expressions.add(defaultElement);
            }
        } else if (e instanceof UTemplateParameterSubstition) {
            UTemplateParameterSubstition sub = (UTemplateParameterSubstition) e;
            for (Iterator ite = sub.getActual().iterator(); ite.hasNext();) {
                Object obj = ite.next();
                if (obj instanceof UExpression) {
                    expressions.add(obj);
                }
            }
        }
    }

    /**
     * A primitive whose name JUPrimitive recognises is kept: its id is registered and its user
     * list is cleared. For any other name, each parameter or attribute using it is retyped to a
     * classifier of that name under the "primitive" package, created on demand.
     */
    private void mergePrimitiveTypes(Map primitives) {
        UPackage pack = ModelUtil.findPackage(
                ModelUtil.getModel(),
                "primitive");
        for (Iterator ite = primitives.values().iterator(); ite.hasNext();) {
            UPrimitive primitive = (UPrimitive) ite.next();
            UPrimitive p = JUPrimitive.getPrimitive(primitive.getNameString());
            if (p != null) {
                registerId(primitive.getId(), primitive);
                primitive.removeAllTypeInv();
            } else {
                // The package is created only when the first unknown primitive needs it, and then
                // reused for the rest of the loop.
                if (pack == null) {
                    pack = new SimplePackage(entityStore).createPackage(ModelUtil.getModel(),
                            "primitive");
                }
                // Lookup by name first, so two unknown primitives with the same name share one
                // classifier.
                UClassifier classifier =
                        ModelUtil.findClassifier(pack,
                                primitive.getNameString());
                if (classifier == null) {
                    classifier =
                            new SimpleClassifier(entityStore).createClassifier(pack,
                                    primitive.getNameString());
                }
                // An array copy is used because setType may change the primitive's list of users
                // while the loop runs.
                Object[] objects = primitive.getTypeInv().toArray();
                for (int i = 0; i < objects.length; ++i) {
                    Object o = objects[i];
                    // Only parameters and attributes are retyped, through their SimpleUml
                    // wrappers; other users are left as they are.
                    if (o instanceof UParameter) {
                        UParameter param = (UParameter) o;
                        ((SimpleParameter) SimpleUmlUtil.getSimpleUml(param)).setType(classifier);
                    } else if (o instanceof UAttribute) {
                        UAttribute attribute = (UAttribute) o;
                        ((SimpleAttribute) SimpleUmlUtil.getSimpleUml(attribute)).setType(classifier);
                    }
                }
            }
        }
    }

    /**
     * Example: two parameters typed by distinct UPrimitive objects both named "X"; the first
     * object goes into the map, the second parameter is retyped to it, and both parameters end up
     * in that object's user list.
     */
    private void unifyPrimitiveType(Map primitives, Object e) {
        if (e instanceof UParameter) {
            UParameter par = (UParameter) e;
            UClassifier type = par.getType();
            if (type instanceof UPrimitive) {
                if (primitives.containsKey(type.getNameString())) {
                    type = (UClassifier) primitives.get(type.getNameString());
                    par.setType(type);
                } else {
                    primitives.put(type.getNameString(), type);
                }
                // The contains check keeps a parameter from being listed twice when its type is
                // already the shared instance.
                if (!type.getTypeInv().contains(par)) {
                    type.addTypeInv(par);
                }
            }
        } else if (e instanceof UAttribute) {
            UAttribute attribute = (UAttribute) e;
            UClassifier type = attribute.getType();
            if (type instanceof UPrimitive) {
                if (primitives.containsKey(type.getNameString())) {
                    type = (UClassifier) primitives.get(type.getNameString());
                    attribute.setType(type);
                } else {
                    primitives.put(type.getNameString(), type);
                }
                // The same duplicate guard applies to attributes.
                if (!type.getTypeInv().contains(attribute)) {
                    type.addTypeInv(attribute);
                }
            }
        }
    }

    /**
     * Actions register their arguments first, and properties give a null-id initial value a fresh
     * id, so that expression is queued later under a real id.
     */
    private void registerElementId(Object element) {
        if (element instanceof UAction) {
            registerActualArguments(element);
        } else if (element instanceof UProperty) {
            UProperty property = (UProperty) element;
            UExpression expression = property.getInitialValue();
            if (expression != null && expression.getId() == null) {
                expression.setId(UUID.nextId());
            }
        }
        // 実体のIDチェック
        registerId(((UElement) element).getId(), element);
    }

    /**
     * The arguments of an action are registered with their own ids, so they take part in the clash
     * check even though the action is the entity visited.
     */
    private void registerActualArguments(Object action) {
        List arguments = ((UAction) action).getActualArguments();
        logger.debug("***size = {}", arguments.size());
        for (Iterator ite = arguments.iterator(); ite.hasNext();) {
            UArgument argument = (UArgument) ite.next();
            // actualArgumentID
            String acturalArgumentId = argument.getId();
            logger.debug("###acturalArgumentId = {}", acturalArgumentId);
            registerId(acturalArgumentId, argument);
        }
    }

    /**
     * Sub-labels of association and path presentations are registered before the owning
     * presentation, so on a clash the owner is the one re-identified.
     */
    private void registerPresentationIds(Object presentation) {
        // AssociationPresentationのIDチェック
        if (presentation instanceof AssociationPresentation) {
            /*
             * AssociationPresentationに定義されている以下の要素のIDをチェックする。
             * 見つかった場合は、すぐにIDを変更する。
             * roleAPresentation
             * roleBPresentation
             * qualifierBoxAPresentation
             * qualifierBoxBPresentation
             * multiplicityAPresentation
             * multiplicityBPresentation
             */
            ILabelPresentation labelPresentation =
                    ((AssociationPresentation) presentation).getRoleAPresentation();
            // Each role, qualifier box and multiplicity label is optional and is registered only
            // when present.
            if (labelPresentation != null) {
                registerId(labelPresentation.getId(), labelPresentation);
            }
            labelPresentation = ((AssociationPresentation) presentation).getRoleBPresentation();
            if (labelPresentation != null) {
                registerId(labelPresentation.getId(), labelPresentation);
            }
            IQualifierBoxPresentation qualifierBoxPresentation =
                    ((AssociationPresentation) presentation).getQualifierBoxAPresentation();
            if (qualifierBoxPresentation != null) {
                registerId(qualifierBoxPresentation.getId(), qualifierBoxPresentation);
            }
            qualifierBoxPresentation =
                    ((AssociationPresentation) presentation).getQualifierBoxBPresentation();
            if (qualifierBoxPresentation != null) {
                registerId(qualifierBoxPresentation.getId(), qualifierBoxPresentation);
            }
            labelPresentation =
                    ((AssociationPresentation) presentation).getMultiplicityAPresentation();
            if (labelPresentation != null) {
                registerId(labelPresentation.getId(), labelPresentation);
            }
            labelPresentation =
                    ((AssociationPresentation) presentation).getMultiplicityBPresentation();
            if (labelPresentation != null) {
                registerId(labelPresentation.getId(), labelPresentation);
            }
        }
        // An association presentation that is also a path presentation falls through here, so its
        // stereotype and name labels are registered as well.
        if (presentation instanceof PathPresentation) {
            List stereotypes = ((PathPresentation) presentation).getStereotypePresentations();
            for (Iterator ite = stereotypes.iterator(); ite.hasNext();) {
                ILabelPresentation stereotype = (ILabelPresentation) ite.next();
                registerId(stereotype.getId(), stereotype);
            }
            ILabelPresentation namePresentation =
                    ((PathPresentation) presentation).getNamePresentation();
            if (namePresentation != null) {
                registerId(namePresentation.getId(), namePresentation);
            }
        }
        // PresentationのIDチェック
        registerId(((IUPresentation) presentation).getId(), presentation);
    }

    /**
     * Example: "a" is registered by object P; if Q later arrives with "a", Q gets a fresh id,
     * while P arriving again with "a" changes nothing because the check uses identity.
     */
    private void registerId(String id, Object element) {
        if (idRegistry.containsKey(id)) {
            if (idRegistry.get(id) != element) {
                regenerateId(element);
            }
        } else {
            idRegistry.put(id, element);
        }
    }

    /**
     * Only UElement and IUPresentation objects can be re-identified; any other object is left with
     * its clashing id.
     */
    private void regenerateId(Object element) {
        if (element instanceof UElement) {
            ((UElement) element).setId(UUID.nextId());
        } else if (element instanceof IUPresentation) {
            ((IUPresentation) element).setId(UUID.nextId());
        }
    }

}
