/*
 * Opens editors for the diagrams selected in the main frame's tab panel, skipping any not
 * contained in the current project's entity store. Matrix and requirement table diagrams,
 * recognized by their diagramType string, get their own commands. All others share one
 * OpenDiagramEditorCommand, which is given fresh view info on each pass of the loop. Any exception
 * stops the remaining selections and is shown through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Iterator;
import java.util.List;

import javax.swing.undo.StateEditable;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;

/**
 * タブで選択された図のエディタを開く処理に関するクラス。
 * 
 */
public class OpenDiagramEditorFromTabCommand extends BaseCommand {
    /** EntityStore */
    private EntityStore entityStore = null;

    /**
     * タブで選択された図のエディタを開く処理を実装する。
     */
    @Override
    public void execute() {
        try {
            List list = AppContext.applicationContext.getMainFrame().getDiagramTabPanel().getSelectedDiagrams();
            if (list == null) {
                return;
            }
            // The store is fetched again on each execute, so the contains test always runs against
            // the project that is current at that moment.
            entityStore =
                AppContext.projectManager.getCurrentProject().doc;
            OpenDiagramEditorCommand cmd = new OpenDiagramEditorCommand();
            for (Iterator iter = list.iterator(); iter.hasNext();) {

                Object obj = iter.next();
                // Each entry is cast to StateEditable and then to UDiagram. An entry that is not
                // of these types throws ClassCastException, which ends the loop in the catch
                // below.
                if (!entityStore.contains((StateEditable) obj)) {
                    continue;
                }
                UDiagram diag = (UDiagram) obj;
                DiagramViewInfo info = new DiagramViewInfo(
                        diag, new CoordinateConverter());
                // The view info is set before the type check, so even matrix and table passes
                // overwrite the shared command's info. The next plain diagram replaces it.
                cmd.setDiagramViewInfo(info);
                // The literal is on the left, so a null diagram type falls through to the plain
                // editor branch.
                if ("Matrix".equals(diag.getDiagramType())) {
                    OpenMatrixEditorCommand matrixCmd =
                        new OpenMatrixEditorCommand();
                    matrixCmd.setMatrixDiagram((UMatrixDiagram) diag);
                    executeCommand(matrixCmd);

                } else if ("Requirement Table".equals(diag
                        .getDiagramType())) {
                    OpenRequirementTableEditorCommand tabCmd =
                        new OpenRequirementTableEditorCommand();
                    tabCmd.setTable(
                        (UModelElementTable) diag);
                    executeCommand(tabCmd);
                } else {
                    executeCommand(cmd);
                }
            }
        } catch (Exception e) {
            // The exception is shown to the user, and selections after the failing one are not
            // opened.
            ErrorReporter.showException(e);
        }
    }
}
