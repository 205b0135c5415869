/*
 * Stores a state invariant's constraint and its continuous flag. Each setter returns at once on an
 * unchanged value; otherwise it calls EntityStore.recordChange and setChanged before it stores the
 * new value.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

/**
 * {@link UStateInvariant} の実装.
 */
public class UStateInvariantImp extends UInteractionFragmentImp implements UStateInvariant {
    private static final long serialVersionUID = 1L;

    private UConstraint invariant;

    /**
     * Starts false for a new element.
     */
    private boolean continuous;

    /** 空の要素を作る. */
    public UStateInvariantImp() {
    }

    public UConstraint getInvariant() {
        return invariant;
    }

    public void setInvariant(UConstraint invariant) {
        // Compared by identity; no call goes to the constraint, so it keeps no link back.
        if (this.invariant == invariant) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.invariant = invariant;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        if (this.continuous == continuous) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.continuous = continuous;
    }
}
