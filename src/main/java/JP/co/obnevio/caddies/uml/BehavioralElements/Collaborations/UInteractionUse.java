package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.List;

/**
 * UML の InteractionUse.
 */
public interface UInteractionUse extends UInteractionFragment {
    /** the refers to */
    UInteraction getRefersTo();

    /** sets the refers to */
    void setRefersTo(UInteraction refersTo);

    /** the argument */
    String getArgument();

    /** sets the argument */
    void setArgument(String argument);

    /** the actual gates (the list itself) */
    List getActualGates();

    /** adds to the actual gates; the other end follows */
    void addActualGate(UGate element);

    /** removes from the actual gates; the other end follows */
    void removeActualGate(UGate element);

    /** removes all the actual gates */
    void removeAllActualGates();
}
