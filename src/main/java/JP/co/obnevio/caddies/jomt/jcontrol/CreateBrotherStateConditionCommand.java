/*
 * Adds an instance state next to a base instance state on the same lifeline. The base label comes
 * from the caller or from the selection. execute checks that the label sits on a lifeline and
 * models a constraint, sets that lifeline, and runs the inherited creation. createStateCondition
 * is overridden to create the constraint through the parent, then hand it together with the base
 * constraint to insertConstraint for reordering.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

/**
 * 基準のインスタンス状態 (状態条件) の隣にインスタンス状態を追加するコマンドの基底。<br>
 * インスタンス状態は {@link CreateStateConditionCommand} と同じように作ってライフラインの制約の
 * 末尾に加え、サブクラスの {@link #insertConstraint} が基準の隣へ並べ替える。
 */
public abstract class CreateBrotherStateConditionCommand extends CreateStateConditionCommand {

    /**
     * Holds the label, not the constraint; the base constraint is read from the label's model when
     * it is needed.
     */
    private ILabelPresentation baseLabel;

    /**
     * 基準のインスタンス状態のラベルを設定する。設定しなければ今の図で選ばれている、
     * ライフラインに属するラベルを使う。
     */
    public void setBaseStateCondition(ILabelPresentation baseLabel) {
        this.baseLabel = baseLabel;
    }

    @Override
    public void execute() {
        if (baseLabel == null) {
            // A label found here is kept in the field, so it is reused if the same command runs
            // again.
            baseLabel = findSelectedLabel();
        }
        // A base label must exist, belong to a lifeline and have a constraint as its model. If any
        // check fails, the command returns with no change and no status.
        if (baseLabel == null || !(baseLabel.getCompositeParent() instanceof ILifelinePresentation)
                || !(baseLabel.getModel() instanceof UConstraint)) {
            return;
        }
        setLifelinePresentation((ILifelinePresentation) baseLabel.getCompositeParent());
        super.execute();
    }

    @Override
    protected UConstraint createStateCondition(EntityStore store, UClassifierRole role) {
        UConstraint created = super.createStateCondition(store, role);
        // The role is recorded as changed in the store before insertConstraint reorders its
        // constraints.
        EntityStore.recordChange(role);
        // This cast holds because execute already required the base label's model to be a
        // UConstraint.
        insertConstraint(role, created, (UConstraint) baseLabel.getModel());
        return created;
    }

    /**
     * 新たに作成されたインスタンス状態を、分類子ロールの制約の中で基準の隣に置く。
     * 呼ばれたとき created は制約の末尾にある。
     *
     * @param classifierRole 分類子ロール
     * @param created 新たに作成されたインスタンス状態
     * @param constraint 基準となるインスタンス状態
     */
    protected abstract void insertConstraint(UClassifierRole classifierRole, UConstraint created,
            UConstraint constraint);

    private ILabelPresentation findSelectedLabel() {
        if (AppContext.applicationContext == null) {
            return null;
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null) {
            return null;
        }
        UPresentation[] selected = view.getSelectedPresentations();
        // Takes the first selected label that belongs to a lifeline, even when other labels are
        // also selected. Whether its model is a constraint is checked only later in execute, so a
        // first match that is not a constraint makes the command do nothing.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] instanceof ILabelPresentation
                    && ((ILabelPresentation) selected[i]).getCompositeParent() instanceof ILifelinePresentation) {
                return (ILabelPresentation) selected[i];
            }
        }
        return null;
    }
}
