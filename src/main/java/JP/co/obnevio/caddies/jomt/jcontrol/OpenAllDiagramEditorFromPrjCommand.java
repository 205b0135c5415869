/*
 * Opens an editor for each diagram under the package selected in the project view. execute gets
 * the package's diagrams with true passed to getDiagrams, sorts them with DiagramListSorter, and
 * routes each by type. Matrix diagrams, model element tables and all other diagrams each get their
 * own open command, run through executeCommand. Unless the preference allows several editors per
 * diagram, a diagram already shown by an open editor is skipped. Any exception is shown to the
 * user.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.DiagramListSorter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OpenAllDiagramEditorFromPrjCommand extends BaseCommand {

    /**
     * Stays empty unless several editors per diagram are disallowed, in which case execute fills
     * it with the open editors. isDiagramOpened reads only this list.
     */
    private List openedDiagramViews = new ArrayList();

    private UPackage getSelectedPackage() {
        Object[] selected = AppContext.applicationContext.getProjectView().getSelectedObjects();
        // Only the first selected object counts. An empty selection, a non-holder or a non-package
        // element all give null, and execute then does nothing.
        if (selected == null || selected.length == 0) {
            return null;
        }
        if (selected[0] instanceof PresentationHolder) {
            UElement elem = ((PresentationHolder) selected[0]).getElement();
            if (elem instanceof UPackage) {
                return (UPackage) elem;
            }
        }
        return null;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        try {
            UPackage model = getSelectedPackage();
            if (model == null) {
                return;
            }

            // Points SimpleUmlUtil at the current project's entity store before any SimpleUML
            // wrapper is requested.
            SimpleUmlUtil.setEntityStore(AppContext.projectManager.getCurrentProject().doc);
            List diagrams = SimpleUmlUtil.getSimpleUml(model)
                    .getDiagrams(true);
            diagrams = DiagramListSorter.getInstance().sort(diagrams);

            // オプション「１つの図につき複数の図エディタを許可する」
            boolean bKey = AppContext.preferences.getBoolean("basic.allow_multi_editor");
            // With the preference on, the open-editor list is never loaded and every diagram
            // opens, even one that already has an editor.
            if (!bKey) {
                // 既にオープンされている図エディタの取得
                openedDiagramViews = AppContext.applicationContext.getOpenEditors();
            }

            for (Iterator i = diagrams.iterator(); i.hasNext();) {
                UDiagram diagram = (UDiagram) i.next();
                // Matrix diagrams and model element tables are tested before the general case, and
                // each open method casts to its own type.
                if (diagram instanceof UMatrixDiagram) {
                    if (bKey || !isDiagramOpened(diagram)) {
                        openMatrixEditor(diagram);
                    }
                } else if (
                        diagram instanceof UModelElementTable) {
                    if (bKey || !isDiagramOpened(diagram)) {
                        openRequirementTableEditor(diagram);
                    }
                } else {
                    if (bKey || !isDiagramOpened(diagram)) {
                        openDiagramEditor(diagram);
                    }
                }

            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    private void openDiagramEditor(UDiagram diagram) {
        OpenDiagramEditorCommand command = new OpenDiagramEditorCommand();
        // Each diagram editor gets a new CoordinateConverter of its own.
        command.setDiagramViewInfo(new DiagramViewInfo(diagram,
                new CoordinateConverter()));
        executeCommand(command);
    }

    private void openMatrixEditor(UDiagram diagram) {
        OpenMatrixEditorCommand command = new OpenMatrixEditorCommand();
        command.setMatrixDiagram((UMatrixDiagram) diagram);
        executeCommand(command);
    }

    private void openRequirementTableEditor(UDiagram diagram) {
        OpenRequirementTableEditorCommand command = new OpenRequirementTableEditorCommand();
        command.setTable((UModelElementTable) diagram);
        executeCommand(command);
    }

    /**
     * Compares by identity. Every entry must be a DiagramView for the cast to succeed.
     */
    private boolean isDiagramOpened(UDiagram diagram) {
        for (Iterator i = openedDiagramViews.iterator(); i.hasNext();) {
            DiagramView view = (DiagramView) i.next();
            if (view.getDiagram() == diagram) {
                return true;
            }
        }
        return false;
    }
}
