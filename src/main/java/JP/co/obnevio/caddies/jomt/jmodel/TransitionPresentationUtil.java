/*
 * Decides whether a transition or flow may be drawn between two presentations. canConnect applies
 * its checks in order and stops at the first that fails: first the source end, then the target
 * end, then the pair. Two of the checks are also used on their own. isValidWithAlertMsg runs the
 * parameter-node direction check and the single-outgoing-flow rule for initial states, and it
 * reports a message to the user through ErrorReporter when either fails. All methods are static
 * and keep no state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

public class TransitionPresentationUtil {

    /**
     * A null source or target passes the per-end checks, since those checks only reject
     * presentations that are present and of the wrong kind.
     */
    public static boolean canConnect(IJomtPresentation source, IJomtPresentation target){
        if(!canConnectToSource(source)){
            return false;
        }
        if(!canConnectToTarget(target)){
            return false;
        }
        if(!canConnectSelf(source, target)){
            return false;
        }
        return true;
    }

    public static boolean canConnectSelf(IJomtPresentation source, IJomtPresentation target){
        // Loops are refused on junction points, merges, forks and joins. A pin also cannot connect
        // to its owner, taken as server 0, in either direction.
        if(source == target && (
                source instanceof IJunctionPointPresentation ||
                source instanceof IMergePresentation ||
                source instanceof IForkPresentation ||
                source instanceof IJoinPresentation)
            ){
            return false;
        }
        if(target instanceof IPinPresentation && source == target.getServer(0)){
            return false;
        }
        if(source instanceof IPinPresentation && target == source.getServer(0)){
            return false;
        }


        if(!canHaveATwoWayFlow(source, target)){
            return false;
        }
        return true;
    }

    /**
     * @param target target to check
     * @return true if target can be connected by drawing transition
     * ステートマシン図では状態もしくは疑似状態にしか接続することはできない。
     */
    public static boolean canConnectToTarget(IJomtPresentation target){
        // A target must be a state vertex. It also must not be an initial state or an output pin.
        if(target!=null && (!(target instanceof IStateVertexPresentation))){
            return false;
        }
        if(target instanceof IInitialStatePresentation){
            return false;
        }
        if(target instanceof IOutputPinPresentation){
            return false;
        }
        return true;
    }

    /**
     * @param source source to check
     * @return true if source can be connected by drawing transition
     * ステートマシン図では状態もしくは疑似状態にしか接続することはできない。
     */
    public static boolean canConnectToSource(IJomtPresentation source){
        // A source must be a state vertex and not an input pin. A final state qualifies only when
        // DataFlowUtil marks it as an anchor.
        if(source!=null && (!(source instanceof IStateVertexPresentation))){
            return false;
        }
        if(source instanceof IInputPinPresentation){
            return false;
        }
        if(source instanceof IFinalStatePresentation &&
            !DataFlowUtil.isAnchor(source)
        ){
            return false;
        }
        return true;
    }

    public static boolean isValidWithAlertMsg(IJomtPresentation prsStartState, IJomtPresentation prsEndState) {
        // The parameter-node check runs first, so its message wins when both rules fail.
        if(!canHaveATwoWayFlow(prsStartState, prsEndState)){
            ErrorReporter.showMessage("uml", "cannot_create_transition_start_from_activity_parameternode_with_incomming.message");
            return false;
        }
        if (canHaveMultipleOutgoingFlows(prsStartState)) {
            return true;
        }
        ErrorReporter.showMessage("uml", "cannot_create_multiple_transition_start_from_initial_state.message");
        return false;
    }

    /**
     * The rule applies only in state chart diagrams that are not activity diagrams. There, an
     * initial pseudostate may start a transition only while it has none outgoing. A null start and
     * every other case give true.
     */
    public static boolean canHaveMultipleOutgoingFlows(IJomtPresentation startState) {
        boolean result = true;
        if (startState != null) {
            final UDiagram diagram = startState.getDiagram();
            if (diagram instanceof UStateChartDiagram && !(diagram instanceof UActivityDiagram)) {
                final UModelElement elm = startState.getModel();
                if (elm instanceof UPseudostate && UPseudostateKind.INITIAL.equals(((UPseudostate)elm).getKind())) {
                    // 初期状態から出る遷移は一つまで
                    result = ((UPseudostate)elm).getOutgoings().isEmpty();
                }
            }
        }
        return result;
    }

    public static boolean canHaveATwoWayFlow(IJomtPresentation source, IJomtPresentation target) {
        // An activity parameter node that already has an incoming flow cannot start a flow, and
        // one that already has an outgoing flow cannot receive one. This keeps each node's flows
        // one-directional.
        if(source instanceof IActivityParameterNodePresentaion && ((IActivityParameterNodePresentaion) source).hasIncoming()){
            return false;
        }
        if(target instanceof IActivityParameterNodePresentaion && ((IActivityParameterNodePresentaion) target).hasOutgoing()){
            return false;
        }
        return true;
    }

}
