/*
 * Reuses the message command unchanged, except that getActionType reports UAction.RETURN, so the
 * inherited creation yields a return action.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;

/**
 * シーケンス図に戻りメッセージを作るコマンド。送信側は呼び出しを受けた活性区間、受信側は呼び出した
 * 活性区間で、呼び出しのメッセージが活性化元になる。点を指定しなければ送信側の下端の高さに作る。
 */
public class CreateReturnMessageCommand extends CreateMessageCommand {

    @Override
    protected int getActionType() {
        return UAction.RETURN;
    }
}
