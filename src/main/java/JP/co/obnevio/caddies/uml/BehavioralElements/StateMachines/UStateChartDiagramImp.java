/*
 * Diagram element holding a single link to the state machine it shows.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

/**
 * {@link UStateChartDiagram} の実装.
 */
public class UStateChartDiagramImp extends UDiagramImp implements UStateChartDiagram {
    private static final long serialVersionUID = 1L;

    private UStateMachine stateMachine;

    /** 空の要素を作る. */
    public UStateChartDiagramImp() {
    }

    public UStateMachine getStateMachine() {
        return stateMachine;
    }

    /**
     * One-way link: the machine's own diagram field is not updated here. Passing the reference
     * already held returns early, so no change is recorded.
     */
    public void setStateMachine(UStateMachine stateMachine) {
        if (this.stateMachine == stateMachine) {
            return;
        }
        EntityStore.recordChange(this);
        setChanged();
        this.stateMachine = stateMachine;
    }
}
