/*
 * Links two presentations of one model element with a dependency whose client and supplier are
 * both that element. canExecute admits only a source and target whose models are the same non-null
 * element. execute runs in the caller's open transaction when there is one, and can hide the
 * dependency's presentation. It then hands over to the base command, which calls
 * createModelElement.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

/**
 * 同じモデル要素の二つの図要素 (パートナー) を結ぶ、隠蔽された依存関係を作るコマンド。
 * 依存関係のクライアントとサプライヤはどちらも始点の図要素のモデル要素になる
 * ({@link SimpleDependency#isHideDependency})。
 * 呼び出し元のトランザクションが開いていれば、その中で作る。
 */
public class CreateHiddenDependencyCommand extends CreateRelationCommand {

    /**
     * Defaults to false, which leaves the given presentation's visibility as it is.
     */
    private boolean hidden = false;

    /**
     * 作った後に図を更新するか。
     */
    public void setRefreshView(boolean refreshView) {
        setUpdateView(refreshView);
    }

    /**
     * 依存関係の図要素。
     */
    public void setDependency(IDependencyPresentation dependency) {
        setPresentation(dependency);
    }

    /**
     * 元の図要素。
     */
    public void setSource(IClassifierPresentation source) {
        setSourcePresentation(source);
    }

    /**
     * パートナーの図要素。
     */
    public void setTarget(IClassifierPresentation target) {
        setTargetPresentation(target);
    }

    /**
     * true なら依存関係の図要素を描かない (見えなくする)。false なら渡された図要素の表示のまま。
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    protected boolean canExecute() {
        // Both presentations must exist and share one non-null model. This is why
        // createModelElement can use the source's model for both ends.
        return sourcePresentation != null && targetPresentation != null
                && sourcePresentation.getModel() != null
                && sourcePresentation.getModel() == targetPresentation.getModel();
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentStore();
        // Turning transactions off keeps the base command from starting its own transaction inside
        // one that is already open.
        if (store != null && store.isInTransaction()) {
            setTransactional(false);
        }
        // Visibility is changed before super.execute, so it is already off when the base command
        // adds the presentation.
        if (hidden && presentation != null) {
            presentation.setVisibility(false);
        }
        super.execute();
    }

    @Override
    protected UModelElement createModelElement(EntityStore store) {
        UModelElement model = sourcePresentation.getModel();
        return new SimpleDependency(store).createDependency(model, model);
    }
}
