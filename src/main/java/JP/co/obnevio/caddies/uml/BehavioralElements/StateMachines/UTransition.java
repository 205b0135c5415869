package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * UML の Transition.
 */
public interface UTransition extends UModelElement {
    /** the source */
    UStateVertex getSource();

    /** sets the source; the other end follows */
    void setSource(UStateVertex source);

    /** the target */
    UStateVertex getTarget();

    /** sets the target; the other end follows */
    void setTarget(UStateVertex target);

    /** the guard */
    UGuard getGuard();

    /** sets the guard */
    void setGuard(UGuard guard);

    /** the effect */
    UAction getEffect();

    /** sets the effect */
    void setEffect(UAction effect);

    /** the trigger */
    UModelElement getTrigger();

    /** sets the trigger */
    void setTrigger(UModelElement trigger);

    /** the internal transition inv */
    UState getInternalTransitionInv();

    /** sets the internal transition inv; the other end follows */
    void setInternalTransitionInv(UState internalTransitionInv);
}
