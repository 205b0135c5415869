/*
 * Stores an attribute's key flags, NOT NULL flag, default value and length/precision. It also
 * holds links to the primary key it references, the relationship or subtype relation that produced
 * it, and an attribute identified with it. Every setter compares with the current value and calls
 * change() before assigning, but only when the value differs. The link setters keep both sides in
 * step: they repoint this side, then call the package-private add/remove methods on the old and
 * new targets, which record their own changes.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttributeImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link ERAttribute} の実装。外部キーと参照先の主キーは両側から結ぶ。
 */
public class ERAttributeImp extends UAttributeImp implements ERAttribute {

    private static final long serialVersionUID = 1L;

    private boolean primaryKey;

    private boolean foreignKey;

    private boolean notNull;

    private boolean defaultValueFunction;

    private String defaultValue = "";

    private String lengthAndPrecision = "";

    private ERAttribute referencedPrimaryKey;

    private List referencedForeignKeys = new ArrayList();

    private ERAttribute identifiedAttribute;

    private ERRelationship referencedRelationship;

    private ERSubtypeRelationship subTypeForeignKeyInv;

    public ERAttributeImp() {
    }

    /**
     * Notifies the entity store and marks this object changed. Every mutator calls it before
     * assigning the field, so both calls run while the old value is still in place.
     */
    private void change() {
        EntityStore.recordChange(this);
        setChanged();
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        if (this.primaryKey != primaryKey) {
            change();
            this.primaryKey = primaryKey;
        }
    }

    public boolean isForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(boolean foreignKey) {
        if (this.foreignKey != foreignKey) {
            change();
            this.foreignKey = foreignKey;
        }
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        if (this.notNull != notNull) {
            change();
            this.notNull = notNull;
        }
    }

    public boolean isDefaultValueFunction() {
        return defaultValueFunction;
    }

    public void setDefaultValueFunction(boolean defaultValueFunction) {
        if (this.defaultValueFunction != defaultValueFunction) {
            change();
            this.defaultValueFunction = defaultValueFunction;
        }
    }

    /**
     * デフォルト値。無ければ ""。
     */
    public String getDefault() {
        return defaultValue;
    }

    public void setDefault(String value) {
        // Null is stored as "", so getDefault never returns null, and setting null when the value
        // is already "" records no change.
        String v = value == null ? "" : value;
        if (!v.equals(defaultValue)) {
            change();
            this.defaultValue = v;
        }
    }

    /**
     * 長さと精度 ("10,2" など)。無ければ ""。
     */
    public String getLengthAndPrecision() {
        return lengthAndPrecision;
    }

    public void setLengthAndPrecision(String value) {
        String v = value == null ? "" : value;
        if (!v.equals(lengthAndPrecision)) {
            change();
            this.lengthAndPrecision = v;
        }
    }

    public ERAttribute getReferencedPrimaryKey() {
        return referencedPrimaryKey;
    }

    /**
     * 参照先の主キーを変える。前の主キーの参照元の一覧から外し、新しい主キーの一覧に加える。
     */
    public void setReferencedPrimaryKey(ERAttribute primaryKey) {
        // Identity check: setting the same primary key again, including null to null, returns
        // without recording a change.
        if (referencedPrimaryKey == primaryKey) {
            return;
        }
        ERAttribute old = referencedPrimaryKey;
        // Example: a foreign key moving from P1 to P2 records its own change and points at P2. It
        // is then removed from P1's list and added to P2's, and P1 and P2 each record their change
        // inside those calls.
        change();
        referencedPrimaryKey = primaryKey;
        // Back-links are kept only for ERAttributeImp targets; any other ERAttribute
        // implementation gets the forward pointer but no reverse entry.
        if (old instanceof ERAttributeImp) {
            ((ERAttributeImp) old).removeReferencedForeignKey(this);
        }
        if (primaryKey instanceof ERAttributeImp) {
            ((ERAttributeImp) primaryKey).addReferencedForeignKey(this);
        }
    }

    /**
     * Read-only view of the current list. Mutators replace the list instead of changing it, so a
     * view obtained earlier keeps showing the old contents.
     */
    public List getReferencedForeignKeys() {
        return Collections.unmodifiableList(referencedForeignKeys);
    }

    void addReferencedForeignKey(ERAttribute foreignKey) {
        if (!referencedForeignKeys.contains(foreignKey)) {
            change();
            // Copy-on-write: a new list is built before adding, so views already handed out by
            // getReferencedForeignKeys are not modified underneath their users.
            referencedForeignKeys = new ArrayList(referencedForeignKeys);
            referencedForeignKeys.add(foreignKey);
        }
    }

    void removeReferencedForeignKey(ERAttribute foreignKey) {
        if (referencedForeignKeys.contains(foreignKey)) {
            change();
            referencedForeignKeys = new ArrayList(referencedForeignKeys);
            referencedForeignKeys.remove(foreignKey);
        }
    }

    public ERAttribute getIdentifiedAttribute() {
        return identifiedAttribute;
    }

    public void setIdentifiedAttribute(ERAttribute attribute) {
        // One-way link with no reverse list; SimpleERAttribute.getIdentifiedInv finds the
        // attributes pointing here by scanning the owner's features.
        if (identifiedAttribute != attribute) {
            change();
            identifiedAttribute = attribute;
        }
    }

    /**
     * この外部キーを作ったリレーションシップ。
     */
    public ERRelationship getReferencedRelationship() {
        return referencedRelationship;
    }

    /**
     * この外部キーを作ったリレーションシップを変える (リレーションシップの外部キーの一覧も変える)。
     */
    public void setReferencedRelationship(ERRelationship relationship) {
        if (referencedRelationship == relationship) {
            return;
        }
        // Same two-sided update as setReferencedPrimaryKey, applied to the relationship's FK list
        // through removeFK and addFK.
        ERRelationship old = referencedRelationship;
        change();
        referencedRelationship = relationship;
        if (old instanceof ERRelationshipImp) {
            ((ERRelationshipImp) old).removeFK(this);
        }
        if (relationship instanceof ERRelationshipImp) {
            ((ERRelationshipImp) relationship).addFK(this);
        }
    }

    /**
     * この外部キーを作ったサブタイプ関係。
     */
    public ERSubtypeRelationship getSubTypeForeignKeyInv() {
        return subTypeForeignKeyInv;
    }

    /**
     * この外部キーを作ったサブタイプ関係を変える (サブタイプ関係の外部キーの一覧も変える)。
     */
    public void setSubTypeForeignKeyInv(ERSubtypeRelationship subtype) {
        if (subTypeForeignKeyInv == subtype) {
            return;
        }
        // Same pattern for subtype relations, through removeSubTypeFK and addSubTypeFK.
        ERSubtypeRelationship old = subTypeForeignKeyInv;
        change();
        subTypeForeignKeyInv = subtype;
        if (old instanceof ERSubtypeRelationshipImp) {
            ((ERSubtypeRelationshipImp) old).removeSubTypeFK(this);
        }
        if (subtype instanceof ERSubtypeRelationshipImp) {
            ((ERSubtypeRelationshipImp) subtype).addSubTypeFK(this);
        }
    }

    /**
     * 属性の値を写す。source が ER の属性なら主キー・外部キーの別、NOT NULL、デフォルト値、
     * 長さと精度も写す (外部キーの参照先は写さない)。
     */
    public void copyAttributes(UAttribute source) {
        // Base values are copied first. The ER fields follow only for an ERAttributeImp source,
        // each through its setter, so a change is recorded only where the value differs.
        super.copyAttributes(source);
        if (source instanceof ERAttributeImp) {
            ERAttributeImp er = (ERAttributeImp) source;
            setPrimaryKey(er.isPrimaryKey());
            setForeignKey(er.isForeignKey());
            setNotNull(er.isNotNull());
            setDefaultValueFunction(er.isDefaultValueFunction());
            setDefault(er.getDefault());
            setLengthAndPrecision(er.getLengthAndPrecision());
        }
    }
}
