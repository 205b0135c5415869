/*
 * Sets the auto resize flag on the label presentations selected in the current diagram view,
 * inside one transaction on the current project's store. setArgument fixes the value used for a
 * multiple selection. execute reads the selection, then flips or sets each label and counts the
 * mind map topics among them. Any failure aborts the transaction and is reported through
 * ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 自動リサイズモードを有効／無効にするためのコマンドです。
 * 選択が1つの場合は反転し、複数の場合はパラメータの値を設定します。
 */
public class ChangeAutoResizeModeCommand extends BaseCommand {
    /**
     * Used only when more than one part is selected.
     */
    private boolean autoResize = false;

    @Override
    public void setArgument(String name) {
        // Case-insensitive. Any other value leaves the current setting unchanged.
        if (name != null && name.equalsIgnoreCase("true")) { //$NON-NLS-1$
            autoResize = true;
        }

        if (name != null && name.equalsIgnoreCase("false")) { //$NON-NLS-1$
            autoResize = false;
        }
    }

    @Override
    public void execute() {
        try {
            EntityStore store = AppContext.projectManager.getCurrentProject().doc;
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            Object[] focusedEditParts = view.getSelection();
            if (focusedEditParts == null || focusedEditParts.length == 0) {
                // An empty selection returns before any transaction begins, so nothing is opened
                // or committed.
                return;
            }
            try {
                store.beginTransaction();
                // Counts changed labels that are mind map topics; a nonzero count triggers the
                // layout below.
                int mindmap = 0;
                for (int i = 0; i < focusedEditParts.length; i++) {

                    // Assumes every selected part is a PresentationHolder; other parts fail the
                    // cast and abort the transaction.
                    PresentationHolder ph = (PresentationHolder) focusedEditParts[i];
                    IUPresentation presentation = ph.getPresentation();
                    // Presentations that are not labels are left unchanged and are not counted.
                    if (presentation instanceof ILabelPresentation) {

                        ILabelPresentation lp = (ILabelPresentation) presentation;

                        boolean b = lp.getAutoResize();
                        // A single selection toggles its own state and ignores the parameter.
                        if (focusedEditParts.length == 1) {
                            lp.setAutoResize(!b);
                        } else {
                            // With two or more parts selected, every label gets the same value,
                            // false unless setArgument received "true", even where a label already
                            // had it.
                            lp.setAutoResize(autoResize);
                        }
                        if (presentation instanceof IMMTopicPresentation) {
                            mindmap++;
                        }
                    }
                }
                // Layout restarts once, inside the transaction, if any mind map topic changed.
                if (mindmap > 0) {
                    ((UMindMapDiagram) view.getDiagram()).startLayout();
                }
                store.commitTransaction();
            } catch (BadTransactionException ex) {
                ErrorReporter.showException(ex);
                store.abortTransaction();
            } catch (Exception ex) {
                // Other exceptions abort first and are rethrown, so the outer catch reports them;
                // a BadTransactionException is reported before its abort instead.
                store.abortTransaction();
                throw ex;
            }
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
        }
    }
}
