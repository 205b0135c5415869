/*
 * Deletes the currently selected elements through a DeleteFromModelCommand. That command is built
 * once in the constructor by the overridable createDeleteCommand and is reused on every run. The
 * application's delete state is flagged as deleting while the inner command runs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.util.Collection;
import java.util.Set;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class DeleteModelFromPrjCommand extends BaseCommand {

    protected DeleteFromModelCommand deleteCommand;

    public DeleteModelFromPrjCommand() {
        super();
        deleteCommand = createDeleteCommand();
        deleteCommand.clearState();
    }

    @Override
    public void execute() {
        try {
            Set elements = SelectionManager.getInstance().getSelectedElements();
            // A null or empty selection returns here, before the deleting flag is set and before
            // state is cleared.
            if (elements == null || elements.size() == 0) {
                return;
            }
            AppContext.deleteState.setDeleting(true);
            deleteCommand.setTargetElements(elements);
            executeCommand(deleteCommand);
            AppContext.deleteState.setDeleting(false);
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
        // State is cleared after each run that gets past the empty check, whether it succeeded or
        // threw, so the reused inner command starts clean.
        deleteCommand.clearState();
    }

    protected DeleteFromModelCommand createDeleteCommand() {
        return new DeleteFromModelCommand();
    }
}
