/*
 * Imports the mind map diagram of a template project into the current project, creating a new
 * project first when none is open. execute opens the template through the inherited import
 * machinery and checks that it holds a diagram of diagramType. It then snapshots the project's
 * existing diagrams, prepares the template with TemplateUtil helpers, and lets
 * ImportModelByUUIDCommand.execute do the import. The diagram that appears afterwards is found by
 * comparing the snapshot with a fresh collection, moved under a selected package if there is one,
 * and opened in an editor. cleanUp runs whatever the outcome.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jutil.TemplateUtil;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Mind Mapテンプレートをインポートするコマンド。
 *
 */
public class ImportTemplateCommand extends ImportModelByUUIDCommand {

    /**
     * Used both to find the diagram in the template and to collect the project's diagrams before
     * and after the import.
     */
    protected String diagramType = "MindMap";

    /**
     * テンプレートインポートの処理を実行します。</br>
     */
    @Override
    public void execute() {
        try {
            Project project = AppContext.projectManager.getCurrentProject();
            if (project == null) {
                CreateNewPrjCommand command = new CreateNewPrjCommand();
                executeCommand(command);
                project = AppContext.projectManager.getCurrentProject();
            }

            addEvent("ModelUpdate");

            // The destination is captured before the import. A selected package stays the
            // destination, any other selection switches to the project model, and no selection
            // leaves target null, so the new diagram is not moved.
            UModelElement target = SelectionManager.getInstance().getSelectedElement();
            if (target != null && !(target instanceof UPackage)) {
                // パッケージ以外が選択されている場合はプロジェクトのモデル配下へインポート
                target = ModelUtil.getModel(project.doc.getRoot());
            }

            // テンプレートの取得
            importRoot = openImportFile();
            if (importRoot == null) {
                return;
            }
            // インポート先情報(プロジェクト情報)の取得
            UModel projectModel = ModelUtil.getModel(project.doc.getRoot());
            // This snapshot is taken before super.execute, because findNewDiagram treats any key
            // missing from it as the imported diagram.
            Map totalMap = TemplateUtil.collectDiagrams(projectModel, diagramType);
            UModel friendModel = ModelUtil.getModel(importRoot);
            //　テンプレートに"Mind Map"が存在するか判定
            UDiagram diagram = TemplateUtil.findDiagram(importRoot, diagramType);

            // A missing diagram and one of another type both end the command with a warning before
            // the template is merged.
            if (diagram == null || !diagram.getDiagramType().equals(diagramType)) {
                ErrorReporter.showWarning("app", "not_contain_mindmap_in_template.message");
                return;
            }
            // プロジェクトとテンプレートの統合処理開始
            AppContext.setCurrentDirectory(importFile.getParent());

            //テンプレートの選択のPathを保持
            String templatePath = importFile.getAbsolutePath();
            AppContext.projectManager.setTemplatePath(templatePath);

            // Within the template's own store, the diagram is first moved under the template model
            // when TemplateUtil requires it. Its name is then adjusted against the project's
            // existing diagrams before the merge.
            if (TemplateUtil.needsParentChange(friendModel, diagram)) {
                moveDiagramToElement(importRoot, importStore, friendModel, diagram);
            }
            TemplateUtil.adjustDiagramName(diagram, totalMap);
            TemplateUtil.mergeTemplate(project, importProject, importStore, friendModel, diagram);
            TemplateUtil.prepareImport(importRoot);
            super.execute();

            UDiagram newDiagram = findNewDiagram(
                totalMap,
                TemplateUtil.collectDiagrams(projectModel, diagramType)
            );
            if (target != null) {
                moveDiagramToElement(project.doc.getRoot(), project.doc, target, newDiagram);
            }

            OpenDiagramEditorCommand c = new OpenDiagramEditorCommand();
            c.setTarget(newDiagram);
            executeCommand(c);
        } catch (CancelException e) {
            // ファイル選択が取り消された
            setStatus(CANCELED);
        } catch (Exception e) {
            // Any other failure is reported, and the finally block still calls cleanUp.
            ErrorReporter.showException(e);
        } finally {
            cleanUp();
        }
    }

    /**
     * Returns the diagram of the first key in newModel that oldModel lacks, in newModel's key
     * order. If several were added, that order decides which one is returned; null means none was
     * found.
     */
    private UDiagram findNewDiagram(
        Map oldModel,
        Map newModel) {
        for (Object o : newModel.keySet()) {
            Object oldObject = oldModel.get(o);
            if(oldObject == null){
                return (UDiagram)newModel.get(o);
            }
        }
        return null;
    }

    private void moveDiagramToElement(EntityRoot root, JomtEntityStore store, UModelElement target , UDiagram source){
        // Iterates over a copy of the root's entities so that reparenting by ChangeParentCommand
        // does not affect the loop. Each entity equal to source is moved under target.
        Iterator i = new ArrayList(root.getEntities()).iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            if (obj instanceof UElement && obj instanceof UDiagram) {
                if (obj.equals(source)) {
                    UDiagram lowDiagram = (UDiagram)obj;
                    UModelElement[] elements = new UModelElement[1];
                    elements[0] = lowDiagram;
                    // SimpleUmlUtil is pointed at the given store first, because this method works
                    // on both the template store and the project store.
                    SimpleUmlUtil.setEntityStore(store);
                    ChangeParentCommand changeParentCommand = new ChangeParentCommand();
                    changeParentCommand.setEntityStore(store);
                    changeParentCommand.setParent(target);
                    changeParentCommand.setElements(elements);
                    executeCommand(changeParentCommand);
                }
            }
        }
    }
}
