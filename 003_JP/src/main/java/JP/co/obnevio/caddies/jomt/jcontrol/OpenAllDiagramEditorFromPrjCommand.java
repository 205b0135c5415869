/*
 * Opens an editor for every diagram found under the package selected in the main frame's project
 * tree. execute takes the first selected object and, when it wraps a UPackage, points
 * SimpleUmlUtil at the current project's entity store. It then collects that package's diagrams,
 * sorts them with DiagramSorter and hands each one to an open command chosen by its type. When the
 * preference forbids several editors, the open editors are read once before the loop, and any
 * diagram already shown in one of them is skipped.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.DiagramSorter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.DiagramViewSettings;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * プロジェクトツリーからすべてのダイアグラムエディタを開くコマンド
 */
public class OpenAllDiagramEditorFromPrjCommand extends BaseCommand {

    /** 開いているダイアグラムビューのコレクション */
    private List openedDiagrams = new ArrayList();

    /**
     * 選択されているパッケージを返します。
     * 
     * @return 選択されているパッケージ
     */
    private UPackage getSelectedPackage() {
        // Only the first selected object counts and any further selection is ignored; an empty or
        // null selection yields null, so execute does nothing.
        Object[] selected = AppContext.applicationContext.getMainFrame().getSelectedObjects();
        if (selected == null || selected.length == 0) {
            return null;
        }
        UPackage pkg = null;
        // A selection that is not a PresentationHolder, or one wrapping an element that is not a
        // package, also yields null.
        if (selected[0] instanceof PresentationHolder) {
            UElement obj = ((PresentationHolder) selected[0]).getElement();
            if (obj instanceof UPackage) {
                pkg = (UPackage) obj;
            }
        }
        return pkg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        try {
            UPackage pkg = getSelectedPackage();
            if (pkg == null) {
                return;
            }

            // The store is set before the package is wrapped by getSimpleUml, so that call runs
            // against the current project's document.
            SimpleUmlUtil.setEntityStore(AppContext.projectManager.getCurrentProject()
                    .doc);
            List sources = SimpleUmlUtil.getSimpleUml(pkg).getDiagrams(true);
            List list = DiagramSorter.getInstance().sort(sources);

            // すべてのダイアグラムを開く
            boolean isAllowMoreThanOneEditor = AppContext.preferences
                    .getBoolean("basic.allow_multi_editor");
            // When several editors are allowed, the list keeps its old value and is never read,
            // because each check below short-circuits on the preference before calling
            // isAlreadyOpen. The snapshot is taken once, so diagrams opened by this loop are not
            // added to it.
            if (!isAllowMoreThanOneEditor) {
                openedDiagrams = AppContext.applicationContext.getOpenEditors();
            }
            // Editors open in the sorted order. An exception from any open command ends the loop,
            // leaving earlier diagrams open and later ones unopened, and it is shown through
            // ErrorReporter.
            for (Iterator it = list.iterator(); it.hasNext();) {
                UDiagram diagram = (UDiagram) it.next();
                // Matrix diagrams and model element tables go to their own open commands, which
                // take typed setters; every other diagram kind goes through
                // OpenDiagramEditorCommand.
                if (diagram instanceof UMatrixDiagram) {
                    if (isAllowMoreThanOneEditor || !isAlreadyOpen(diagram)) {
                        openMatrixEditor(diagram);
                    }
                } else if (diagram instanceof UModelElementTable) {
                    if (isAllowMoreThanOneEditor || !isAlreadyOpen(diagram)) {
                        openRequirementTableEditor(diagram);
                    }
                } else {
                    if (isAllowMoreThanOneEditor || !isAlreadyOpen(diagram)) {
                        openDiagramEditor(diagram);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * ダイアグラムを開く
     * 
     * @param diagram
     *            開くダイアグラム
     */
    private void openDiagramEditor(UDiagram diagram) {
        OpenDiagramEditorCommand open = new OpenDiagramEditorCommand();
        // Each call builds a new DiagramViewSettings, so no settings object is shared between the
        // editors opened in one run.
        open.setViewInfo(new DiagramViewInfo(diagram, new DiagramViewSettings()));
        executeCommand(open);
    }

    /**
     * マトリクスを開く
     * 
     * @param diagram
     *            開くダイアグラム
     */
    private void openMatrixEditor(UDiagram diagram) {
        OpenMatrixEditorCommand open = new OpenMatrixEditorCommand();
        open.setDiagram((UMatrixDiagram) diagram);
        executeCommand(open);
    }

    /**
     * 要件テーブルを開く
     * 
     * @param diagram
     *            開くダイアグラム
     */
    private void openRequirementTableEditor(UDiagram diagram) {
        OpenRequirementTableEditorCommand open = new OpenRequirementTableEditorCommand();
        open.setTable((UModelElementTable) diagram);
        executeCommand(open);
    }

    /**
     * 既にオープンされているかどうかを取得します。
     * 
     * @param diagram
     *            ダイアグラム
     * @return 既にオープンされている場合は <code>true</code>
     */
    private boolean isAlreadyOpen(UDiagram diagram) {
        // Compares by identity, not equals: a diagram counts as open only if some view holds this
        // very object. Every element of openedDiagrams must be a DiagramView, or the cast throws.
        for (Iterator ite = openedDiagrams.iterator(); ite.hasNext();) {
            DiagramView view = (DiagramView) ite.next();
            if (view.getDiagram() == diagram) {
                return true;
            }
        }
        return false;
    }
}
