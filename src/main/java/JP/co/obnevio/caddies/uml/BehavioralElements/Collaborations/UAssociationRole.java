package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;

import java.util.List;

/**
 * UML の AssociationRole.
 */
public interface UAssociationRole extends UAssociation {
    /** the messages (the list itself) */
    List getMessages();

    /** adds to the messages */
    void addMessage(UMessage element);

    /** removes from the messages */
    void removeMessage(UMessage element);

    /** removes all the messages */
    void removeAllMessages();

    /** whether both ends are typed by the same classifier role */
    boolean isSelfAssociationRole();
}
