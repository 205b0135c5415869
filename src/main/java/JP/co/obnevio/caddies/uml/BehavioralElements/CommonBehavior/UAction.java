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
    /** actionType */
    int getActionType();

    /** actionType を設定する */
    void setActionType(int actionType);

    /** asynchronous */
    boolean isAsynchronous();

    /** asynchronous を設定する */
    void setAsynchronous(boolean asynchronous);

    /** message */
    UMessage getMessage();

    /** message を設定する */
    void setMessage(UMessage message);

    /** operation */
    UOperation getOperation();

    /** operation を設定する */
    void setOperation(UOperation operation);

    /** entryInv */
    UState getEntryInv();

    /** entryInv を設定する */
    void setEntryInv(UState entryInv);

    /** effectInv */
    UTransition getEffectInv();

    /** effectInv を設定する */
    void setEffectInv(UTransition effectInv);

    /** ActualArguments の一覧 */
    List getActualArguments();

    /** ActualArguments に加える */
    void addActualArgument(UArgument element);

    /** ActualArguments から除く */
    void removeActualArgument(UArgument element);

    /** ActualArguments を全て除く */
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
