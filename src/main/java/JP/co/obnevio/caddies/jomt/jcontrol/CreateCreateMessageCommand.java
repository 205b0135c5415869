/*
 * Makes a create message and then moves the created lifeline so the message arrives at the middle
 * of its head.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;

/**
 * シーケンス図に生成メッセージを作るコマンド。生成されるライフラインは、頭の中央がメッセージの高さに
 * 来るように下げる (生成された活性区間はその頭の下端から始まる)。
 */
public class CreateCreateMessageCommand extends CreateMessageCommand {

    @Override
    protected int getActionType() {
        return UAction.CREATE;
    }

    @Override
    protected void afterCreate(EntityStore store, UMessage message) {
        IClassifierRolePresentation lifeline = getClassifierRolePresentation(presentation.getTargetPresentation());
        if (lifeline != null) {
            // Example: a message at y=200 and a head 40 high move the lifeline to y=180; the
            // message's target end is then reset after the move.
            lifeline.setLocation(new Pnt2d(lifeline.getLocation().x,
                    presentation.getSourceEndPnt().y - lifeline.getHeight() / 2));
            presentation.resetTargetEnd();
        }
    }
}
