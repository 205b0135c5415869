package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * UML の StateVertex.
 */
public interface UStateVertex extends UModelElement {
    /** the container */
    UCompositeState getContainer();

    /** sets the container; the other end follows */
    void setContainer(UCompositeState container);

    /** the incomings (the list itself) */
    List getIncomings();

    /** adds to the incomings; the other end follows */
    void addIncoming(UTransition element);

    /** removes from the incomings; the other end follows */
    void removeIncoming(UTransition element);

    /** removes all the incomings */
    void removeAllIncomings();

    /** the outgoings (the list itself) */
    List getOutgoings();

    /** adds to the outgoings; the other end follows */
    void addOutgoing(UTransition element);

    /** removes from the outgoings; the other end follows */
    void removeOutgoing(UTransition element);

    /** removes all the outgoings */
    void removeAllOutgoings();
}
