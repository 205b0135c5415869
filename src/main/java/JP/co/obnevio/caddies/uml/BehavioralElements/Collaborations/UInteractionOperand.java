package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.List;

/**
 * UML の InteractionOperand.
 */
public interface UInteractionOperand extends UInteractionFragment {
    /** enclosingFragment */
    UCombinedFragment getEnclosingFragment();

    /** enclosingFragment を設定する */
    void setEnclosingFragment(UCombinedFragment enclosingFragment);

    /** guard */
    UConstraint getGuard();

    /** guard を設定する */
    void setGuard(UConstraint guard);

    /** Fragments の一覧 */
    List getFragments();

    /** Fragments に加える */
    void addFragment(UInteractionFragment element);

    /** Fragments から除く */
    void removeFragment(UInteractionFragment element);

    /** Fragments を全て除く */
    void removeAllFragments();

    /** Messages の一覧 */
    List getMessages();

    /** Messages に加える */
    void addMessage(UMessage element);

    /** Messages から除く */
    void removeMessage(UMessage element);

    /** Messages を全て除く */
    void removeAllMessages();
}
