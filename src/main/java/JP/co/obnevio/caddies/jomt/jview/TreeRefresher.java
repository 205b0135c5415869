package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * モデルが変わったときに、構造ツリーを今のプロジェクトのモデルで作り直します。
 */
public class TreeRefresher {

    private final TreeView treeView;

    /**
     * @param treeView 作り直すツリー
     */
    public TreeRefresher(TreeView treeView) {
        this.treeView = treeView;
    }

    /**
     * 今のプロジェクトのモデルでツリーを作り直します。開いていた節と選択は残します。
     */
    public void refresh() {
        Project project = AppContext.getDefaultProject();
        treeView.rebuild(project != null ? project.doc : null);
    }
}
