package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * UML の StateChartDiagram.
 */
public interface UStateChartDiagram extends UDiagram {
    /** stateMachine */
    UStateMachine getStateMachine();

    /** stateMachine を設定する */
    void setStateMachine(UStateMachine stateMachine);
}
