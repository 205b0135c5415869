/*
 * Moves the return message of activation presentations vertically, which resizes the activations.
 * execute uses the presentations set on the command, or else the current diagram view's selection.
 * Inside one transaction it calls resizeByMovingReturnMsg with offset.y on each activation
 * presentation and skips every other kind. The transaction is opened without checking
 * useTransaction. A transaction error is shown and rolled back; any other exception is rolled
 * back, rethrown and then shown by the outer handler.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * リターンメッセージを移動するコマンドです.<br>
 * 活性区間のサイズ調整に使用されます.
 * 
 * 
 */
public class MoveReturnMessageCommand extends MoveCommand {

    /**
     *  コンストラクタです.
     */
    public MoveReturnMessageCommand() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        // トランザクション開始
        try {
            EntityStore st =
                AppContext.projectManager.getCurrentProject().doc;
            if (st == null) {
                return;
            }

            // presentations and offset come from MoveCommand; a selection set by the caller takes
            // precedence over the diagram view's selection.
            if (presentations == null) {
                DiagramView view =
                    AppContext.applicationContext.getCurrentDiagramView();
                if (view != null) {
                    presentations = view.getSelectedPresentations();
                }
            }
            if (presentations == null) {
                return;
            }
            if (presentations.length == 0) {
                return;
            }
            if (offset == null) {
                return;
            }

            try {
                st.beginTransaction();

                // Only the y part of offset is passed on, so a purely horizontal drag changes
                // nothing.
                for (int i = 0; i < presentations.length; i++) {
                    IUPresentation p = presentations[i];
                    if (p instanceof IActivationPresentation) {
                        // リターンメッセージの移動を通知します.
                        ((IActivationPresentation) p)
                            .resizeByMovingReturnMsg(offset.y);
                    }
                }

                st.commitTransaction();
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                // トランザクション、ロールバック
                st.abortTransaction();
            } catch (Exception e) {
                // トランザクション、ロールバック
                st.abortTransaction();
                // Rethrown after the abort so that the outer catch shows it; the outer catch does
                // not abort a second time.
                throw e;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }

}
