package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;

/**
 * シーケンス図に生成メッセージを作るコマンド。
 */
public class CreateCreateMessageCommand extends CreateMessageCommand {

    @Override
    protected int getActionType() {
        return UAction.CREATE;
    }
}
