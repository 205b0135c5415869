package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * UML の Transition.
 */
public interface UTransition extends UModelElement {
    /** source */
    UStateVertex getSource();

    /** source を設定する */
    void setSource(UStateVertex source);

    /** target */
    UStateVertex getTarget();

    /** target を設定する */
    void setTarget(UStateVertex target);

    /** guard */
    UGuard getGuard();

    /** guard を設定する */
    void setGuard(UGuard guard);

    /** effect */
    UAction getEffect();

    /** effect を設定する */
    void setEffect(UAction effect);

    /** trigger */
    UModelElement getTrigger();

    /** trigger を設定する */
    void setTrigger(UModelElement trigger);

    /** internalTransitionInv */
    UState getInternalTransitionInv();

    /** internalTransitionInv を設定する */
    void setInternalTransitionInv(UState internalTransitionInv);
}
