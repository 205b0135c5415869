/*
 * Static helpers over model classifiers. They walk ancestors through template bindings,
 * generalizations and realizations, and collect subclasses and realizing classes. They test the
 * first stereotype and recognise Java, C# and C++ collection types, by lookup in the model's
 * package tree and, for java.util, through JDK reflection. They also format template signatures
 * and gather the operations of a classifier and its ancestors. The recursive walks grow a
 * caller-supplied list or visited set, and they stop at elements already present there, which
 * keeps cyclic hierarchies from recursing forever.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateSignature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ClassifierUtil {

    /**
     * Compared against a classifier's dotted full name without the root in isPrimitiveType.
     */
    public static final String JAVA_LANG_STRING = "java.lang.String";

    /**
     * Starts with an empty processed set. Results are appended to the caller's list, and that same
     * list is returned.
     */
    public static List getAncestors(UGeneralizableElement descendant,
                    List ancestors) {
        return getAncestors(descendant, ancestors, new HashSet());
    }

    /**
     * Depth first, in this order: the templates behind template bindings, then generalization
     * supertypes, then suppliers realized through usages. Each ancestor is added before its own
     * ancestors are visited, so a cycle back to it ends at the contains check.
     */
    public static List getAncestors(UGeneralizableElement descendant,
                    List ancestors, Set processedModelElements) {
        // A null descendant returns the list as given.
        if (descendant == null) {
            return ancestors;
        }

        if (descendant instanceof UClassifier) {
            List templateBindings = ((UClassifier)descendant).getTemplateBinding();
            for (Iterator it = templateBindings.iterator(); it.hasNext();) {
                UTemplateBinding templateBnding = (UTemplateBinding)it.next();
                if (processedModelElements.contains(templateBnding)) {
                    continue;
                }
                UTemplateSignature sig = templateBnding.getSignature();
                // The ancestor is the template that owns the binding's signature. Example: a class
                // bound from a template class T gets T added, followed by T's own ancestors.
                UClassifier specialTemplateParamDefC = (UClassifier)sig.getTemplate();
                if (!ancestors.contains(specialTemplateParamDefC)) {
                    ancestors.add(specialTemplateParamDefC);
                    ancestors = getAncestors(specialTemplateParamDefC, ancestors, processedModelElements);
                }
            }
        }

        List generalizations = descendant.getGeneralizations();
        for (Iterator it = generalizations.iterator(); it.hasNext();) {
            UGeneralization generalization = (UGeneralization)it.next();
            UGeneralizableElement supertype = generalization.getSupertype();
            // A generalization pointing back to the element itself is ignored.
            if (supertype != descendant) {
                if (!ancestors.contains(supertype)
                    && !processedModelElements.contains(generalization)) {
                    ancestors.add(supertype);
                    ancestors = getAncestors(supertype, ancestors, processedModelElements);
                }
            }
        }

        // for Realization relation
        List clientDeps = descendant.getClientDependencys();
        for (Iterator it = clientDeps.iterator(); it.hasNext();) {
            UModelElement clientDep = (UModelElement)it.next();
            // Only usages carrying the realization stereotype count, and only their first supplier
            // is followed.
            if (clientDep instanceof UUsage
                && StereotypeUtil.isRealization(clientDep)) {
                UUsage realization = (UUsage)clientDep;
                Object supplier = realization
                .getSupplier().get(0);
                if (supplier instanceof UGeneralizableElement) {
                    if (supplier != descendant
                        && !ancestors.contains(supplier)
                        && !processedModelElements.contains(realization)) {
                        ancestors.add(supplier);
                        ancestors = getAncestors((UGeneralizableElement)supplier, ancestors, processedModelElements);
                    }
                }
            }
        }
        return ancestors;
    }

    /**
     * Gives only direct supertypes, in generalization order, with no recursion and no removal of
     * duplicates.
     */
    public static List getSuperTypes(UClassifier clazz) {
        List superTypes = new ArrayList();

        List generalizations = clazz.getGeneralizations();
        for (Iterator it = generalizations.iterator(); it.hasNext();) {
            UGeneralization generalization = (UGeneralization)it.next();
            UGeneralizableElement supertype = generalization.getSupertype();
            superTypes.add(supertype);
        }
        return superTypes;
    }

    /**
     * Only the first stereotype is examined. Example: with stereotypes [entity, interface], asking
     * for "interface" returns false.
     */
    public static boolean hasStereotype(UClassifier clazz, String name) {
        List stereotypes = clazz.getStereotypes();
        if (stereotypes.size() == 0) {
            return false;
        }
        UStereotype stereotype = (UStereotype)stereotypes.get(0);
        if (stereotype.getNameString().equals(name)) {
            return true;
        }
        return false;
    }

    public static boolean isInterface(UClassifier classifier) {
        return hasStereotype(classifier, "interface");
    }

    public static boolean isActor(UClassifier classifier) {
        return hasStereotype(classifier, "actor");
    }

    /**
     * 指定されたUParameterableElementの名前が空（デフォルト）かどうかチェックします。
     *
     * @param elem UParameterableElement
     * @return 名前が空であれば、true。でなければ、false。
     */
    public static boolean isDefaultUParameterableElement(UParameterableElement elem) {
        Object name = elem.getName();
        return "".equals(name.toString()) ? true : false;
    }

    /**
     * 指定されたUClassifierが無名のテンプレートバインドクラス（Type Projection）かどうかチェックします。
     *
     * @param classifier UClassifier
     * @return 無名のテンプレートバインドクラスであれば、true。でなければ、false。
     */
    public static boolean isAnonymousBoundClass(UClassifier classifier) {
        // True only for an unnamed classifier that has at least one template binding.
        return classifier != null
               && classifier.getNameString().equals("")
                   && classifier.getTemplateBinding() != null
                   && !classifier.getTemplateBinding().isEmpty();
    }

    /**
     * argument で指定された classifier 引数がプリミティブ型かどうかを示します。
     * クラス型であっても java.lang パッケージの String 型については true を返します。
     *
     * @param classifier
     * @return classifier 引数がプリミティブ型である場合は true
     */
    public static boolean isPrimitiveType(UClassifier classifier) {
        // True for a JUPrimitive, or for a classifier whose full name without the root is
        // java.lang.String.
        return classifier instanceof JUPrimitive
               || classifier.getFullNameWithoutRoot(".").equals(JAVA_LANG_STRING);
    }

    /**
     * Collects subclasses transitively into the given list. Direct specializations are handled
     * first, and then, when the element is an interface, the first client of each realization
     * dependency.
     */
    public static List getSubClass(UGeneralizableElement element, List list,
                    boolean includeInterface) {
        // 子クラス
        Object[] children = element.getSpecializations().toArray();
        for (int i = 0; i < children.length; i++) {
            UGeneralizableElement subClass = ((UGeneralization)children[i])
            .getSubtype();

            // Generalizations that have no subtype are skipped.
            if (subClass == null) {
                continue;
            }

            list = getValidSubClass(element, subClass, list, includeInterface);
        }

        // 派生クラス
        // for realization
        if (element instanceof UClassifier
            && ClassifierUtil.isInterface((UClassifier)element)) {
            List clientDeps = ((UClassifier)element).getSupplierDependencys();
            for (Iterator it = clientDeps.iterator(); it.hasNext();) {
                UDependency dependency = (UDependency)it.next();
                if (StereotypeUtil.isRealization(dependency)) {
                    UClassifier client = (UClassifier)dependency.getClient()
                    .get(0);
                    list = getValidSubClass(element, client, list,
                                    includeInterface);
                }
            }
        }

        return list;
    }

    public static List getValidSubClass(UGeneralizableElement parentElem,
                    UGeneralizableElement childElem, List list,
                    boolean includeInterface) {
        // A child that equals the parent or is already listed stops the descent, so each subtree
        // is walked once.
        if (!childElem.equals(parentElem) && !list.contains(childElem)) {
            if (childElem instanceof UClassifier) {
                UClassifier clazz = (UClassifier)childElem;
                // Interfaces are listed only when includeInterface is set. The descent still goes
                // through an excluded interface, so the classes beneath it are still collected.
                if (!ClassifierUtil.isInterface(clazz) || includeInterface) {
                    list.add(childElem);
                }
            }
            // 孫クラス以上でのループのチェック
            list = getSubClass(childElem, list, includeInterface);
        }
        return list;
    }

    /**
     * Looks for the named collections under the java::util package. The C# and C++ variants below
     * differ only in the package path.
     */
    public static boolean isJavaCollectionClass(UClassifier classifier,
                    String[] collectionNameArray) {
        String[] packageNameArray = { "java", "util" };
        if (isCollectionByNames(classifier, packageNameArray, collectionNameArray))
            return true;
        return false;
    }

    public static boolean isCSharpCollectionClass(UClassifier classifier,
                    String[] collectionNameArray) {
        String[] packageNameArray = { "System", "Collections", "Generic" };
        if (isCollectionByNames(classifier, packageNameArray, collectionNameArray))
            return true;
        return false;
    }

    public static boolean isCppCollectionClass(UClassifier classifier,
                    String[] collectionNameArray) {
        String[] packageNameArray = { "std" };
        if (isCollectionByNames(classifier, packageNameArray, collectionNameArray))
            return true;
        return false;
    }

    private static boolean isCollectionByNames(UClassifier classifier,
                    String[] packageNameArray, String[] collectionNameArray) {
        return isCollectionByNames(classifier, packageNameArray, collectionNameArray, new HashSet());
    }

    /**
     * The first test is whether the classifier is exactly one of the named classes found in the
     * model under root::package. Next, for a classifier sitting in java.util directly under the
     * model root, the JDK class of the same name is checked by reflection. Last, each ancestor is
     * tested recursively.
     */
    private static boolean isCollectionByNames(UClassifier classifier,
                    String[] packageNameArray, String[] collectionNameArray,
                    Set visitedClassifiers) {
        if (classifier == null || packageNameArray == null
            || collectionNameArray == null) {
            return false;
        }
        // A classifier seen before in this walk answers false, which ends recursion through cyclic
        // ancestry.
        if (!visitedClassifiers.add(classifier)) {
            return false;
        }
        UModel root = ModelUtil.getModel();

        for (int i = 0; i < collectionNameArray.length; i++) {
            String collectionName = collectionNameArray[i];
            // Example: with a root named R and the path {"java","util"}, the lookup path is
            // "R::java::util", and each collection name is looked up there.
            StringBuilder packageName = new StringBuilder(root
            .getNameString());
            for (int j = 0; j < packageNameArray.length; j++) {
                packageName.append("::").append(packageNameArray[j]);
            }
            UClassifier collectionClass = ModelUtil.findClassifier(packageName
            .toString(), collectionName);

            // The comparison is by reference, so only the very model element found by the lookup
            // matches.
            if (collectionClass == classifier)
                return true;
        }

        // The namespace chain must be exactly util, then java, then the model root.
        if (classifier.getNamespace() instanceof UPackage
            && classifier.getNamespace().getNameString().equals("util")
            && classifier.getNamespace().getNamespace() instanceof UPackage
            && classifier.getNamespace().getNamespace().getNameString()
                .equals("java")
            && classifier.getNamespace().getNamespace().getNamespace() == root) {
            try {

				// Example: a model class named ArrayList loads java.util.ArrayList, and the JDK
				// hierarchy search below then matches "List" through its interfaces.
				Class clazz = Class.forName("java.util."
						+ classifier.getNameString());
				if (isCollectionClass(clazz, collectionNameArray)) {
					return true;
				}
			} catch (ClassNotFoundException e) {
				// A name unknown to the JDK goes on to the ancestor search below.
			}
         }

        // The ancestors include bound templates, supertypes and realized interfaces, each tested
        // with the shared visited set.
        List allClassifiers = getAncestors(classifier, new ArrayList());
        for (Iterator it = allClassifiers.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof UClassifier) {
                UClassifier clazz = (UClassifier)obj;
                if (isCollectionByNames(clazz, packageNameArray,
                                collectionNameArray, visitedClassifiers)) {
                    return true;
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        return false;
    }

    /**
     * Walks the JDK hierarchy: first the class name, then the superclass chain, then every
     * interface. A null superclass, for Object or for an interface, ends that branch. Example:
     * java.util.ArrayList with {"Collection"} reaches Collection through List.
     */
    private static boolean isCollectionClass(Class clazz,
                    String[] collectionNameArray) {
        if (clazz == null) {
            return false;
        }

        String name = clazz.getName();
        for (String collectionName: collectionNameArray) {
            if (name.equals("java.util." + collectionName)) {
                return true;
            }
        }

        if (isCollectionClass(clazz.getSuperclass(), collectionNameArray)) {
            return true;
        }

        Class[] parentInterfaces = clazz.getInterfaces();
        for (Class controlledExceptionType : parentInterfaces) {
            if (isCollectionClass(controlledExceptionType, collectionNameArray)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: a class Map with parameters K and V gives "Map<K,V>". Without a signature, or with
     * no parameters, only the name is returned.
     */
    public static String getTemplateClassInfo(UClassifier clazz) {
        UTemplateSignature templateSig = clazz.getOwnedTemplateSignature();
        List list = templateSig == null ? null : templateSig.getOwnedParameters();
        StringBuilder sb = new StringBuilder();
        sb.append(clazz.getNameString());
        if (templateSig != null) {
        	if (list != null && !list.isEmpty()) {
        		sb.append("<"); //$NON-NLS-1$
        	}

        	for (Iterator ite = list.iterator(); ite.hasNext();) {
        		// Each owned parameter is cast to a classifier template parameter.
        		UClassifierTemplateParameter templateParam = (UClassifierTemplateParameter) ite
        				.next();
        		sb.append(getTemplateParameterFullName(templateParam));

        		if (ite.hasNext()) {
        			sb.append(","); //$NON-NLS-1$
        		}
        	}
        	if (list != null && !list.isEmpty()) {
        		sb.append(">"); //$NON-NLS-1$
        	}
        }
        return sb.toString();
    }

    /**
     * Joins the non-null parts from getTemplateParameterInfo with no separator.
     */
    public static String getTemplateParameterFullName(UTemplateParameter param) {
        String[] array = ClassifierPresentationUtil.getTemplateParameterInfo(param);
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }

    /**
     * A null classifier yields a new empty list.
     */
    public static List getOperations(UClassifier clazz) {
        if (clazz == null) {
            return new ArrayList();
        }

        List allClassifiers = JomtUtilities.cast(UClassifier.class, getAncestors(clazz, new ArrayList()));
        // The classifier itself is appended last, so its own operations come after those of its
        // ancestors.
        allClassifiers.add(clazz);

        List bfs = new ArrayList();
        for (Iterator ite = allClassifiers.iterator(); ite.hasNext();) {
            UClassifier classifier = (UClassifier) ite.next();
            bfs.addAll(JomtUtilities.cast(UOperation.class, classifier.getBehavioralFeatures()));
        }

        return bfs;
    }

}
