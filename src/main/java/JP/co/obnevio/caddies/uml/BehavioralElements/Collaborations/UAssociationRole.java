package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;

import java.util.List;

/**
 * UML の AssociationRole.
 */
public interface UAssociationRole extends UAssociation {
    /** Messages の一覧 */
    List getMessages();

    /** Messages に加える */
    void addMessage(UMessage element);

    /** Messages から除く */
    void removeMessage(UMessage element);

    /** Messages を全て除く */
    void removeAllMessages();

    /** whether both ends are typed by the same classifier role */
    boolean isSelfAssociationRole();
}
