/*
 * Editor that wraps an ERAttributeImp (uElement) and forwards edits to it, so each change goes
 * through the attribute's own change tracking and two-sided link updates. It also provides static
 * helpers that find and clear identification between attributes of one entity. Its remove detaches
 * every link held by or pointing at the attribute before the superclass removes it.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERAttributeImp;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ER 属性のエディタ。主キー・外部キーとその参照、別名、型の詳細を編集する。
 */
public class SimpleERAttribute extends SimpleAttribute {

    public SimpleERAttribute() {
    }

    public SimpleERAttribute(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleERAttribute(EntityStore entityStore, ERAttribute attribute) {
        super(entityStore, attribute);
    }

    /**
     * Casts the wrapped element; editing an element that is not an ERAttributeImp throws
     * ClassCastException.
     */
    private ERAttributeImp imp() {
        return (ERAttributeImp) uElement;
    }

    /**
     * entity に名前 name、型 type の属性を作る。同じ名前の属性があれば UMLSemanticsException。
     */
    public ERAttribute createERAttribute(EREntity entity, String name, UClassifier type) {
        return (ERAttribute) createAttribute(entity, type, name);
    }

    /**
     * Override that yields ERAttributeImp for new attributes; the cast in createERAttribute needs
     * the created attribute to be an ERAttribute.
     */
    protected UAttribute newAttribute() {
        return new ERAttributeImp();
    }

    public void setPrimaryKey(boolean primaryKey) {
        imp().setPrimaryKey(primaryKey);
    }

    public void setForeignKey(boolean foreignKey) {
        imp().setForeignKey(foreignKey);
    }

    public void setNotNull(boolean notNull) {
        imp().setNotNull(notNull);
    }

    public void setDefaultValueFunction(boolean function) {
        imp().setDefaultValueFunction(function);
    }

    public String getDefault() {
        return imp().getDefault();
    }

    public void setDefault(String value) {
        imp().setDefault(value);
    }

    public String getLengthAndPrecision() {
        return imp().getLengthAndPrecision();
    }

    public void setLengthAndPrecision(String value) {
        imp().setLengthAndPrecision(value);
    }

    /**
     * 複製した属性 copy の、型 (ドメイン) で決まる値を複製元 original に合わせる: 型と長さ・精度。
     * 属性の値を写したあとに呼び、写した値で上書きされないようにする。
     */
    public void adjustDomainRelatedValue(ERAttribute original, ERAttribute copy) {
        // Works through editor wrappers, so the copy's type is set via setType only when it
        // differs by identity. Length and precision are copied every time, and
        // setLengthAndPrecision skips equal values.
        SimpleERAttribute target = new SimpleERAttribute(entityStore, copy);
        if (copy.getType() != original.getType()) {
            target.setType(original.getType());
        }
        target.setLengthAndPrecision(new SimpleERAttribute(entityStore, original).getLengthAndPrecision());
    }

    /**
     * 参照先の主キーを設定する (主キーの側の参照元の一覧も変える)。
     */
    public void setReferencedPrimaryKey(ERAttribute primaryKey) {
        imp().setReferencedPrimaryKey(primaryKey);
    }

    public void setIdentifiedAttribute(ERAttribute attribute) {
        imp().setIdentifiedAttribute(attribute);
    }

    /**
     * この外部キーを作ったリレーションシップを設定する (リレーションシップの側の一覧も変える)。
     */
    public void setReferencedRelationship(ERRelationship relationship) {
        imp().setReferencedRelationship(relationship);
    }

    /**
     * この外部キーを作ったサブタイプ関係を設定する (サブタイプ関係の側の一覧も変える)。
     */
    public void setSubTypeForeignKeyInv(ERSubtypeRelationship subtype) {
        imp().setSubTypeForeignKeyInv(subtype);
    }

    /**
     * 同じエンティティの中で attribute を同一視している属性の一覧。
     */
    public static List getIdentifiedInv(ERAttribute attribute) {
        List result = new ArrayList();
        // An attribute with no owner has no siblings to scan, so the result is empty.
        if (attribute.getOwner() == null) {
            return result;
        }
        for (Iterator it = attribute.getOwner().getStructuralFeatures().iterator(); it.hasNext();) {
            Object feature = it.next();
            // Matching is by identity, and only the same owner's features are scanned, so an
            // attribute in another entity that identifies this one is not found.
            if (feature instanceof ERAttribute
                    && ((ERAttribute) feature).getIdentifiedAttribute() == attribute) {
                result.add(feature);
            }
        }
        return result;
    }

    /**
     * 属性を取り除く。参照先の主キー・リレーションシップ・サブタイプ関係との結び付きと、
     * この主キーを参照する外部キーからの参照を外してから取り除く。
     */
    public void remove() {
        ERAttributeImp attribute = imp();
        // Clearing the forward links first removes this attribute from the lists of its primary
        // key, relationship and subtype relation.
        attribute.setReferencedPrimaryKey(null);
        attribute.setReferencedRelationship(null);
        attribute.setSubTypeForeignKeyInv(null);
        for (Iterator it = getIdentifiedInv(attribute).iterator(); it.hasNext();) {
            ((ERAttributeImp) it.next()).setIdentifiedAttribute(null);
        }
        // Iterates a copy because each foreign key's setReferencedPrimaryKey(null) removes that
        // key from this attribute's list. Every element must be an ERAttributeImp, or the cast
        // fails.
        for (Iterator it = new ArrayList(attribute.getReferencedForeignKeys()).iterator(); it.hasNext();) {
            ((ERAttributeImp) it.next()).setReferencedPrimaryKey(null);
        }
        // Superclass removal comes last, once no primary-key, relationship, subtype or
        // identification link to or from this attribute remains.
        super.remove();
    }

    /**
     * attribute と同一視されている属性 (getIdentifiedInv) の同一視を外す。外した属性と同一視されて
     * いた属性も、level を一つ深くして同じように外す (同一視のつながりは attribute を通して
     * 成り立っていたため)。外から呼ぶときの level は 0。
     */
    public static void resetIdentifiedAttribute(ERAttribute attribute, int level) {
        // Stops when the owner is missing or the depth exceeds the owner's feature count, which
        // bounds the recursion. With three features, levels 0 to 3 run and level 4 returns at
        // once.
        if (attribute.getOwner() == null || level > attribute.getOwner().getStructuralFeatures().size()) {
            return;
        }
        for (Iterator it = getIdentifiedInv(attribute).iterator(); it.hasNext();) {
            ERAttributeImp identified = (ERAttributeImp) it.next();
            // The link is cleared before recursing, so a cycle ends. If A identifies B and B
            // identifies A, resetting A clears B, resetting B then clears A, and resetting A again
            // finds nothing pointing at it.
            identified.setIdentifiedAttribute(null);
            resetIdentifiedAttribute(identified, level + 1);
        }
    }
}
