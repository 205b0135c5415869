/*
 * Opens editors for the diagrams selected in the project tree. Each selected UDiagram or
 * DiagramViewInfo is sent, by the class of its diagram, to the matrix editor command, the
 * requirement table editor command or OpenDiagramEditorCommand, and each is run through
 * executeCommand. Any exception ends the loop, leaving later selections unopened, and is shown
 * through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;

/**
 * プロジェクトツリーからのエディタオープン処理に関するクラス。
 * 
 */
public class OpenDiagramEditorFromPrjCommand extends BaseCommand {

    /**
     * プロジェクトツリーで選択された図のエディタを開く。
     */
    @Override
    public void execute() {
        try {
            // A null selection opens nothing. An empty list just skips the loop.
            List sels = SelectionManager.getInstance().getSelectedObjects();
            if (sels == null) {
                return;
            }
            for (int i = 0; i < sels.size(); i++) {
                Object selObj = sels.get(i);
                // Null entries are skipped, and the rest are still opened.
                if (!(selObj != null)) {
                    continue;
                }
                // A diagram selected in the tree opens as its view info does, so that matrices
                // and tables get their own editors.
                if (selObj instanceof UDiagram) {
                    selObj = new DiagramViewInfo((UDiagram) selObj, new CoordinateConverter());
                }
                if (selObj instanceof DiagramViewInfo) {
                    DiagramViewInfo viewInfo = (DiagramViewInfo) selObj;
                    UDiagram diag = viewInfo.getDiagram();
                    // Matrix and table commands receive the diagram through setTarget. The plain
                    // editor receives the view info itself, so a camera it carries is kept.
                    if (diag instanceof UMatrixDiagram) {
                        OpenMatrixEditorCommand cmd =
                            new OpenMatrixEditorCommand();
                        cmd.setTarget(diag);
                        executeCommand(cmd);
                    } else if (diag instanceof UModelElementTable) {
                        OpenRequirementTableEditorCommand cmd =
                            new OpenRequirementTableEditorCommand();
                        cmd.setTarget(diag);
                        executeCommand(cmd);
                    } else {
                        OpenDiagramEditorCommand cmd =
                            new OpenDiagramEditorCommand();
                        cmd.setDiagramViewInfo((DiagramViewInfo) selObj);
                        executeCommand(cmd);
                    }
                } else {
                    // An entry that is neither a DiagramViewInfo nor a UDiagram is skipped, and
                    // later selections are still opened.
                    continue;
                }
                
            }
        } catch (Exception e) {
            // The user sees the error, and no later selection in the list is opened.
            ErrorReporter.showException(e);
        }
    }
}
