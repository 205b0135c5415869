package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の StateMachine.
 */
public interface UStateMachine extends UModelElement {
    /** context */
    UModelElement getContext();

    /** context を設定する */
    void setContext(UModelElement context);

    /** top */
    UCompositeState getTop();

    /** top を設定する */
    void setTop(UCompositeState top);

    /** diagram */
    UStateChartDiagram getDiagram();

    /** diagram を設定する */
    void setDiagram(UStateChartDiagram diagram);

    /** SubmahinceInvs の一覧 */
    List getSubmahinceInvs();

    /** SubmahinceInvs に加える */
    void addSubmahinceInv(USubmachineState element);

    /** SubmahinceInvs から除く */
    void removeSubmahinceInv(USubmachineState element);

    /** SubmahinceInvs を全て除く */
    void removeAllSubmahinceInvs();

    /** Transitions の一覧 */
    List getTransitions();

    /** Transitions に加える */
    void addTransition(UTransition element);

    /** Transitions から除く */
    void removeTransition(UTransition element);

    /** Transitions を全て除く */
    void removeAllTransitions();
}
