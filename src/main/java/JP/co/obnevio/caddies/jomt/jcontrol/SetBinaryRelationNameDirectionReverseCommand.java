/*
 * Flips the name-direction value on binary relation presentations within one transaction. Targets
 * come from the protected targets field when it is already set; otherwise they come from the
 * current diagram view's selected presentations. Presentations that isNameDirectionPresentation
 * rejects are skipped. Exceptions inside the try blocks are reported through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationNameDirectionPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 関連名の方向を逆にするコマンドです。
 * 
 */
public class SetBinaryRelationNameDirectionReverseCommand
        extends BaseCommand {

    /**
     * プレゼンテーションを保持します。
     */
    protected IUPresentation[] targets = null;

    public SetBinaryRelationNameDirectionReverseCommand() {
    }

    @Override
    public void execute() {
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            // Once targets is filled it is never cleared, so executing the same instance again
            // reuses the first captured selection.
            if (targets == null) {
                DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                if (view != null) {
                    targets = view.getSelectedPresentations();
                }
            }
            // With no view or an empty selection, execute returns before opening a transaction.
            if (targets == null || targets.length == 0) {
                return;
            }
            try {
                doc.beginTransaction();
                IBinaryRelationNameDirectionPresentation presentation;
                for (int i = 0; i < targets.length; i++) {
                    if (!(isNameDirectionPresentation(targets[i]))) {
                        continue;
                    }
                    presentation = (IBinaryRelationNameDirectionPresentation) targets[i];
                    // A value of 0 becomes 1, and any other value becomes 0; for example, 2
                    // becomes 0.
                    if (presentation.getNameDirectionReverse() == 0) {
                        presentation.setNameDirectionReverse(1);
                    } else {
                        presentation.setNameDirectionReverse(0);
                    }
                }
                doc.commitTransaction();
            } catch (BadTransactionException bte) {
                ErrorReporter.showException(bte);
                doc.abortTransaction();
            } catch (Exception e) {
                doc.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     *  引数 presentation が関連名の方向を持つかどうかを応答します。
     */
    protected boolean isNameDirectionPresentation(IUPresentation presentation) {
        // A protected hook; subclasses can narrow which presentations count as having a name
        // direction.
        return (presentation instanceof IBinaryRelationNameDirectionPresentation);
    }
}
