/*
 * Makes a destroy message and, when the target lifeline has no termination yet, adds a 20 by 20
 * termination through CreateTerminationCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;

/**
 * シーケンス図に破棄メッセージを作るコマンド。受信側のライフラインに終わりが無ければ、
 * 破棄された活性区間と結んだ終わりを作る。
 */
public class CreateDestroyMessageCommand extends CreateMessageCommand {

    @Override
    protected int getActionType() {
        return UAction.DESTROY;
    }

    @Override
    protected void afterCreate(EntityStore store, UMessage message) {
        IClassifierRolePresentation lifeline = getClassifierRolePresentation(presentation.getTargetPresentation());
        // When there is no lifeline target or a termination already exists, nothing more is added,
        // so repeated destroy messages create only one termination.
        if (lifeline == null || lifeline.hasTermination()) {
            return;
        }
        TerminationPresentation termination = new TerminationPresentation();
        termination.setSize(20, 20);
        CreateTerminationCommand command = new CreateTerminationCommand();
        command.setPresentation(termination);
        command.setDiagram(diagram);
        command.setLifeline(lifeline);
        // The subcommand opens no transaction of its own, so its changes go into the transaction
        // this command runs in.
        command.setUseTransaction(false);
        executeCommand(command);
    }
}
