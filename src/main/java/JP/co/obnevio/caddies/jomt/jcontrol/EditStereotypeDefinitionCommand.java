/*
 * Shows the stereotype definition dialog for a definition given through setDefinition and stores
 * the edited profile when the user confirms a modification. Saving writes the profile manager's
 * data into the project store and then notifies the definition's and the model's observers. These
 * steps run inside a transaction only when useTransaction is set. The status is set to 0 on
 * success and to 1 on failure.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.StereotypeDefinitionDialog;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.awt.Frame;

/**
 * ステレオタイプ定義ダイアログを開くためのコマンドです。
 */
public class EditStereotypeDefinitionCommand extends BaseCommand {

    public EditStereotypeDefinitionCommand() {
        super();
    }

    /**
     *
     * ステレオタイプ定義を設定します。<br>
     *
     * @param definition
     */
    public final void setDefinition(
            final StereotypeDefinition definition) {
        // execute returns at once while no definition has been set.
        this.definition = definition;
    }

    /*
     * 実際のコマンド実行処理を行います。<br>
     */
    @Override
    public void execute() {
        try {
            EntityStore store = AppContext.projectManager.getCurrentProject().doc;
            if (definition == null) {
                return;
            }
            Frame component = AppContext.applicationContext.getMainFrame().getFrame();

            StereotypeDefinitionDialog dialog = JomtWidgetFactory.getInstance()
					.createStereotypeDefinitionDialog(component, definition);
            // The result is read right after setVisible, so the dialog must block until it is
            // closed.
            dialog.setVisible(true);
            // Cancelling or confirming without edits returns without storing anything and leaves
            // the status unchanged.
            if (!dialog.isOkPressed()) {
                return;
            }

            if (!dialog.isModified()) {
                return;
            }
            try {
                // トランザクションは有効な場合のみ扱う
                if (useTransaction) {
                    store.beginTransaction();
                }
                // The profile manager writes into the store first. Observers of the definition and
                // of the project model are notified afterwards, still before commit.
                UMLProfileManager.instance().store(store);
                definition.notifyObservers();

                // The model is marked changed before notifyObservers so its observers are called.
                ModelUtil.getModel().setChanged();
                ModelUtil.getModel().notifyObservers();
                if (useTransaction) {
                    store.commitTransaction();
                }
                // Status 0 is set only after the commit, when one is used, has gone through.
                setStatus(0);
            }
            catch (BadTransactionException te) {
                ErrorReporter.showException(te);
                if (useTransaction) {
                    store.abortTransaction();
                }
                // Each failure path sets status 1; exceptions other than transaction failures are
                // also rethrown to the outer handler, which reports them and sets 1 again.
                setStatus(1);
            }
            catch (Exception ex) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                setStatus(1);
                throw ex;
            }

        }
        catch (Exception e) {
            ErrorReporter.showException(e);
            setStatus(1);
        }

    }

    /* ステレオタイプ定義。  */
    private StereotypeDefinition definition;

}
