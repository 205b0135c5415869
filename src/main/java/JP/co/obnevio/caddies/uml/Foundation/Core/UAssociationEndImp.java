/*
 * One end of an association: its aggregation kind, a navigability string and its qualifier
 * attributes. Setters return early when the value is unchanged. Otherwise they call
 * EntityStore.recordChange and setChanged before storing. Qualifiers get a copied list per change,
 * and each attribute's associationEnd pointer is kept in step with the list.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UAssociationEnd} の実装.
 */
public class UAssociationEndImp extends UPropertyImp implements UAssociationEnd {
    private static final long serialVersionUID = 1L;

    private UAggregationKind aggregation;
    private String navigableType;
    private List qualifiers = new ArrayList();

    /** 空の要素を作る. */
    public UAssociationEndImp() {
    }

    public UAggregationKind getAggregation() {
        return aggregation;
    }

    public void setAggregation(UAggregationKind aggregation) {
        // Comparison is by reference; since an equal value returns early, nothing is recorded for
        // a no-op set.
        if (this.aggregation == aggregation) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.aggregation = aggregation;
    }

    public String getNavigableType() {
        return navigableType;
    }

    public void setNavigableType(String navigableType) {
        // Reference comparison: an equal string held in a different object still counts as a
        // change and is recorded.
        if (this.navigableType == navigableType) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.navigableType = navigableType;
    }

    public boolean isNavigable() {
        // Navigable unless the type is exactly "Non_Navigable" or "false". A null type gives true,
        // as does "true" or any other text.
        return !"Non_Navigable".equals(navigableType) && !"false".equals(navigableType);
    }

    public List getQualifiers() {
        return qualifiers;
    }

    public void addQualifier(UAttribute element) {
        if (element == null || qualifiers.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        // Copying first keeps any list already returned by getQualifiers unchanged.
        qualifiers = new ArrayList(qualifiers);
        qualifiers.add(element);
        element.setAssociationEnd(this);
    }

    public void removeQualifier(UAttribute element) {
        if (!qualifiers.contains(element)) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        qualifiers = new ArrayList(qualifiers);
        qualifiers.remove(element);
        // The attribute's pointer is left alone when it already names another end.
        if (element.getAssociationEnd() == this) {
            element.setAssociationEnd(null);
        }
    }

    public void removeAllQualifiers() {
        for (Object o : new ArrayList(qualifiers)) {
            removeQualifier((UAttribute) o);
        }
    }
}
