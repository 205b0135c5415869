package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.List;

/**
 * UML の Action.
 */
public interface UAction extends UModelElement {
    /** the action type */
    int getActionType();

    /** sets the action type */
    void setActionType(int actionType);

    /** whether asynchronous */
    boolean isAsynchronous();

    /** sets whether asynchronous */
    void setAsynchronous(boolean asynchronous);

    /** the message */
    UMessage getMessage();

    /** sets the message; the other end follows */
    void setMessage(UMessage message);

    /** the operation */
    UOperation getOperation();

    /** sets the operation */
    void setOperation(UOperation operation);

    /** the entry inv */
    UState getEntryInv();

    /** sets the entry inv */
    void setEntryInv(UState entryInv);

    /** the effect inv */
    UTransition getEffectInv();

    /** sets the effect inv */
    void setEffectInv(UTransition effectInv);

    /** the actual arguments (the list itself) */
    List getActualArguments();

    /** adds to the actual arguments; the other end follows */
    void addActualArgument(UArgument element);

    /** removes from the actual arguments; the other end follows */
    void removeActualArgument(UArgument element);

    /** removes all the actual arguments */
    void removeAllActualArguments();

    /** 同じ内容で新しい ID の複製 */
    Object clone();

    /** 呼び出し (操作を持てる種類は 0, 1, 6) */
    int CALL = 0;
    /** 生成 */
    int CREATE = 2;
    /** 破棄 */
    int DESTROY = 3;
    /** 送信 */
    int SEND = 4;
    /** 応答 */
    int RETURN = 5;
}
