/*
 * Editor for relationships. It builds them through the superclass with ER-specific ends, retypes
 * the parent and child ends, sets the relationship kind and the child multiplicity, and detaches
 * the foreign keys before removal. End 0 is the parent and end 1 the child, matching
 * ERRelationshipImp.getParent and getChild.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.ERAttributeImp;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEndImp;
import JP.co.obnevio.caddies.er.ERRelationshipImp;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ER リレーションシップのエディタ。最初の端が親、二つ目の端が子。
 */
public class SimpleERRelationship extends SimpleAssociation {

    public SimpleERRelationship() {
    }

    public SimpleERRelationship(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleERRelationship(EntityStore entityStore, ERRelationship relationship) {
        super(entityStore, relationship);
    }

    /**
     * SimpleUmlUtil に設定したストアで relationship を編集する。
     */
    public SimpleERRelationship(ERRelationship relationship) {
        // Uses the store held by SimpleUmlUtil, so that store must be set before this constructor
        // runs.
        super(SimpleUmlUtil.getEntityStore(), relationship);
    }

    private ERRelationshipImp imp() {
        return (ERRelationshipImp) uElement;
    }

    /**
     * entities[0] を親、entities[1] を子とするリレーションシップを作る。
     */
    public ERRelationship createERRelationship(EREntity[] entities) {
        return (ERRelationship) createAssociation(entities);
    }

    /**
     * These overrides supply the ER classes for new associations and ends; the cast in
     * createERRelationship needs an ERRelationship.
     */
    protected UAssociation newAssociation() {
        return new ERRelationshipImp();
    }

    protected UAssociationEnd newAssociationEnd() {
        return new ERRelationshipEndImp();
    }

    /**
     * 親エンティティ (最初の端の型) を変える。
     */
    public void setParent(EREntity parent) {
        // Goes through a SimpleAssociationEnd editor on end 0, so the relationship must already
        // have that end.
        new SimpleAssociationEnd(entityStore, imp().getConnection(0)).setType(parent);
    }

    /**
     * 子エンティティ (二つ目の端の型) を変える。
     */
    public void setChild(EREntity child) {
        new SimpleAssociationEnd(entityStore, imp().getConnection(1)).setType(child);
    }

    /**
     * 非依存リレーションシップにする。
     */
    public void setNonIdentifying() {
        // Clearing both flags makes isNonIdentifying return true.
        imp().setIdentifying(false);
        imp().setMultiToMulti(false);
    }

    /**
     * 子の端の多重度を設定する ("0..*" など)。
     */
    public void setChildEndMultiplicity(String multiplicity) {
        imp().getConnection(1).setMultiplicity(parseMultiplicity(multiplicity));
    }

    /**
     * "n"、"n..m"、"*"、"n..*" の形の多重度を読む。
     */
    private static UMultiplicity parseMultiplicity(String text) {
        // Examples: "0..*" splits into "0" and "*", giving 0 and UNLIMITED. "1" has no "..", so
        // both bounds are 1. "*" alone gives 0 to UNLIMITED.
        String s = text.trim();
        int dots = s.indexOf("..");
        String lower = dots < 0 ? s : s.substring(0, dots);
        String upper = dots < 0 ? s : s.substring(dots + 2);
        // A bound that is neither "*" nor an integer makes Integer.parseInt throw
        // NumberFormatException, and a null text fails on trim.
        int lo = "*".equals(lower) ? 0 : Integer.parseInt(lower.trim());
        int hi = "*".equals(upper.trim()) ? UMultiplicity.UNLIMITED : Integer.parseInt(upper.trim());
        return new UMultiplicity(lo, hi);
    }

    /**
     * リレーションシップを取り除く。外部キーからの参照を外し、端をすべて外してから取り除く。
     */
    public void remove() {
        // Iterates a copy of the FK list, since each setReferencedRelationship(null) calls
        // removeFK on this relationship; the FKs must be ERAttributeImp.
        for (Iterator it = new ArrayList(imp().getFKs()).iterator(); it.hasNext();) {
            ((ERAttributeImp) it.next()).setReferencedRelationship(null);
        }
        super.remove();
    }
}
