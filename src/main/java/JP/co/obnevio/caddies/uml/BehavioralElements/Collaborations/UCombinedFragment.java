package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import java.util.List;

/**
 * UML の CombinedFragment.
 */
public interface UCombinedFragment extends UInteractionFragment {
    /** operator */
    String getOperator();

    /** operator を設定する */
    void setOperator(String operator);

    /** Operands の一覧 */
    List getOperands();

    /** Operands に加える */
    void addOperand(UInteractionOperand element);

    /** Operands から除く */
    void removeOperand(UInteractionOperand element);

    /** Operands を全て除く */
    void removeAllOperands();
}
