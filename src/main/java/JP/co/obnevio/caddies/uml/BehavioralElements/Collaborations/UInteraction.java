package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Interaction.
 */
public interface UInteraction extends UModelElement {
    /** the context */
    UCollaboration getContext();

    /** sets the context; the other end follows */
    void setContext(UCollaboration context);

    /** the messages (the list itself) */
    List getMessages();

    /** adds to the messages; the other end follows */
    void addMessage(UMessage element);

    /** removes from the messages; the other end follows */
    void removeMessage(UMessage element);

    /** removes all the messages */
    void removeAllMessages();

    /** the fragments (the list itself) */
    List getFragments();

    /** adds to the fragments */
    void addFragment(UInteractionFragment element);

    /** removes from the fragments */
    void removeFragment(UInteractionFragment element);

    /** removes all the fragments */
    void removeAllFragments();
}
