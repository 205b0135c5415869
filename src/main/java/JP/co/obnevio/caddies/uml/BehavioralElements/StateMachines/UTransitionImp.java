/*
 * Transition element with two-way source, target and owning-state links, plus one-way guard,
 * effect and trigger fields. Each two-way setter stores the new value, then removes this
 * transition from the old end's list and adds it to the new end's list. Each change is recorded
 * with EntityStore and setChanged before the field is altered; setting the reference already held
 * does nothing.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

/**
 * {@link UTransition} の実装.
 */
public class UTransitionImp extends UModelElementImp implements UTransition {
    private static final long serialVersionUID = 1L;

    private UStateVertex source;
    private UStateVertex target;
    private UGuard guard;
    private UAction effect;
    private UModelElement trigger;
    private UState internalTransitionInv;

    /** 空の要素を作る. */
    public UTransitionImp() {
    }

    public UStateVertex getSource() {
        return source;
    }

    /**
     * Order matters: the field is set before the ends are told. old.removeOutgoing then sees that
     * getSource() is no longer old and leaves it alone. source.addOutgoing calls setSource(this)
     * back, which returns because the value already matches.
     */
    public void setSource(UStateVertex source) {
        if (this.source == source) {
            return;
        }
        UStateVertex old = this.source;
        EntityStore.recordChange(this);
        setChanged();
        this.source = source;
        if (old != null) {
            old.removeOutgoing(this);
        }
        if (source != null) {
            source.addOutgoing(this);
        }
    }

    public UStateVertex getTarget() {
        return target;
    }

    /**
     * Same steps as setSource on the incoming side; passing null only detaches from the old
     * target.
     */
    public void setTarget(UStateVertex target) {
        if (this.target == target) {
            return;
        }
        UStateVertex old = this.target;
        EntityStore.recordChange(this);
        setChanged();
        this.target = target;
        if (old != null) {
            old.removeIncoming(this);
        }
        if (target != null) {
            target.addIncoming(this);
        }
    }

    public UGuard getGuard() {
        return guard;
    }

    public void setGuard(UGuard guard) {
        if (this.guard == guard) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.guard = guard;
    }

    public UAction getEffect() {
        return effect;
    }

    public void setEffect(UAction effect) {
        if (this.effect == effect) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.effect = effect;
    }

    public UModelElement getTrigger() {
        return trigger;
    }

    public void setTrigger(UModelElement trigger) {
        if (this.trigger == trigger) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.trigger = trigger;
    }

    public UState getInternalTransitionInv() {
        return internalTransitionInv;
    }

    /**
     * Moves the transition between states' internal-transition lists: for a transition owned by
     * state A, setting B removes it from A's list and adds it to B's.
     */
    public void setInternalTransitionInv(UState internalTransitionInv) {
        if (this.internalTransitionInv == internalTransitionInv) {
            return;
        }
        UState old = this.internalTransitionInv;
        EntityStore.recordChange(this);
        setChanged();
        this.internalTransitionInv = internalTransitionInv;
        if (old != null) {
            old.removeInternalTransition(this);
        }
        if (internalTransitionInv != null) {
            internalTransitionInv.addInternalTransition(this);
        }
    }
}
