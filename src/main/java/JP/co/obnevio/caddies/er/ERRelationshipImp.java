/*
 * Derives parent and child from the types of the first and second association ends. It stores the
 * identifying and many-to-many flags and the foreign keys the relationship created. The FK list
 * changes only through addFK and removeFK, which ERAttributeImp.setReferencedRelationship calls,
 * so the attribute and the relationship are updated together.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link ERRelationship} の実装。最初の端が親、二つ目の端が子。
 */
public class ERRelationshipImp extends UAssociationImp implements ERRelationship {

    private static final long serialVersionUID = 1L;

    private boolean identifying;

    private boolean multiToMulti;

    private List fks = new ArrayList();

    public ERRelationshipImp() {
    }

    /**
     * Returns null when there are too few ends or the end's type is not an EREntity. For example,
     * with a single end, getChild (index 1) sees size 1 <= 1 and returns null.
     */
    private EREntity typeOf(int index) {
        if (getConnections().size() <= index) {
            return null;
        }
        UAssociationEnd end = getConnection(index);
        return end.getType() instanceof EREntity ? (EREntity) end.getType() : null;
    }

    public EREntity getParent() {
        return typeOf(0);
    }

    public EREntity getChild() {
        return typeOf(1);
    }

    public boolean isIdentifying() {
        return identifying;
    }

    public void setIdentifying(boolean identifying) {
        if (this.identifying != identifying) {
            EntityStore.recordChange(this);
            setChanged();
            this.identifying = identifying;
        }
    }

    public boolean isNonIdentifying() {
        // True only when both flags are false. The flags are stored separately, so a relationship
        // can be neither, either, or both identifying and many-to-many.
        return !identifying && !multiToMulti;
    }

    public boolean isMultiToMulti() {
        return multiToMulti;
    }

    /**
     * 多対多のリレーションシップかどうかを設定する。
     */
    public void setMultiToMulti(boolean multiToMulti) {
        if (this.multiToMulti != multiToMulti) {
            EntityStore.recordChange(this);
            setChanged();
            this.multiToMulti = multiToMulti;
        }
    }

    public List getFKs() {
        return Collections.unmodifiableList(fks);
    }

    void addFK(ERAttribute fk) {
        if (!fks.contains(fk)) {
            EntityStore.recordChange(this);
            setChanged();
            // Copy-on-write, as in ERAttributeImp, so lists returned earlier by getFKs are not
            // changed.
            fks = new ArrayList(fks);
            fks.add(fk);
        }
    }

    void removeFK(ERAttribute fk) {
        if (fks.contains(fk)) {
            EntityStore.recordChange(this);
            setChanged();
            fks = new ArrayList(fks);
            fks.remove(fk);
        }
    }

    /**
     * 端が二つで、どちらもエンティティを型に持つことを確かめる。そうでなければ ERException。
     */
    public void ensureWellFormed() {
        // The superclass check runs first. Then exactly two ends are required, both typed by an
        // EREntity; otherwise an ERException with the given message string is thrown.
        super.ensureWellFormed();
        if (getConnections().size() != 2 || getParent() == null || getChild() == null) {
            throw new ERException("relationship_needs_two_entities.message");
        }
    }
}
