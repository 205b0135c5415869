package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の StateVertex.
 */
public interface UStateVertex extends UModelElement {
    /** container */
    UCompositeState getContainer();

    /** container を設定する */
    void setContainer(UCompositeState container);

    /** Incomings の一覧 */
    List getIncomings();

    /** Incomings に加える */
    void addIncoming(UTransition element);

    /** Incomings から除く */
    void removeIncoming(UTransition element);

    /** Incomings を全て除く */
    void removeAllIncomings();

    /** Outgoings の一覧 */
    List getOutgoings();

    /** Outgoings に加える */
    void addOutgoing(UTransition element);

    /** Outgoings から除く */
    void removeOutgoing(UTransition element);

    /** Outgoings を全て除く */
    void removeAllOutgoings();
}
