/*
 * Static helpers over a UML model walk classifier hierarchies, test stereotypes and names,
 * recognise Java, C# and C++ collection types, and build template display text. Upward walks
 * follow template bindings, generalizations and realization usages; downward walks follow
 * specializations and the clients that realize an interface. getAncestors is shared: getOperations
 * uses it to gather inherited operations, and the collection check recurses over it. The
 * collection check tries three things in turn: an exact lookup by qualified model path, reflection
 * on the JDK class for classifiers in the root java::util package, and then each ancestor, with a
 * visited set so that cycles end.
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

/**
 * Classifier に関するユーティリティクラスです。<br>
 * 
 */
public class ClassifierUtil {

    /**
     * isPrimitiveType compares this against a full name joined with ".", so String counts as
     * primitive alongside JUPrimitive types.
     */
    public static final String JAVA_LANG_STRING = "java.lang.String";

    /**
     * 引数に指定した「UGeneralizableElement」の親「UClassifier」のリストを返します。<br>
     * 
     * @param targetClassifier 対象の「UGeneralizableElement」
     * @return 親「UClassifier」リスト
     */
    public static List getAncestors(UGeneralizableElement targetClassifier,
            List ancestors) {
        // An empty ignore set skips nothing; the caller's list is filled in place and returned.
        return getAncestors(targetClassifier, ancestors, new HashSet());
       
    }

    /**
     * The ancestors list is both the result and the visited guard: an element already present is
     * neither re-added nor recursed into, which ends cycles. ignoreSet holds bindings,
     * generalizations or usages to skip and is only read here. The walk is depth-first, with bound
     * templates first, then supertypes, then realized elements. For C extends B extends A, where C
     * also realizes I, the result is [B, A, I].
     */
    public static List getAncestors(UGeneralizableElement targetClassifier,
            List ancestors, Set ignoreSet) {

        // A null start returns the list unchanged, so a caller's partial result survives.
        if (targetClassifier == null) {
            return ancestors;
        }
        if (targetClassifier instanceof UClassifier) {
            for (Object object : ((UClassifier) targetClassifier)
                    .getTemplateBinding()) {
                if (ignoreSet.contains(object)) {
                    continue;
                }
                // The bound template is cast to UClassifier, so a binding whose template is some
                // other element type throws ClassCastException.
                UClassifier bindedTemplate = (UClassifier) ((UTemplateBinding) object)
                        .getSignature().getTemplate();
                if (!ancestors.contains(bindedTemplate)) {
                    ancestors.add(bindedTemplate);
                    ancestors = getAncestors(bindedTemplate, ancestors,
                            ignoreSet);
                }
            }
        }
        for (UGeneralization generalization : (List<UGeneralization>) targetClassifier
                .getGeneralizations()) {
            UGeneralizableElement superClass = generalization.getSupertype();
            // A self-generalization is skipped; otherwise the list check alone would still stop
            // it, but only after adding it.
            if (superClass == targetClassifier
                    || ancestors.contains(superClass)
                    || ignoreSet.contains(generalization)) {
                continue;
            }
            ancestors.add(superClass);
            ancestors = getAncestors(superClass, ancestors, ignoreSet);
        }
        for (UModelElement modelElment : (List<UModelElement>) targetClassifier
                .getClientDependencys()) {
            // Only usages carrying the realization stereotype count; other client dependencies are
            // ignored.
            if (modelElment instanceof UUsage
                    && StereotypeUtil.isRealization(modelElment)) {
                // Only the first supplier of the usage is considered; any others are not walked.
                Object superClass = ((UUsage) modelElment)
                        .getSupplier().get(0);
                // Suppliers that are not generalizable are skipped because the recursive call
                // needs a UGeneralizableElement.
                if (!(superClass instanceof UGeneralizableElement)
                        || superClass == targetClassifier
                        || ancestors.contains(superClass)
                        || ignoreSet.contains(modelElment)) {
                    continue;
                }
                ancestors.add(superClass);
                ancestors = getAncestors((UGeneralizableElement) superClass,
                        ancestors, ignoreSet);
            }
        }
        return ancestors;
    }

    /**
     * 引数で指定した UClassifier の親UClassifierのリストを返します。<br>
     * 
     * @param classifier UClassifier
     * @return 親クラスのリスト
     */
    public static List getSuperTypes(UClassifier classifier) {
        // One level only, in generalization order; duplicates are kept and nothing is followed
        // further up.
        List superTypes = new ArrayList();
        for (UGeneralization gen : (List<UGeneralization>) classifier.getGeneralizations()) {
            superTypes.add(gen.getSupertype());
        }
        return superTypes;
    }

    /** 引数のUClassifierが指定のスレテオタイプを保持しているかチェックします。 */
    public static boolean hasStereotype(UClassifier classifier, String type) {
        // Only the first stereotype is compared, so a classifier whose "interface" stereotype is
        // second returns false.
        final List list = classifier.getStereotypes();
        if (list.size() == 0) {
            return false;
        }
        if (((UStereotype) list.get(0)).getNameString().equals(type)) {
            return true;
        }
        return false;
    }

    public static boolean isInterface(final UClassifier classifier) {
        return hasStereotype(classifier, "interface");
    }

    public static boolean isActor(final UClassifier classifier) {
        return hasStereotype(classifier, "actor");
    }

    /** 引数で指定したUParameterableElementが Defaultクラスかチェックします。 */
    public static boolean isDefaultUParameterableElement(UParameterableElement ue) {
        //Defaultクラスかどうかは名前が空ということで識別しています。
        return ue.getName().toString().equals("");
    }

    /** 引数で指定したUClassifierが 無名結合クラスかチェックします。 */
    public static boolean isAnonymousBoundClass(final UClassifier classifier) {
        // Null-safe: an anonymous bound class has an empty name and at least one template binding.
        return classifier != null && classifier.getNameString().equals("")
                && classifier.getTemplateBinding() != null
                && !classifier.getTemplateBinding().isEmpty();
    }

    /** 引数で指定したUClassifierがプリミティブ型かチェックします。 */
    public static boolean isPrimitiveType(UClassifier classifier) {
        return classifier instanceof JUPrimitive
        || classifier.getFullNameWithoutRoot(".").equals(
                ClassifierUtil.JAVA_LANG_STRING);
    }

    /**
     * 全てのサブクラスを探索する再帰メソッドです。<br>
     * 
     * @param searchTarget 探索対象の親UClassifier
     * @param result 見つかったサブクラスUClassifier集合
     * @param isSearchInterface インターフェースを探索対象に含めるフラグ
     * @return 見つかったサブクラスUClassifier集合
     */
    public static List getSubClass(UGeneralizableElement searchTarget,
            List result, boolean isSearchInterface) {
        // The result list doubles as the visited set, through the contains check in
        // getValidSubClass.
        final Object[] specialize = searchTarget.getSpecializations().toArray();
        for (int i = 0; i < specialize.length; i++) {
            final UGeneralizableElement subClass = ((UGeneralization) specialize[i])
                    .getSubtype();
            if (subClass != null) {
                result = getValidSubClass(searchTarget, subClass, result,
                        isSearchInterface);
            }
        }
        // For interfaces, classes that realize them through supplier dependencies are searched as
        // well as ordinary specializations.
        if (searchTarget instanceof UClassifier
                && isInterface((UClassifier) searchTarget)) {
            //インターフェースの場合は実現関係のクライアントも探索する。
            final UClassifier interfaceClass = (UClassifier) searchTarget;
            for (UDependency usage : (List<UDependency>) interfaceClass
                    .getSupplierDependencys()) {
                if (StereotypeUtil.isRealization(usage)) {
                    // Only the first client is taken, and it is cast to UClassifier.
                    final UClassifier subClass = (UClassifier) usage
                            .getClient().get(0);
                    result = getValidSubClass(searchTarget, subClass, result,
                            isSearchInterface);
                }
            }

        }
        return result;
    }

    /**
     * getSubClassメソッドの再帰処理を共通化したユーティリティメソッドです。<br>
     * 
     * @param searchTarget 探索対象のUClassifier
     */
    public static List getValidSubClass(UGeneralizableElement searchTarget,
            UGeneralizableElement subClass, List result, boolean isSearchInterface) {
        // Stops on a self-reference or on a subclass already collected.
        if (subClass.equals(searchTarget) || result.contains(subClass)) {
            return result;
        }
        // An interface left out of the result is still descended into, so classes below it are
        // found. With isSearchInterface false, I2 extends I1 and C implements I2, searching from
        // I1 gives [C].
        if (subClass instanceof UClassifier
                && (!isInterface((UClassifier) subClass)
                        || isSearchInterface)) {
            result.add(subClass);
        }
        result = getSubClass(subClass, result, isSearchInterface);
        return result;
    }

    /**
     * 引数のクラスがどのJavaコレクションクラスかを判別します。<br>
     * 文字列の引数には、判別対象のコレクションクラス名を指定します。<br>
     * 
     * @param classifier 判別対象クラス
     * @param classes 判別対象クラス（文字列指定）
     * @return 判別対象クラスがコレクションかどうか
     */
    public static boolean isJavaCollectionClass(final UClassifier classifier,
            final String[] classes) {
        if (isCollectionByNames(classifier, new String[] { "java", "util" },
                classes)) {
            return true;
        }
        return false;
    }

    public static boolean isCSharpCollectionClass(final UClassifier classifier,
            final String[] classes) {
        // Same check, rooted at the System::Collections::Generic package path.
        if (isCollectionByNames(classifier, new String[] { "System",
                "Collections", "Generic" }, classes)) {
            return true;
        }
        return false;
    }

    public static boolean isCppCollectionClass(final UClassifier classifier,
            final String[] classes) {
        // Same check, rooted at the std package path.
        if (isCollectionByNames(classifier, new String[] { "std" }, classes)) {
            return true;
        }
        return false;
    }

    private static boolean isCollectionByNames(final UClassifier classifier,
            final String[] packagePath, final String[] classes) {
        // Each top-level check starts with a fresh visited set that is shared by every recursive
        // call below it.
        return isCollectionByNames(classifier, packagePath, classes, new HashSet());
    }

    private static boolean isCollectionByNames(final UClassifier classifier,
            final String[] packagePath, final String[] classes, final Set visited) {
        if (classifier == null || packagePath == null || classes == null) {
            return false;
        }
        // Set.add returns false for a classifier already examined, which ends cycles and avoids
        // repeating work across ancestor branches.
        if (!visited.add(classifier)) {
            return false;
        }
        final UModel rootModel = ModelUtil.getModel();
        for (final String elementName : classes) {
            // Builds the qualified package path. With root name "Model" and {"java","util"}, the
            // lookup is findClassifier("Model::java::util", "List"), compared by identity with the
            // classifier.
            final StringBuilder sb = new StringBuilder(rootModel
                    .getNameString());
            for (final String element : packagePath) {
                sb.append("::");
                sb.append(element);
            }
            if (ModelUtil.findClassifier(sb.toString(), elementName) == classifier) {
                return true;
            }
        }
        // Only a classifier sitting directly in root::java::util gets the reflective check, since
        // its name can then be loaded as a JDK class.
        if (classifier.getNamespace() instanceof UPackage
                && classifier.getNamespace().getNameString().equals("util")
                && classifier.getNamespace().getNamespace() instanceof UPackage
                && classifier.getNamespace().getNamespace().getNameString()
                        .equals("java")
                && classifier.getNamespace().getNamespace().getNamespace() == rootModel) {
            try {
                // Class.forName loads the class by the classifier's simple name, for example
                // "java.util.ArrayList".
                final Class cls = Class.forName("java.util."
                        + classifier.getNameString());
                if (isCollectionClass(cls, classes)) {
                    return true;
                }
            } catch (final ClassNotFoundException e) {
                // A name with no matching JDK class falls through to the model ancestor check.
            }
        }
        // Finally each model ancestor is tried with the same visited set, so a user class that
        // extends a matching collection also matches.
        for (final Object obj : getAncestors(classifier, new ArrayList())) {
            if (obj instanceof UClassifier
                    && isCollectionByNames((UClassifier) obj, packagePath,
                            classes, visited)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reflective walk: an exact name match first, then the superclass chain, then every
     * implemented interface, recursively. For ArrayList with {"List"}, the interfaces include
     * java.util.List, so it returns true.
     */
    private static boolean isCollectionClass(final Class cls,
            final String[] classes) {
        // Recursion ends here when getSuperclass returns null, as it does for Object and for
        // interfaces.
        if (cls == null) {
            return false;
        }
        final String clsName = cls.getName();
        for (final String elementName : classes) {
            if (clsName.equals("java.util." + elementName)) {
                return true;
            }
        }
        if (isCollectionClass(cls.getSuperclass(), classes)) {
            return true;
        }
        final Class[] interfaces = cls.getInterfaces();
        for (final Class interfaceClass : interfaces) {
            if (isCollectionClass(interfaceClass, classes)) {
                return true;
            }
        }
        return false;
    }

    /**
     * テンプレートクラスの表記文字列を取得します。<br>
     * 
     * @param classifier テンプレートクラス
     * @return 表記文字列
     */
    public static String getTemplateClassInfo(UClassifier classifier) {
        //テンプレートクラスのシグニチャを取得
        final UTemplateSignature signature = classifier
                .getOwnedTemplateSignature();
        // For "Map" with parameters K and V this yields "Map<K,V>"; the text of each parameter
        // comes from getTemplateParameterFullName.
        final StringBuilder sb = new StringBuilder();
        sb.append(classifier.getNameString());
        if (signature != null) {
            final List parameterList = signature.getOwnedParameters();
            // With no signature, or an empty parameter list, only the name is returned, without
            // angle brackets.
            if (!parameterList.isEmpty()) {
                sb.append("<");                
            }
            for (final Iterator iter = parameterList.iterator(); iter
                    .hasNext();) {
                // Every owned parameter is cast to UClassifierTemplateParameter.
                final UClassifierTemplateParameter parameter = (UClassifierTemplateParameter) iter
                        .next();
                sb.append(getTemplateParameterFullName(parameter));
                if (iter.hasNext()) {
                    sb.append(",");
                }
            }
            if (!parameterList.isEmpty()) {
                sb.append(">");
            }
        }
        return sb.toString();
    }

    /**
     * テンプレートパラメータの表記文字列を取得します。<br>
     * 
     * @param parameter テンプレートパラメータ
     * @return 表記文字列
     */
    public static String getTemplateParameterFullName(
            UTemplateParameter parameter) {
        // The non-null pieces are joined in order with no separator; null entries are dropped.
        final String[] nameArray = ClassifierPresentationUtil
                .getTemplateParameterInfo(parameter);
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nameArray.length; i++) {
            if (nameArray[i] != null) {
                sb.append(nameArray[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 内包しているすべてのUOperationを取得します。<br>
     * 
     * 
     * @param uc{@link UClassifier}
     * @return{@link List} UOperation
     */
    public static List getOperations(final UClassifier uc) {
        // A null classifier yields a new empty list rather than null.
        if(uc == null)
            return new ArrayList();

        // Ancestors come first and the classifier itself is appended last, so inherited operations
        // precede its own, and same-named operations are not merged.
        final List parents = 
            JomtUtilities.cast(UClassifier.class, getAncestors(uc, new ArrayList()));
        parents.add(uc);
        final List attrs = new ArrayList();
        for (final Iterator itr = parents.iterator(); itr.hasNext();) {
            final UClassifier parent = (UClassifier) itr.next();
            // Behavioral features are passed through JomtUtilities.cast with UOperation before
            // being collected.
            attrs.addAll(JomtUtilities.cast(UOperation.class, parent.getBehavioralFeatures()));
                    }
        return attrs;
    }

}
