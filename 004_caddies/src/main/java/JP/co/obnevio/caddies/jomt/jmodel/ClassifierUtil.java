/*
 * Answers structural questions about UML classifiers: what a classifier binds, extends or
 * realizes, what specializes or realizes it, whether its first stereotype has a given name, and
 * whether it counts as a primitive, an anonymous bound class or a collection. getAncestors walks
 * template bindings, generalizations and realization usages depth first, filling the list the
 * caller passes. For each classifier, the collection check first looks for identity with a named
 * class in the current model's package path, then for a matching java.util class by reflection,
 * then checks every ancestor, sharing one visited set. getSubClass and getValidSubClass recurse
 * into each other, adding to one caller-supplied list.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateBinding;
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
 * 汎化関係、ステレオタイプなど、クラスにかかわるユーティリティ
 */
public class ClassifierUtil {

   /** クラス名称：java.lang.String */
   public static final String JAVA_LANG_STRING = "java.lang.String";

   /**
    * 指定したUClassifierの祖先（親、また実現した）クラスを取得します。
    * @param parameterUGeneralizableElement
    *            指定されたUClassifier
    * @return 指定したUClassifierの親などリスト
    */
   static public List getAncestors(
      UGeneralizableElement parameterUGeneralizableElement,
      List returnList) {
      // The caller's list is filled in place and also returned, so it must be non-null. A null
      // element adds nothing, which also ends a branch of the recursion.
      if (parameterUGeneralizableElement == null)
         return returnList;
      // Template sources come first in the result: for each template binding, the template that
      // the binding's signature refers to is added, followed by its own ancestors.
      if (parameterUGeneralizableElement instanceof UClassifier) {
         UClassifier u = (UClassifier) parameterUGeneralizableElement;
         List l = u.getTemplateBinding();
         for (Iterator it = l.iterator(); it.hasNext();) {
            UTemplateBinding temp = (UTemplateBinding) it.next();
            UClassifier binder =
               (UClassifier) temp.getSignature().getTemplate();
            // The contains check keeps each ancestor once and stops the walk when a binding,
            // generalization or realization leads back to an element already listed.
            if (!returnList.contains(binder)) {
               returnList.add(binder);
               returnList = getAncestors(binder, returnList);
            }
         }
      }
      // Supertypes are added in the element's generalization order, each followed at once by its
      // own ancestors, so the list is depth-first: for C extends B extends A, getAncestors(C)
      // gives [B, A].
      List generalizations =
         parameterUGeneralizableElement.getGeneralizations();
      for (Iterator it = generalizations.iterator(); it.hasNext();) {
         UGeneralization g = (UGeneralization) it.next();
         UGeneralizableElement supertype = g.getSupertype();
         // The identity check skips a generalization whose supertype is the element itself.
         if ((supertype != parameterUGeneralizableElement)
            && (!returnList.contains(supertype))) {
            returnList.add(supertype);
            returnList = getAncestors(supertype, returnList);
         }
      }
      for (Iterator it =
         parameterUGeneralizableElement.getClientDependencys().iterator();
         it.hasNext();
         ) {
         UModelElement element = (UModelElement) it.next();
         // Only usages that StereotypeUtil.isRealization accepts count, and only the first
         // supplier of each is read. A supplier that is not a generalizable element is ignored.
         if ((element instanceof UUsage)
            && (StereotypeUtil.isRealization(element))) {
            UUsage dependency = (UUsage) element;
            Object supplier = dependency.getSupplier().get(0);
            if ((supplier instanceof UGeneralizableElement)
               && (supplier != parameterUGeneralizableElement)
               && (!returnList.contains(supplier))) {
               returnList.add(supplier);
               returnList =
                  getAncestors((UGeneralizableElement) supplier, returnList);
            }
         }
      }
      return returnList;
   }

   /**
    * 指定したUClassifierの親クラスを取得します。
    * @param parameterUClassifier 　指定されたUClassifier
    * @return 指定したUClassifierの親クラスList
    */
   public static List getSuperTypes(UClassifier parameterUClassifier) {
      // Only direct supertypes are returned, one per generalization and in that order. Unlike
      // getAncestors, there is no recursion and duplicates are not removed.
      List returnList = new ArrayList();

      List generalizationList = parameterUClassifier.getGeneralizations();

      for (int j = 0; j < generalizationList.size(); j++) {
         UGeneralization parameterUGeneralization =
            (UGeneralization) generalizationList.get(j);
         returnList.add(parameterUGeneralization.getSupertype());
      }

      return returnList;
   }

   /**
   * 指定したUClassifierの最初のステレオタイプ名が指定したステレオタイプ名と一致するかを判断します。
   * @param parameterUClassifier 指定されたUClassifier
   * @param parameterStereotypeName　指定したステレオタイプ、たとえば：「interface」「actor」
   * @return 指定したUClassifierとステレオタイプが一致するか、
   */
   public static boolean hasStereotype(
      UClassifier parameterUClassifier,
      String parameterStereotypeName) {
      // Only the first stereotype is compared, exactly and case-sensitively. A classifier whose
      // stereotypes are [actor, interface] therefore gives true for "actor" and false for
      // "interface".
      List stereotypeList = parameterUClassifier.getStereotypes();
      if (stereotypeList.size() == 0)
         return false;
      else {
         if ( ( (UStereotype) stereotypeList.get(0))
            .getNameString()
            .equals(parameterStereotypeName)) {
            return true;
         }
         else
            return false;
      }
   }

   /**
    * 指定したUClassifierのステレオタイプが「interface」であれば、trueを返す。
    * @param parameterUClassifier
    * @return 指定したUClassifierはインターフェースである場合、true
    */
   public static boolean isInterface(UClassifier parameterUClassifier) {
      // getSubClass also relies on this, so an element counts as an interface only when
      // "interface" is its first stereotype.
      return hasStereotype(parameterUClassifier, "interface");
   }

   /**
    * 指定したUClassifierのステレオタイプが「actor」であれば、trueを返す。
    * @param parameterUClassifier 指定したUClassifier
    * @return 指定したUClassifierはアクターである場合、true
    */
   public static boolean isActor(UClassifier parameterUClassifier) {
      // Follows the same first-stereotype rule as isInterface.
      return hasStereotype(parameterUClassifier, "actor");
   }

   /**
    * 指定したUParameterableElementがデフォルトかどうかを返します。
    * @param parameterUParameterableElement 指定したUParameterableElement
    * @return 指定したUParameterableElementはデフォルトUParameterableElementである場合、true
    */
   public static boolean isDefaultUParameterableElement(UParameterableElement parameterUParameterableElement) {
	       // Calls toString on the result of getName, so both the element and its name must be
	       // non-null.
	       return parameterUParameterableElement.getName().toString().equals("");
   }

   /**
    * 指定したクラスが名前のない束縛クラスかどうかを返します。
    * @param parameterUClassifier 指定したUClassifier
    * @return 名前が空でテンプレート束縛を持つ場合、true
    */
   public static boolean isAnonymousBoundClass(UClassifier parameterUClassifier) {
      // A null classifier gives false instead of throwing. Otherwise the name must be exactly
      // empty and at least one template binding must exist.
      return parameterUClassifier != null
         && parameterUClassifier.getNameString().equals("")
         && parameterUClassifier.getTemplateBinding() != null
         && !parameterUClassifier.getTemplateBinding().isEmpty();
   }

   /**
    * 指定したクラスがプリミティブ型（またはjava.lang.String）かどうかを返します。
    * @param parameterUClassifier 指定したUClassifier
    * @return プリミティブ型またはjava.lang.Stringである場合、true
    */
   public static boolean isPrimitiveType(UClassifier parameterUClassifier) {
      // Any argument that is not a JUPrimitive must be non-null, since its full name is then read.
      // That name is joined with "." separators, so only a classifier whose full path without root
      // is java.lang.String passes as a string type.
      return parameterUClassifier instanceof JUPrimitive
         || parameterUClassifier.getFullNameWithoutRoot(".").equals(JAVA_LANG_STRING);
   }

   /**
    * 指定したクラスがコレクションクラスかどうかを返します。
    * @param parameterUClassifier 　UClassifier、指定したクラス
    * @param collectionClassNames　コレクションクラス名の配列
    * @return    コレクションクラスである場合、true
    */
   static public boolean isJavaCollectionClass(
      UClassifier parameterUClassifier,
      String[] collectionClassNames) {
      // The searched path is the current model's name followed by java and util, joined with "::".
      String[] packageNames = { "java", "util" };
      return isCollectionByNames(
         parameterUClassifier,
         packageNames,
         collectionClassNames);
   }

   /**
    * Works like isJavaCollectionClass but uses the path System::Collections::Generic. The
    * reflective stage only handles classes in java::util, so only the named-class and ancestor
    * stages can match here.
    */
   static public boolean isCSharpCollectionClass(
      UClassifier parameterUClassifier,
      String[] collectionClassNames) {
      String[] packageNames = { "System", "Collections", "Generic" };
      return isCollectionByNames(
         parameterUClassifier,
         packageNames,
         collectionClassNames);
   }

   /**
    * Works like isJavaCollectionClass but uses the single package path std.
    */
   static public boolean isCppCollectionClass(
      UClassifier parameterUClassifier,
      String[] collectionClassNames) {
      String[] packageNames = { "std" };
      return isCollectionByNames(
         parameterUClassifier,
         packageNames,
         collectionClassNames);
   }

   static private boolean isCollectionByNames(
      UClassifier parameterUClassifier,
      String[] packageNames,
      String[] collectionClassNames) {
      // Starts the search with an empty visited set, so each classifier is examined at most once
      // per call.
      return isCollectionByNames(
         parameterUClassifier,
         packageNames,
         collectionClassNames,
         new HashSet());
   }

   static private boolean isCollectionByNames(
      UClassifier parameterUClassifier,
      String[] packageNames,
      String[] collectionClassNames,
      Set visited) {
      if (parameterUClassifier == null
         || packageNames == null
         || collectionClassNames == null)
         return false;
      // Set.add returns false for a classifier already in the set. A revisit through a cycle or a
      // diamond therefore answers false and leaves the result to the other branches.
      if (!visited.add(parameterUClassifier))
         return false;
      UModel uModel = ConnectorEndUtil.getCurrentModel();
      // For each collection name the path is built from the model name and the package names: a
      // model named M with {java, util} gives M::java::util. The element that
      // ConnectorEndUtil.findElement returns for that path and name must be this very classifier,
      // compared by identity.
      for (int j = 0; j < collectionClassNames.length; j++) {
         StringBuilder full =
            new StringBuilder(uModel.getNameString());
         for (int i = 0; i < packageNames.length; i++) {
            full.append("::");
            full.append(packageNames[i]);
         }
         Object c =
            ConnectorEndUtil.findElement(full.toString(),collectionClassNames[j]);
         if (c == parameterUClassifier)
            return true;
      }

      // name-spaceで見つからない場合、java::util配下のクラスを実クラスで判断する

      if (parameterUClassifier.getNamespace() instanceof UPackage
         && parameterUClassifier.getNamespace().getNameString().equals(
            "util")
            && parameterUClassifier.getNamespace().getNamespace() instanceof UPackage
            && parameterUClassifier
            .getNamespace()
            .getNamespace()
            .getNameString()
            .equals(
            "java")
            && parameterUClassifier.getNamespace().getNamespace().getNamespace()
            == uModel) {
         // A java::util class with no matching JDK class falls through to the ancestor check.
         try {
            // The JDK class name is java.util plus the classifier's name, so ArrayList gives
            // java.util.ArrayList. This stage applies only when the classifier sits in a util
            // package inside a java package directly under the current model.
            Class cls =
               Class.forName(
                  "java.util." + parameterUClassifier.getNameString());
            // isCollectionClass then searches that JDK class's superclasses and interfaces, so
            // ArrayList matches when the names include List or Collection.
            if (isCollectionClass(cls, collectionClassNames))
               return true;
         } catch (ClassNotFoundException e) {
            // no matching JDK class; continue with the ancestors
         }
      }

      // Each ancestor gets the full three-stage check. A classifier already examined in this
      // search is not examined again, so a generalization cycle ends.
      Iterator ite =
         getAncestors(parameterUClassifier, new ArrayList()).iterator();
      Object o;
      boolean r = false;
      while (ite.hasNext()) {
         o = ite.next();
         // Ancestors that are not classifiers are skipped. The first ancestor that passes ends the
         // search with true.
         if (o instanceof UClassifier) {
            r =
               isCollectionByNames(
                  (UClassifier) o,
                  packageNames,
                  collectionClassNames,
                  visited);

            if (r)
               return true;
         }
      }

      // Reached only after all three stages have failed for this classifier and for every ancestor
      // not yet visited.
      return false;
   }

   /**
    * Compares the class's own name, then its superclass chain, then each interface, recursively,
    * against java.util plus each collection name. The null check ends the recursion above
    * java.lang.Object and for interfaces, whose getSuperclass is null.
    */
   static private boolean isCollectionClass(
      Class parameterClass,
      String[] collectionClassNames) {
      if (parameterClass == null)
         return false;

      String className = parameterClass.getName();

      for (int i = 0; i < collectionClassNames.length; i++)
         if (className.equals("java.util." + collectionClassNames[i]))
            return true;

      if (isCollectionClass(
         parameterClass.getSuperclass(),
         collectionClassNames))
         return true;

      Class[] interfaceArray = parameterClass.getInterfaces();
      for (int j = 0; j < interfaceArray.length; j++)
         if (isCollectionClass(interfaceArray[j], collectionClassNames))
            return true;

      return false;
   }

   /**
    * 指定した要素の子クラスを再帰的に取得します。
    * @param parameterGeneralizableElement 　指定した要素
    * @param returnList               　子クラスのList
    * @param bl      「インターフェース」ステレオタイプを持っているクラスを子クラスのリストに含まれるかどうか
    * @return    子クラスのList
    */
   static public List getSubClass(
      UGeneralizableElement parameterGeneralizableElement,
      List returnList,
      boolean bl) {
      // 汎化関係を調べる
      Object[] subTypes =
         parameterGeneralizableElement.getSpecializations().toArray();

      // Each specialization's subtype goes through getValidSubClass, which adds it if allowed and
      // then recurses into it. A generalization with no subtype is skipped.
      for (int i = 0; i < subTypes.length; i++) {
         UGeneralizableElement subType =
            ((UGeneralization) subTypes[i]).getSubtype();
         if (subType != null)
            returnList =
               getValidSubClass(
                  parameterGeneralizableElement,
                  subType,
                  returnList,
                  bl);
      }

      // 実現関係を調べる
      if (parameterGeneralizableElement instanceof UClassifier
         && isInterface((UClassifier) parameterGeneralizableElement)) {
         // This runs only for an element whose first stereotype is interface. Each supplier
         // dependency that StereotypeUtil.isRealization accepts contributes its first client, cast
         // to UClassifier, as a subclass.
         for (Iterator it = ((UClassifier)parameterGeneralizableElement).getSupplierDependencys().iterator();
            it.hasNext();
            ) {
            UDependency dependency = (UDependency) it.next();
            if (StereotypeUtil.isRealization(dependency)) {
               returnList =
                  getValidSubClass(
                     parameterGeneralizableElement,
                     (UClassifier) dependency.getClient().get(0),
                     returnList,
                     bl);
            }
         }
      }

      return returnList;
   }

   /**
    * Adds subType unless it is the starting element or is already listed, then collects its own
    * subclasses. When bl is false, an interface subtype is left out of the list, but its
    * subclasses are still searched.
    */
   static public List getValidSubClass(
      UGeneralizableElement parameterGeneralizableElement,
      UGeneralizableElement subType,
      List returnList,
      boolean bl) {
      if ((subType.equals(parameterGeneralizableElement))
         || (returnList.contains(subType))) {
         // For the starting element or one already listed, nothing is added and there is no
         // recursion, which ends cycles through listed elements.
         ;
      }
      else {
         // Subtypes that are not classifiers are never added, yet the recursion below still visits
         // them.
         if ( (subType instanceof UClassifier)
            && ( (!isInterface( (UClassifier)subType))
               || (isInterface( ((UClassifier)subType)) && (bl)))
            )
            returnList.add(subType);
         returnList = getSubClass(subType, returnList, bl);
      }
      return returnList;
   }
}
