/*
 * Builds a new store holding a named root model, then installs it as the current project. The
 * model is created and named in one transaction. On failure, the error is reported, the status is
 * set to FAILED and the current project is left untouched.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

/**
 * 新しいプロジェクトを作り、現在のプロジェクトにするコマンド。
 * 開いていたプロジェクトは呼び出し側 (CreateNewPrjSeqCommand) が先に閉じる。
 * プロジェクトのモデルの名前は指定された名前、無ければ保存前のファイル名 (no_title)。
 */
public class CreateNewPrjCommand extends BaseCommand {

    private String projectName = "";

    private boolean openProjectAfterCreate = false;

    private boolean createSubPackage = false;

    private boolean createDefaultDiagram = false;

    private boolean addDefaultDiagram = false;

    @Override
    public void execute() {
        // Each run builds a fresh store; the current project changes only at the end, after a
        // successful commit.
        JomtEntityStore doc = new JomtEntityStore();
        try {
            doc.beginTransaction();
            UModel root = new SimpleModel(doc).createRootModel();
            doc.addModel(JomtEntityStore.PROJECT_MODEL, root);
            // A null or empty name falls back to the store's file path.
            root.setNameString(projectName == null || projectName.isEmpty() ? doc.getFilePath() : projectName);
            doc.commitTransaction();
        } catch (Exception e) {
            // The abort is guarded because the failure may come from beginTransaction itself or
            // after commitTransaction.
            if (doc.isInTransaction()) {
                doc.abortTransaction();
            }
            ErrorReporter.showException(e);
            setStatus(FAILED);
            return;
        }
        // The store is marked unmodified after the creation transaction, so a new project starts
        // with no unsaved changes.
        doc.setModified(false);
        AppContext.projectManager.setCurrentProject(new Project(doc));
    }

    /**
     * @param name プロジェクトのモデルの名前。空なら no_title
     */
    public void setProjectName(String name) {
        this.projectName = name;
    }

    /**
     * @param b 作った後にプロジェクトを開くなら true
     */
    public void setOpenProjectAfterCreate(boolean b) {
        this.openProjectAfterCreate = b;
    }

    /**
     * @param b サブパッケージを作るなら true
     */
    public void setCreateSubPackage(boolean b) {
        this.createSubPackage = b;
    }

    /**
     * @param b 既定の図を作るなら true
     */
    public void setCreateDefaultDiagram(boolean b) {
        this.createDefaultDiagram = b;
    }

    /**
     * @param b 既定の図を加えるなら true
     */
    public void setAddDefaultDiagram(boolean b) {
        this.addDefaultDiagram = b;
    }
}
