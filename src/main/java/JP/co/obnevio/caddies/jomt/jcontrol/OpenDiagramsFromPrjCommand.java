/*
 * Opens an editor for each diagram selected in the project view. execute stores the current
 * project's entity store in a field and passes the selection to openDiagrams, which keeps only
 * elements that store contains. openElement then picks the editor command by diagram kind and runs
 * it through executeCommand. Selected elements that are not diagrams are ignored, and any
 * exception is reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.CoordinateConverter;

/**
 * プロジェクトからダイアグラムを開く場合のコマンドクラス
 * 
 */
public class OpenDiagramsFromPrjCommand extends BaseCommand {

    /** モデルのエンティティストア */
    private EntityStore entityStore = null;

    @Override
    public void execute() {
        try {

            ProjectView pane = AppContext.applicationContext.getProjectView();
            Object[] array = pane.getSelectedObjects();
            // A null selection means nothing to open; an empty array simply runs no iterations.
            if (array == null) {
                return;
            }
            // Must be assigned before openDiagrams, whose containment check reads this field;
            // without a current project this throws and is reported below.
            entityStore = AppContext.projectManager.getCurrentProject().doc;

            openDiagrams(array);

        } catch (Exception e) {
            // アプリケーションエラーダイアログ生成＆表示
            ErrorReporter.showException(e);
        }
    }

    /**
     * オブジェクトの配列からダイアグラムを取得してエディタを開きます.
     * 
     * @param selectedArray オブジェクトの配列
     */
    private void openDiagrams(Object[] selectedArray) {

        // Each selected object is cast to PresentationHolder; any other kind throws, which ends
        // the loop so later selections are not opened.
        for (int i = 0; i < selectedArray.length; i++) {
            // オブジェクトからUElementを取得
            PresentationHolder holder = (PresentationHolder) selectedArray[i];
            UElement umlElement = holder.getElement();

            // Elements not held in the current project's store are skipped.
            if (entityStore.contains(umlElement)) {
                openElement(umlElement);
            }
        }
    }

    /**
     * UElementからダイアグラムを取得してエディタを開きます.
     * 
     * @param umlElement 要素
     */
    protected void openElement(UElement umlElement) {
        // ダイアグラムではない場合
        if (!(umlElement instanceof UDiagram)) {
            return;
        }

        // ダイアグラムを取得
        UDiagram diagram = (UDiagram) umlElement;

        // Matrix diagrams are tested first, then element tables; every other diagram goes to the
        // general diagram editor.
        if (diagram instanceof UMatrixDiagram) {
            // マトリクス図の場合
            openMatrixDiagram(diagram);
        } else if (diagram instanceof UModelElementTable) {
            openTableDiagram(diagram);
        } else {
            openDiagramEditor(diagram);
        }
    }

    private void openMatrixDiagram(UDiagram diagram) {
        UMatrixDiagram matrix = (UMatrixDiagram) diagram;
        OpenMatrixEditorCommand command = new OpenMatrixEditorCommand();
        command.setMatrixDiagram(matrix);
        executeCommand(command);
    }

    private void openTableDiagram(UDiagram diagram) {
        UModelElementTable table = (UModelElementTable) diagram;
        OpenRequirementTableEditorCommand command = new OpenRequirementTableEditorCommand();
        command.setTable(table);
        executeCommand(command);

    }

    private void openDiagramEditor(UDiagram diagram) {
        OpenDiagramEditorCommand command = new OpenDiagramEditorCommand();
        // Each open gets a fresh DiagramViewInfo with its own new CoordinateConverter.
        command.setDiagramViewInfo(new DiagramViewInfo(diagram, new CoordinateConverter()));
        executeCommand(command);
    }
}
