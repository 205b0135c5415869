package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の Interaction.
 */
public interface UInteraction extends UModelElement {
    /** context */
    UCollaboration getContext();

    /** context を設定する */
    void setContext(UCollaboration context);

    /** Messages の一覧 */
    List getMessages();

    /** Messages に加える */
    void addMessage(UMessage element);

    /** Messages から除く */
    void removeMessage(UMessage element);

    /** Messages を全て除く */
    void removeAllMessages();

    /** Fragments の一覧 */
    List getFragments();

    /** Fragments に加える */
    void addFragment(UInteractionFragment element);

    /** Fragments から除く */
    void removeFragment(UInteractionFragment element);

    /** Fragments を全て除く */
    void removeAllFragments();
}
