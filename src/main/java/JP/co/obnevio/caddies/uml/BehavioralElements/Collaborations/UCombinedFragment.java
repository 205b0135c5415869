package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.List;

/**
 * UML の CombinedFragment.
 */
public interface UCombinedFragment extends UInteractionFragment {
    /** the operator */
    String getOperator();

    /** sets the operator */
    void setOperator(String operator);

    /** the operands (the list itself) */
    List getOperands();

    /** adds to the operands; the other end follows */
    void addOperand(UInteractionOperand element);

    /** removes from the operands; the other end follows */
    void removeOperand(UInteractionOperand element);

    /** removes all the operands */
    void removeAllOperands();
}
