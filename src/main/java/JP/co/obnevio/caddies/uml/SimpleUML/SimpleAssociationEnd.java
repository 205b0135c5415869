/*
 * Edits one association end and keeps both sides of each link consistent. Typing an end updates
 * the classifier's end list, and removal detaches the end from its type and its association before
 * it leaves the store. Qualifier order changes by swapping neighbours and rewriting the whole
 * list. A static helper finds the other end of a two-ended association, and createPart builds a
 * composite whole–part pair through SimpleAssociation.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 関連端のエディタ。端の型を変えるときは、型の側の関連端の一覧も合わせて変える。
 */
public class SimpleAssociationEnd extends SimpleModelElement {

    /** 誘導不可の端の誘導可能性. */
    public static final String NON_NAVIGABLE = "Non_Navigable";

    /** 誘導可能な端の誘導可能性. */
    public static final String NAVIGABLE = "Navigable";

    public SimpleAssociationEnd() {
    }

    public SimpleAssociationEnd(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleAssociationEnd(EntityStore entityStore, UAssociationEnd end) {
        super(entityStore, end);
    }

    public UAssociationEnd getAssociationEnd() {
        return (UAssociationEnd) uElement;
    }

    /**
     * 端の型を type に変える。前の型の関連端の一覧から外し、新しい型の一覧に加える。
     */
    public void setType(UClassifier type) {
        UAssociationEnd end = getAssociationEnd();
        // This is an identity comparison: setting the same type again does nothing, so the type's
        // end list is not emptied and refilled. Null is allowed on either side; it then only
        // detaches or only attaches.
        UClassifier old = end.getType();
        if (old == type) {
            return;
        }
        if (old != null) {
            old.removeAssociationEnd(end);
        }
        end.setType(type);
        if (type != null) {
            type.addAssociationEnd(end);
        }
    }

    /**
     * 端の型が決まっていなければ (型が無いか、タグ "jude.is_type_unknown" が "true" なら) true。
     */
    public boolean isTypeUndefined() {
        return getAssociationEnd().getType() == null
                || "true".equals(getTaggedValueBody(TYPE_UNKNOWN_TAG));
    }

    public void setAggregation(UAggregationKind aggregation) {
        getAssociationEnd().setAggregation(aggregation);
    }

    public void setNavigableType(String navigableType) {
        getAssociationEnd().setNavigableType(navigableType);
    }

    public void setNavigable(boolean navigable) {
        // Maps true to NAVIGABLE and false to NON_NAVIGABLE; any other string can be set only
        // through setNavigableType.
        setNavigableType(navigable ? NAVIGABLE : NON_NAVIGABLE);
    }

    /**
     * 限定子 (属性) を加える。
     */
    public void addQualifier(UAttribute qualifier) {
        getAssociationEnd().addQualifier(qualifier);
    }

    /**
     * 限定子を一つ前に移す。先頭なら何もしない。
     */
    public void upAttribute(UAttribute qualifier) {
        moveQualifier(qualifier, -1);
    }

    /**
     * 限定子を一つ後に移す。末尾なら何もしない。
     */
    public void downAttribute(UAttribute qualifier) {
        moveQualifier(qualifier, 1);
    }

    private void moveQualifier(UAttribute qualifier, int step) {
        UAssociationEnd end = getAssociationEnd();
        List order = new ArrayList(end.getQualifiers());
        // Example: with qualifiers [a, b, c], moving b by -1 gives index 1 and target 0, so the
        // copy becomes [b, a, c]. The end's list is then cleared and refilled in that order. A
        // qualifier that is not in the list gives index -1 and the method returns.
        int index = order.indexOf(qualifier);
        int target = index + step;
        if (index < 0 || target < 0 || target >= order.size()) {
            return;
        }
        order.set(index, order.get(target));
        order.set(target, qualifier);
        end.removeAllQualifiers();
        for (Iterator it = order.iterator(); it.hasNext();) {
            end.addQualifier((UAttribute) it.next());
        }
    }

    /**
     * end と同じ関連のもう一方の端。二項関連でなければ null。
     */
    public static UAssociationEnd getOppositeAssociationEnd(UAssociationEnd end) {
        UAssociation association = end.getAssociation();
        if (association == null) {
            return null;
        }
        List connections = association.getConnections();
        // An association with one end or with three or more ends has no unique opposite, so null
        // is returned.
        if (connections.size() != 2) {
            return null;
        }
        for (Iterator it = connections.iterator(); it.hasNext();) {
            UAssociationEnd other = (UAssociationEnd) it.next();
            // Ends are compared by identity. If both entries are this same end, the loop finds no
            // other end and null is returned.
            if (other != end) {
                return other;
            }
        }
        return null;
    }

    /**
     * 端を取り除く。型の関連端の一覧と関連の端の一覧から外してからストアから外す。
     */
    public void remove() {
        UAssociationEnd end = getAssociationEnd();
        // The type link is cleared before the association link. Each link is checked for null, so
        // an end missing either one can still be removed.
        if (end.getType() != null) {
            end.getType().removeAssociationEnd(end);
            end.setType(null);
        }
        if (end.getAssociation() != null) {
            end.getAssociation().removeConnection(end);
        }
        super.remove();
    }

    /**
     * owner の部品 (パート) を、owner の名前空間に新しく作る関連の端として作る。関連の最初の端は
     * owner を型とするコンポジション集約の端、二番目の端が部品 (型はまだ決めない)。
     * 作った部品の端をこのエディタの対象にして返す。
     */
    public UAssociationEnd createPart(UClassifier owner) {
        // The overload that takes only classifiers places the association in owner's namespace.
        // The null second entry leaves the part end untyped. Connection indices 0 and 1 follow the
        // array order.
        UAssociation association = new SimpleAssociation(entityStore)
                .createAssociation(new UClassifier[] { owner, null });
        UAssociationEnd whole = (UAssociationEnd) association.getConnections().get(0);
        whole.setAggregation(UAggregationKind.COMPOSITE);
        UAssociationEnd part = (UAssociationEnd) association.getConnections().get(1);
        setElement(part);
        return part;
    }
}
