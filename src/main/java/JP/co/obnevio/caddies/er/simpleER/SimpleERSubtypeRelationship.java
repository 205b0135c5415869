/*
 * Editor for subtype relations. It creates them through initGeneralization, changes supertype and
 * subtype, sets the conclusive flag and discriminator, and on removal detaches the foreign keys it
 * created. Changing the subtype also moves the relation into the new subtype's namespace; changing
 * the supertype leaves the namespace alone.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERAttributeImp;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationshipImp;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * サブタイプ関係のエディタ。
 */
public class SimpleERSubtypeRelationship extends SimpleGeneralization {

    public SimpleERSubtypeRelationship() {
    }

    public SimpleERSubtypeRelationship(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleERSubtypeRelationship(EntityStore entityStore, ERSubtypeRelationship subtype) {
        super(entityStore, subtype);
    }

    private ERSubtypeRelationshipImp imp() {
        return (ERSubtypeRelationshipImp) uElement;
    }

    /**
     * parent をスーパータイプ、child をサブタイプとするサブタイプ関係を作る。
     */
    public ERSubtypeRelationship createERSubtypeRelationship(EREntity parent, EREntity child) {
        return (ERSubtypeRelationship) initGeneralization(new ERSubtypeRelationshipImp(), parent, child);
    }

    /**
     * Narrows the parameter to EREntity and delegates unchanged.
     */
    public void setParent(EREntity parent) {
        super.setParent(parent);
    }

    public void setChild(EREntity child) {
        super.setChild(child);
    }

    /**
     * スーパータイプを変え、名前空間もそのまま子に合わせる。
     */
    public void changeParent(EREntity parent) {
        setParent(parent);
    }

    /**
     * サブタイプを変え、サブタイプ関係を新しい子の名前空間に移す。
     */
    public void changeChild(EREntity child) {
        setChild(child);
        // Moves the relation only when the new child has a namespace that differs from the
        // relation's current one; a child without a namespace leaves it where it was.
        if (child.getNamespace() != null && child.getNamespace() != imp().getNamespace()) {
            setNamespace(child.getNamespace(), imp());
        }
    }

    public void setConclusive(boolean conclusive) {
        imp().setConclusive(conclusive);
    }

    public void setDiscriminatorAttribute(ERAttribute attribute) {
        imp().setDiscriminatorAttribute(attribute);
    }

    /**
     * サブタイプ関係を取り除く。外部キーからの参照を外し、両端から外してから取り除く。
     */
    public void remove() {
        // Iterates a copy, since each setSubTypeForeignKeyInv(null) calls removeSubTypeFK on this
        // relation; the elements must be ERAttributeImp.
        for (Iterator it = new ArrayList(imp().getSubTypeFKs()).iterator(); it.hasNext();) {
            ((ERAttributeImp) it.next()).setSubTypeForeignKeyInv(null);
        }
        super.remove();
    }
}
