package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * UML の StateChartDiagram.
 */
public interface UStateChartDiagram extends UDiagram {
    /** the state machine */
    UStateMachine getStateMachine();

    /** sets the state machine */
    void setStateMachine(UStateMachine stateMachine);
}
