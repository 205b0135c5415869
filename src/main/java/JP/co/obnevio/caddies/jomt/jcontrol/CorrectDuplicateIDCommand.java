/*
 * Gives duplicate ids fresh UUIDs and merges primitive types of the same name. correct makes one
 * pass over the store. Each UElement registers its id, first registering its action's arguments or
 * giving a property's initial value an id it lacks. It also points parameters and attributes with
 * a primitive type at one primitive per name and collects expression values. Presentations
 * register their label, qualifier and multiplicity sub-presentations and then their own id.
 * Expressions are registered after the pass, and mergePrimitives then keeps known primitives or
 * moves users to classifiers in the "primitive" package. All registrations share idOwners, so the
 * first owner registered keeps an id.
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

/**
 * UMLエレメントの有効性をチェックし、不正であれば修復するコマンドクラス。
 *
 */
public class CorrectDuplicateIDCommand extends CorrectModelCommand {
	/**
	 * Maps each id to the first object registered with it; a HashMap accepts a null key, so the
	 * null id is tracked like any other.
	 */
	private Map idOwners = new HashMap();
	private JomtEntityStore entityStore = null;

	private static final Logger logger2 = LoggerFactory.getLogger(CorrectDuplicateIDCommand.class);

	/**
	 * コンストラクタ
	 */
	public CorrectDuplicateIDCommand() {
		super();
	}

	/**
	 * 全てのモデルを順に走査してIDの重複があれば、重複分のIDだけを修復する。
	 * @throws IllegalModelTypeException 予期せぬモデルタイプの場合の例外
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		entityStore = project.doc;
		SimpleUmlUtil.setEntityStore(entityStore);
		// Expressions are registered after all entities, so an expression whose id matches any
		// entity's is the one that gets a new id.
		Collection expressions = new ArrayList();
		// Maps a primitive's name to the first UPrimitive seen with that name, which becomes the
		// one kept for it.
		HashMap primitiveTypes = new HashMap();
		Iterator iterator = entityStore.entityIterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			if (element instanceof UElement) {
				registerElementId(element);
				unifyPrimitiveType(primitiveTypes, element);
				collectExpressions(expressions, element);
			} else if (element instanceof IUPresentation) {
				registerPresentationIds(element);
			}
		}
		Iterator expressionsIterator = expressions.iterator();
		while (expressionsIterator.hasNext()) {
			UExpression expression = (UExpression) expressionsIterator.next();
			registerId(expression.getId(), expression);
		}
		// Runs only after the pass, once every parameter and attribute points at the single
		// primitive kept for its name.
		mergePrimitives(primitiveTypes);
	}

	/**
	 * Collects only parameter default values, property initial values, template defaults that are
	 * expressions, and substitution actuals that are expressions.
	 */
	private void collectExpressions(Collection c, Object element) {
		if (element instanceof UParameter) {
			UParameter parameter = (UParameter) element;
			if (parameter.getDefaultValue() != null) {
				c.add(parameter.getDefaultValue());
			}
		} else if (element instanceof UProperty) {
			UProperty property = (UProperty) element;
			if (property.getInitialValue() != null) {
				c.add(property.getInitialValue());
			}
		} else if (element instanceof UTemplateParameter) {
			UTemplateParameter param = (UTemplateParameter) element;
			if (param.getDefault() instanceof UExpression) {
				c.add(param.getDefault());
			}
		} else if (element instanceof UTemplateParameterSubstition) {
			UTemplateParameterSubstition substitution = (UTemplateParameterSubstition) element;
			Iterator ite = substitution.getActual().iterator();
			while (ite.hasNext()) {
				Object elem = ite.next();
				if (elem instanceof UExpression) {
					c.add(elem);
				}
			}
		}

	}

	private void mergePrimitives(Map primitives) {
		// Looked up once; if missing it is created lazily and then reused for the later
		// primitives.
		UPackage pack = ModelUtil.findPackage(ModelUtil.getModel(), "primitive");
		Iterator iterator = primitives.values().iterator();
		while (iterator.hasNext()) {
			UPrimitive primitive = (UPrimitive) iterator.next();
			// A name JUPrimitive recognises keeps its primitive: its id is registered and its list
			// of users is emptied.
			if (JUPrimitive.getPrimitive(primitive.getNameString()) != null) {
				registerId(primitive.getId(), primitive);
				primitive.removeAllTypeInv();
			} else {
				// For example, two UPrimitive objects named "Money" share one user list after
				// unifyPrimitiveType; every user is then retyped to the classifier "Money" in the
				// "primitive" package.
				if (pack == null) {
					pack = new SimplePackage(entityStore).createPackage(ModelUtil.getModel(), "primitive");
				}
				UClassifier clazz = ModelUtil.findClassifier(pack,
						primitive.getNameString());
				if (clazz == null) {
					clazz = new SimpleClassifier(entityStore)
							.createClassifier(pack, primitive.getNameString());
				}
				// Copied to an array before any setType call, so the loop does not read the live
				// list while retyping.
				Object[] usages = primitive.getTypeInv().toArray();
				for (int i = 0; i < usages.length; i++) {
					if (usages[i] instanceof UParameter) {
						UParameter parameter = (UParameter) usages[i];

						((SimpleParameter) SimpleUmlUtil.getSimpleUml(parameter)).setType(clazz);
					} else if (usages[i] instanceof UAttribute) {
						UAttribute attribute = (UAttribute) usages[i];

						((SimpleAttribute) SimpleUmlUtil.getSimpleUml(attribute)).setType(clazz);
					}
				}

			}
		}

	}

	/**
	 * The first primitive per name becomes the one kept, and later users are switched to it.
	 * Either way the user is added to its users list, so mergePrimitives sees every user. For
	 * example, p1 typed int#A and p2 typed int#B end with A used by both p1 and p2.
	 */
	private void unifyPrimitiveType(Map primitiveTypes, Object b) {
		if (b instanceof UParameter) {
			UParameter parameter = (UParameter) b;
			UClassifier type = parameter.getType();
			if (type instanceof UPrimitive) {
				if (primitiveTypes.containsKey(type.getNameString())) {
					type = (UClassifier) primitiveTypes.get(type.getNameString());
					parameter.setType(type);
				} else {
					primitiveTypes.put(type.getNameString(), type);
				}
				if (!type.getTypeInv().contains(parameter)) {
					type.addTypeInv(parameter);
				}
			}
		} else if (b instanceof UAttribute) {
			UAttribute attribute = (UAttribute) b;
			UClassifier type = attribute.getType();
			if (type instanceof UPrimitive) {
				if (primitiveTypes.containsKey(type.getNameString())) {
					type = (UClassifier) primitiveTypes.get(type.getNameString());
					attribute.setType(type);
				} else {
					primitiveTypes.put(type.getNameString(), type);
				}
				if (!type.getTypeInv().contains(attribute)) {
					type.addTypeInv(attribute);
				}
			}
		}
	}

	private void registerElementId(Object element) {
		// An action's arguments are registered before the action's own id.
		if (element instanceof UAction) {
			registerArguments(element);
		} else if (element instanceof UProperty) {
			UProperty property = (UProperty) element;
			UExpression expression = property.getInitialValue();
			// A missing initial-value id is filled here, before expressions are registered after
			// the pass, so several id-less expressions do not collide on the null key.
			if (expression != null && expression.getId() == null) {
				expression.setId(UUID.nextId());
			}
		}
		String id = ((UElement) element).getId();
		registerId(id, element);
	}

	private void registerArguments(Object element) {
		UAction action = (UAction) element;
		List<UArgument> arguments = action.getActualArguments();
		// Debug output of the argument count and of each id.
		logger2.debug("***size = {}", arguments.size());
		for (UArgument argument : arguments) {
			String id = argument.getId();
			logger2.debug("###acturalArgumentId = {}", id);
			registerId(id, argument);
		}
	}

	private void registerPresentationIds(Object presentation) {
		// Role, qualifier and multiplicity sub-presentations are registered before the association
		// itself, so they claim their ids first.
		if (presentation instanceof AssociationPresentation) {
			ILabelPresentation leftNamePresentation = ((AssociationPresentation) presentation)
					.getRoleAPresentation();
			if (leftNamePresentation != null) {
				String id = leftNamePresentation.getId();
				registerId(id, leftNamePresentation);
			}
			ILabelPresentation rightNamePresenation = ((AssociationPresentation) presentation)
					.getRoleBPresentation();
			if (rightNamePresenation != null) {
				String id = rightNamePresenation.getId();
				registerId(id, rightNamePresenation);
			}
			IQualifierBoxPresentation leftQualifierBox = ((AssociationPresentation) presentation)
					.getQualifierBoxAPresentation();
			if (leftQualifierBox != null) {
				String id = leftQualifierBox.getId();
				registerId(id, leftQualifierBox);
			}
			IQualifierBoxPresentation rightQualifierBox = ((AssociationPresentation) presentation)
					.getQualifierBoxBPresentation();
			if (rightQualifierBox != null) {
				String id = rightQualifierBox.getId();
				registerId(id, rightQualifierBox);
			}
			ILabelPresentation leftMultiplicity = ((AssociationPresentation) presentation)
					.getMultiplicityAPresentation();
			if (leftMultiplicity != null) {
				String id = leftMultiplicity.getId();
				registerId(id, leftMultiplicity);
			}
			ILabelPresentation rightMultiplicity = ((AssociationPresentation) presentation)
					.getMultiplicityBPresentation();
			if (rightMultiplicity != null) {
				String id = rightMultiplicity.getId();
				registerId(id, rightMultiplicity);
			}
		}
		// Not an else branch: a presentation that is both association and path gets both sets of
		// sub-presentations registered.
		if (presentation instanceof PathPresentation) {
			List stereotypePresentations = ((PathPresentation) presentation)
					.getStereotypePresentations();
			Iterator iterator = stereotypePresentations.iterator();
			while (iterator.hasNext()) {
				ILabelPresentation stereotypePresentation = (ILabelPresentation) iterator
						.next();
				String id2 = stereotypePresentation.getId();
				registerId(id2, stereotypePresentation);
			}
			ILabelPresentation name = ((PathPresentation) presentation)
					.getNamePresentation();
			if (name != null) {
				String id2 = name.getId();
				registerId(id2, name);
			}
		}
		// The owning presentation registers last, after all its sub-presentations.
		String id = ((IUPresentation) presentation).getId();
		registerId(id, presentation);
	}

	/**
	 * The first owner of an id keeps it and later other owners get a new UUID. A null id counts as
	 * a key too: the first null is stored and later ones are reassigned.
	 */
	private void registerId(String id, Object idOwner) {
		if (this.idOwners.containsKey(id)) {
			// Compared by identity, so the same object reached twice, for example a label
			// registered via two paths, keeps its id.
			if (this.idOwners.get(id) != idOwner) {
				assignNewId(idOwner);
			}
		} else {
			this.idOwners.put(id, idOwner);
		}
	}

	/**
	 * The new id is not put into idOwners, and an owner that is neither UElement nor
	 * IUPresentation keeps its duplicate id.
	 */
	private void assignNewId(Object idOwner) {
		if (idOwner instanceof UElement) {
			((UElement) idOwner).setId(UUID.nextId());
		} else if (idOwner instanceof IUPresentation) {
			((IUPresentation) idOwner).setId(UUID.nextId());
		}
	}
}
