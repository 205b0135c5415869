/*
 * Composite state with a submachine link kept in step with the machine's list of submachine
 * states.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.golf.model.EntityStore;

/**
 * {@link USubmachineState} の実装.
 */
public class USubmachineStateImp extends UCompositeStateImp implements USubmachineState {
    private static final long serialVersionUID = 1L;

    private UStateMachine submachine;

    /** 空の要素を作る. */
    public USubmachineStateImp() {
    }

    public UStateMachine getSubmachine() {
        return submachine;
    }

    /**
     * The field changes first. When old.removeSubmahinceInv checks getSubmachine, it sees the new
     * machine and does not clear it. When addSubmahinceInv calls back here, it returns at the
     * identity check.
     */
    public void setSubmachine(UStateMachine submachine) {
        if (this.submachine == submachine) {
            return;
        }
        UStateMachine old = this.submachine;
        EntityStore.recordChange(this);
        setChanged();
        this.submachine = submachine;
        if (old != null) {
            old.removeSubmahinceInv(this);
        }
        if (submachine != null) {
            submachine.addSubmahinceInv(this);
        }
    }
}
