package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.List;

/**
 * UML の InteractionOperand.
 */
public interface UInteractionOperand extends UInteractionFragment {
    /** the enclosing fragment */
    UCombinedFragment getEnclosingFragment();

    /** sets the enclosing fragment; the other end follows */
    void setEnclosingFragment(UCombinedFragment enclosingFragment);

    /** the guard */
    UConstraint getGuard();

    /** sets the guard */
    void setGuard(UConstraint guard);

    /** the fragments (the list itself) */
    List getFragments();

    /** adds to the fragments; the other end follows */
    void addFragment(UInteractionFragment element);

    /** removes from the fragments; the other end follows */
    void removeFragment(UInteractionFragment element);

    /** removes all the fragments */
    void removeAllFragments();

    /** the messages (the list itself) */
    List getMessages();

    /** adds to the messages; the other end follows */
    void addMessage(UMessage element);

    /** removes from the messages; the other end follows */
    void removeMessage(UMessage element);

    /** removes all the messages */
    void removeAllMessages();
}
