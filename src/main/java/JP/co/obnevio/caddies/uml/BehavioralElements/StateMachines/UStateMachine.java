package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の StateMachine.
 */
public interface UStateMachine extends UModelElement {
    /** the context */
    UModelElement getContext();

    /** sets the context */
    void setContext(UModelElement context);

    /** the top */
    UCompositeState getTop();

    /** sets the top */
    void setTop(UCompositeState top);

    /** the diagram */
    UStateChartDiagram getDiagram();

    /** sets the diagram */
    void setDiagram(UStateChartDiagram diagram);

    /** the submahince invs (the list itself) */
    List getSubmahinceInvs();

    /** adds to the submahince invs; the other end follows */
    void addSubmahinceInv(USubmachineState element);

    /** removes from the submahince invs; the other end follows */
    void removeSubmahinceInv(USubmachineState element);

    /** removes all the submahince invs */
    void removeAllSubmahinceInvs();

    /** the transitions (the list itself) */
    List getTransitions();

    /** adds to the transitions */
    void addTransition(UTransition element);

    /** removes from the transitions */
    void removeTransition(UTransition element);

    /** removes all the transitions */
    void removeAllTransitions();
}
