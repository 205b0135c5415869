/*
 * Opens an editor for the one object selected in the search panel, choosing the matrix, table or
 * general diagram open command by the object's type. The chosen command runs through
 * executeCommand, and any exception from reading the selection or running the command is shown by
 * ErrorReporter instead of being thrown on.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;

/**
 * 検索パネルで選択された図のエディタを開く。
 * 
 */
public class OpenDiagramEditorFromSearchPanelCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            // Only a single selected object is read here, unlike the tree and tab commands, which
            // walk a list.
            Object diag = AppContext.applicationContext.getSearchPanel().getSelectedObject();
            // A null or non-diagram selection opens nothing.
            if (!(diag instanceof UDiagram)) {
                return;
            }
            // Matrix and table diagrams are UDiagram subtypes, so they must be tested before the
            // generic branch.
            if (diag instanceof UMatrixDiagram) {
                OpenMatrixEditorCommand cmd = new OpenMatrixEditorCommand();
                // The matrix command is handed the diagram directly through setMatrixDiagram, not
                // through setTarget.
                cmd.setMatrixDiagram((UMatrixDiagram) diag);
                executeCommand(cmd);
            } else if (diag instanceof UModelElementTable) {
                OpenRequirementTableEditorCommand cmd =
                    new OpenRequirementTableEditorCommand();
                cmd
                    .setTable((UModelElementTable) diag);
                executeCommand(cmd);

            } else {
                // A plain diagram always opens with a fresh camera.
                OpenDiagramEditorCommand cmd = new OpenDiagramEditorCommand();
                // The view info is set directly, which skips the hashCode lookup that setTarget
                // would do.
                cmd.setDiagramViewInfo(new DiagramViewInfo(
                        (UDiagram) diag, new CoordinateConverter()));
                executeCommand(cmd);
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }
}
