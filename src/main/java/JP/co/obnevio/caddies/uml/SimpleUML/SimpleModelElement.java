/*
 * Base editor for a single model element, covering its name, definition, namespace, tagged values,
 * stereotypes, comments and constraints. Each object it creates or drops is also added to or
 * removed from the entity store. checkName rejects a sibling of the same class with the same name,
 * and setName and setNamespace undo their change when it throws. remove dismantles the element in
 * a fixed order: dependencies, tagged values, then stereotype, comment and constraint links, then
 * namespace ownership, then store entry. Subclass editors cut their own links first and then call
 * it.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValueImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUStereotype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * モデル要素のエディタ。名前、所属する名前空間、タグ付き値、ステレオタイプ、注釈と制約を編集する。
 */
public class SimpleModelElement extends SimpleUml {

    /** 同じ名前空間に同じ種類・同じ名前の要素があるときのメッセージのキー. */
    public static final String DUPLICATED_NAME = "duplicated_name.message";

    /** 型がまだ決まっていない (仮の型を持つ) 要素の印のタグ. */
    protected static final String TYPE_UNKNOWN_TAG = "jude.is_type_unknown";

    public SimpleModelElement() {
    }

    public SimpleModelElement(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleModelElement(EntityStore entityStore, UModelElement element) {
        super(entityStore, element);
    }

    /**
     * 編集対象のモデル要素。
     */
    public UModelElement getModelElement() {
        return (UModelElement) uElement;
    }

    // ---------------------------------------------------------------- name

    /**
     * 名前を変える。同じ名前空間に同じ種類・同じ名前の要素があれば元の名前に戻して
     * UMLSemanticsException を投げる。
     */
    public void setName(String name) {
        UModelElement element = getModelElement();
        // A null name becomes "". Because checkName skips empty names, clearing a name never
        // fails.
        String newName = name == null ? "" : name;
        // The previous UName object is kept so a failed check can put it back exactly.
        UName oldName = element.getName();
        // An unchanged name returns before any check, so re-setting a name never throws even when
        // a sibling already shares it.
        if (newName.equals(element.getNameString())) {
            return;
        }
        // The new name must be set first, because checkName reads the name from the element
        // itself.
        element.setName(new UName(newName));
        try {
            checkName(element);
        } catch (UMLSemanticsException e) {
            // The element is left as it was before the call, and the caller still gets the
            // exception.
            element.setName(oldName);
            throw e;
        }
    }

    /**
     * element の名前が同じ名前空間の同じ種類の要素と重ならないことを確かめる。
     */
    protected static void checkName(UModelElement element) {
        // Uses the element's current namespace. An element without one always passes.
        checkName(element.getNamespace(), element);
    }

    /**
     * element を namespace に置いたとき、名前が同じ種類の要素と重ならないことを確かめる。
     * 重なれば UMLSemanticsException。
     */
    protected static void checkName(UNamespace namespace, UModelElement element) {
        // With no namespace or an empty name there is nothing to compare, so any number of unnamed
        // elements can share a namespace.
        if (namespace == null || element.getNameString().length() == 0) {
            return;
        }
        // Only elements of exactly the same runtime class clash. Two elements of one
        // implementation class both named "A" throw, while elements of different classes named "A"
        // pass. The other != element test stops an element that is already owned from matching
        // itself.
        for (Iterator it = namespace.getAllOwnedElements().iterator(); it.hasNext();) {
            UModelElement other = (UModelElement) it.next();
            if (other != element && other.getClass() == element.getClass()
                    && element.getNameString().equals(other.getNameString())) {
                throw new UMLSemanticsException(DUPLICATED_NAME);
            }
        }
    }

    /**
     * 定義 (説明) を設定する。
     */
    public void setDefinition(String definition) {
        // A null definition is stored as "".
        getModelElement().setDefinition(new UUninterpreted(definition == null ? "" : definition));
    }

    /**
     * プロパティパネルに表示する値を返す。キー "n0" が名前、"d0" が定義。
     */
    public Map getParameters() {
        Map map = new HashMap();
        map.put("n0", getModelElement().getNameString());
        map.put("d0", getModelElement().getDefinitionString());
        return map;
    }

    // ---------------------------------------------------------------- namespace

    /**
     * element を namespace の所有に移す。前の名前空間との所有関係はストアから外す。
     * namespace が null なら名前空間から外すだけ。
     */
    public void setNamespace(UNamespace namespace, UModelElement element) {
        UNamespace old = element.getNamespace();
        UElementOwnership oldOwnership = element.getNamespaceOwnership();
        // Returns early only when the namespace is unchanged and either both are null or an
        // ownership already exists. If the namespace is the same but the ownership is missing, the
        // element is removed and added again so its ownership gets registered.
        if (old == namespace && (namespace == null || oldOwnership != null)) {
            return;
        }
        // The target is checked before anything moves, so a duplicate name leaves the element in
        // its old namespace.
        checkName(namespace, element);
        if (old != null) {
            old.removeOwnedElement(element);
        } else if (oldOwnership != null) {
            element.setNamespaceOwnership(null);
        }
        if (oldOwnership != null) {
            // The old ownership is dropped from the store in both branches above.
            removeFromStore(oldOwnership);
        }
        if (namespace != null) {
            namespace.addOwnedElement(element);
            // The ownership is read only after addOwnedElement, because that call links the
            // element to the namespace. Registering it keeps the store in step.
            addToStore(element.getNamespaceOwnership());
            try {
                // A second check runs from the element's side, now that it sits in the new
                // namespace.
                checkName(element);
            } catch (UMLSemanticsException e) {
                namespace.removeOwnedElement(element);
                throw e;
            }
        }
    }

    /**
     * 要素が属するパッケージ (名前空間を外へたどって最初のパッケージ)。なければ null。
     */
    public static UPackage getParentPackage(UModelElement element) {
        // The walk starts at the element's namespace, so the element itself is never returned even
        // when it is a package.
        for (UNamespace ns = element.getNamespace(); ns != null; ns = ns.getNamespace()) {
            if (ns instanceof UPackage) {
                return (UPackage) ns;
            }
        }
        return null;
    }

    /**
     * 要素の名前空間を外へたどった一番外の名前空間 (ルートモデル)。要素自身がそうなら要素を返す。
     */
    protected static UModelElement getTopNamespace(UModelElement element) {
        // When the element has no namespace it is returned itself, and addStereotype tests for
        // that case with top != element.
        UModelElement top = element;
        while (top.getNamespace() != null) {
            top = top.getNamespace();
        }
        return top;
    }

    // ---------------------------------------------------------------- tagged values

    /**
     * element のタグ付き値のうち tag のもの。なければ null。
     */
    public static UTaggedValue getTaggedValue(UModelElement element, String tag) {
        if (element == null || tag == null) {
            return null;
        }
        return element.getTaggedValue(tag);
    }

    /**
     * このエディタの要素のタグ付き値のうち tag のもの。なければ null。
     */
    public UTaggedValue getTaggedValue(String tag) {
        return getTaggedValue(getModelElement(), tag);
    }

    /**
     * タグ付き値を設定する。tag のタグ付き値が無ければ作ってストアに登録する。
     */
    public void setTaggedValue(String tag, String value) {
        UModelElement element = getModelElement();
        // Reuses an existing value with the same tag, so repeated calls keep a single value for
        // the tag. addTaggedValue does the opposite.
        UTaggedValue tv = element.getTaggedValue(tag);
        if (tv == null) {
            tv = new UTaggedValueImp();
            // The value is registered in the store before it is named and attached.
            addToStore(tv);
            tv.setTag(new UName(tag));
            element.addTaggedValue(tv);
        }
        // A null value is stored as "".
        tv.setValue(new UUninterpreted(value == null ? "" : value));
    }

    /**
     * タグ付き値を、同じタグのものがあっても新しく作って加える (ハイパーリンクなど複数持てるもの)。
     */
    public void addTaggedValue(String tag, String value) {
        // No lookup is done. After two calls with the same tag, the element holds two values, and
        // getTaggedValue(tag) and removeTaggedValue(tag) reach only the one that
        // element.getTaggedValue returns.
        UTaggedValue tv = new UTaggedValueImp();
        addToStore(tv);
        tv.setTag(new UName(tag));
        tv.setValue(new UUninterpreted(value == null ? "" : value));
        getModelElement().addTaggedValue(tv);
    }

    /**
     * tag のタグ付き値を要素から外し、ストアから外す。無ければ何もしない。
     */
    public void removeTaggedValue(String tag) {
        UModelElement element = getModelElement();
        // Removes at most one value per call, even when several share the tag.
        UTaggedValue tv = element.getTaggedValue(tag);
        if (tv == null) {
            return;
        }
        element.removeTaggedValue(tv);
        removeFromStore(tv);
    }

    /**
     * この特性 (属性・操作) の所有者を newParent に替えると消える参照があるなら true。今の所有者とその子孫の
     * インスタンスのスロットと、それらを基底に持つ分類子ロールが受けるメッセージのアクションのうち、
     * この特性を指し、newParent とその子孫からは指すものでなくなるもの
     * ({@link SimpleClassifier#willDeleteReferenceWithReplaceParentOfInherited} と同じ参照)。
     */
    public boolean willCauseDeletionWithChangeParent(UModelElement newParent) {
        UModelElement element = getModelElement();
        // Answers false for a non-feature, for a feature with no owner, and when the owner would
        // not change.
        if (!(element instanceof UFeature) || ((UFeature) element).getOwner() == null
                || ((UFeature) element).getOwner() == newParent) {
            return false;
        }
        List lost = new ArrayList();
        // Gathers every reference to this feature that is reachable from its current owner.
        SimpleClassifier.collectReferencesTo(((UFeature) element).getOwner(), Collections.singleton(element), lost);
        if (newParent instanceof UClassifier) {
            List kept = new ArrayList();
            // References that stay reachable from the new parent are not lost, so they are taken
            // out of the list. If the new parent is not a classifier, everything collected counts
            // as lost.
            SimpleClassifier.collectReferencesTo((UClassifier) newParent, Collections.singleton(element), kept);
            lost.removeAll(kept);
        }
        // True when at least one reference would remain unreachable after the move.
        return !lost.isEmpty();
    }

    /**
     * 別名 1 を設定する。null か "" なら取り除く。
     */
    public void setAlias1(String alias) {
        setOrRemoveTaggedValue("alias1", alias);
    }

    /**
     * 別名 2 を設定する。null か "" なら取り除く。
     */
    public void setAlias2(String alias) {
        setOrRemoveTaggedValue("alias2", alias);
    }

    /**
     * 別名 3 (物理名など)。無ければ ""。
     */
    public String getAlias3() {
        // Answers "" rather than null, whether the tag is absent or has no body.
        return getTaggedValueBody("alias3");
    }

    /**
     * 別名 3 を設定する。null か "" なら取り除く。
     */
    public void setAlias3(String alias) {
        setOrRemoveTaggedValue("alias3", alias);
    }

    protected String getTaggedValueBody(String tag) {
        UTaggedValue tv = getTaggedValue(tag);
        // A missing value, missing uninterpreted value or missing body each give "", so callers
        // need no null checks.
        if (tv == null || tv.getValue() == null || tv.getValue().getBody() == null) {
            return "";
        }
        return tv.getValue().getBody();
    }

    protected void setOrRemoveTaggedValue(String tag, String value) {
        // An empty string removes the tag rather than storing "". getTaggedValueBody returns "" in
        // both cases.
        if (value == null || value.length() == 0) {
            removeTaggedValue(tag);
        } else {
            setTaggedValue(tag, value);
        }
    }

    // ---------------------------------------------------------------- stereotypes

    /**
     * name のステレオタイプを付ける。ストアに同じ名前のステレオタイプがあればそれを、
     * 無ければ作ってルートモデルの所有にする。既に付いていれば何もしない。
     */
    public void addStereotype(String name) {
        UModelElement element = getModelElement();
        // An element that already has the stereotype gets neither a store lookup nor a new
        // stereotype.
        if (element.hasStereotype(name)) {
            return;
        }
        // Stereotypes are found by name across the whole store, so every element with the same
        // stereotype name shares one object.
        UStereotype stereotype = findStereotype(name);
        if (stereotype == null) {
            stereotype = new JUStereotype();
            addToStore(stereotype);
            stereotype.setNameString(name);
            UModelElement top = getTopNamespace(element);
            // The new stereotype is owned by the outermost namespace. If the element has no
            // namespace, or that top element is not a namespace, the stereotype stays in the store
            // without an owner.
            if (top instanceof UNamespace && top != element) {
                ((UNamespace) top).addOwnedElement(stereotype);
                // Registers the ownership that addOwnedElement created.
                addToStore(stereotype.getNamespaceOwnership());
            }
        }
        element.addStereotype(stereotype);
    }

    private UStereotype findStereotype(String name) {
        // With no store there is nothing to reuse, so addStereotype makes a new stereotype on
        // every call.
        if (entityStore == null) {
            return null;
        }
        // A linear scan in the store's iteration order. When several stereotypes share a name, the
        // first one found wins.
        for (Iterator it = entityStore.entityIterator(); it.hasNext();) {
            Object entity = it.next();
            if (entity instanceof UStereotype && name.equals(((UStereotype) entity).getNameString())) {
                return (UStereotype) entity;
            }
        }
        return null;
    }

    /**
     * 要素に付いたステレオタイプのうち name のもの。なければ null。
     */
    public UStereotype getStereotype(String name) {
        for (Iterator it = getModelElement().getStereotypes().iterator(); it.hasNext();) {
            UStereotype st = (UStereotype) it.next();
            // The match is case-sensitive, unlike containsSpecifiedStereotype.
            if (name.equals(st.getNameString())) {
                return st;
            }
        }
        return null;
    }

    /**
     * classifier に name のステレオタイプが (大文字小文字を区別せずに) 付いていれば true。
     */
    public static boolean containsSpecifiedStereotype(UClassifier classifier, String name) {
        for (Iterator it = classifier.getStereotypes().iterator(); it.hasNext();) {
            // The match ignores case, so "Entity" matches "entity".
            if (((UStereotype) it.next()).getNameString().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * classifier に name と全く同じ名前のステレオタイプが付いていれば true。
     */
    public static boolean containsSpecifiedStereotypeStrictly(UClassifier classifier, String name) {
        return classifier.hasStereotype(name);
    }

    /**
     * element のステレオタイプ名を "," でつないだもの。無ければ null。
     */
    public static String getStereotypeString(UModelElement element) {
        return element.getStereotypeString();
    }

    // ---------------------------------------------------------------- comments and constraints

    /**
     * 注釈 comment をこの要素に付ける (両端を結ぶ)。
     */
    public void addAnnotatedElementInv(UComment comment) {
        getModelElement().addAnnotatedElementInv(comment);
    }

    /**
     * 注釈 comment をこの要素から外す (両端を外す)。
     */
    public void removeAnnotatedElementInv(UComment comment) {
        getModelElement().removeAnnotatedElementInv(comment);
    }

    /**
     * 制約を付ける (両端を結ぶ)。
     */
    public void addConstraint(UConstraint constraint) {
        getModelElement().addConstraint(constraint);
    }

    /**
     * 制約を外す (両端を外す)。
     */
    public void removeConstraint(UConstraint constraint) {
        getModelElement().removeConstraint(constraint);
    }

    // ---------------------------------------------------------------- remove

    /**
     * 要素をモデルから取り除く。要素を端に持つ依存関係も取り除き、タグ付き値、ステレオタイプ、
     * 注釈、制約との結び付きを外してから、名前空間から外し、ストアから外す。
     */
    public void remove() {
        UModelElement element = getModelElement();
        // The dependencies are copied into a fresh list, because removing them changes the
        // element's own client and supplier lists.
        List dependencies = new ArrayList(element.getClientDependencys());
        dependencies.addAll(element.getSupplierDependencys());
        for (Iterator it = dependencies.iterator(); it.hasNext();) {
            UDependency dependency = (UDependency) it.next();
            // With a store, any dependency no longer in it is skipped. This keeps a dependency
            // listed both as client and as supplier from being removed twice once the first
            // removal has taken it out of the store. Without a store, every entry is removed.
            if (entityStore == null || entityStore.contains(dependency)) {
                new SimpleDependency(entityStore, dependency).remove();
            }
        }
        // A copy is iterated because removeTaggedValue shrinks the element's list.
        for (Iterator it = new ArrayList(element.getTaggedValue()).iterator(); it.hasNext();) {
            UTaggedValue tv = (UTaggedValue) it.next();
            element.removeTaggedValue(tv);
            removeFromStore(tv);
        }
        // Links to stereotypes, comments and constraints are cut before the element leaves its
        // namespace and the store.
        element.removeAllStereotypes();
        element.removeAllAnnotatedElementInv();
        element.removeAllConstraints();
        // The element is detached before it is removed from the store, so its ownership object
        // leaves the store as well.
        detachFromNamespace(element);
        removeFromStore(element);
    }

    /**
     * element を名前空間から外し、所有関係をストアから外す。
     */
    protected void detachFromNamespace(UModelElement element) {
        // The ownership is taken before any change, so the store removal below still has it after
        // the element lets go of it.
        UElementOwnership ownership = element.getNamespaceOwnership();
        UNamespace namespace = element.getNamespace();
        if (namespace != null) {
            namespace.removeOwnedElement(element);
        }
        // An ownership can exist even with no namespace. It is cleared and dropped from the store
        // either way.
        if (ownership != null) {
            element.setNamespaceOwnership(null);
            removeFromStore(ownership);
        }
    }
}
