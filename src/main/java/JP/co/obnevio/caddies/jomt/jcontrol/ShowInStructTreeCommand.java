/*
 * Selects an element in the project view's structure tree. getTargetObject finds it by the id held
 * in argument, and execute swaps a presentation for its model before asking the tree to select it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.TreeView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 要素をプロジェクトビューの構造ツリーで選択して見せるコマンド。<br>
 * 対象は "ShowInStructTree%id" の id の要素です。図要素ならそのモデル要素を選びます。
 * サブクラスは {@link #getTargetObject()} で対象を決めます。
 */
public class ShowInStructTreeCommand extends BaseCommand {

    /**
     * ツリーで選ぶ要素を返します。基底では引数の id の要素です。
     *
     * @return 要素。無ければ null
     */
    protected Object getTargetObject() {
        Project project = AppContext.projectManager.getCurrentProject();
        // A missing argument, project or doc gives null, and execute then returns without setting
        // any status.
        if (argument == null || project == null || project.doc == null) {
            return null;
        }
        return ModelUtil.findElementById(project.doc.getRoot(), argument);
    }

    @Override
    public void execute() {
        if (AppContext.applicationContext == null) {
            return;
        }
        TreeView tree = AppContext.applicationContext.getTreeView();
        Object target = getTargetObject();
        if (tree == null || target == null) {
            return;
        }
        // A presentation without a model is selected as itself.
        if (target instanceof IUPresentation && ((IUPresentation) target).getModel() != null) {
            target = ((IUPresentation) target).getModel();
        }
        // Status becomes FAILED only when the tree cannot select the object; a missing tree or
        // target just returns.
        if (!tree.selectObject(target)) {
            setStatus(FAILED);
        }
    }
}
