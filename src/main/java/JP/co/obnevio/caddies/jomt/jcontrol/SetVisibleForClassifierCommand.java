/*
 * Narrows the generic visibility toggle to classifier presentations. isTarget filters them, the
 * get and apply hooks cast and delegate to the subclass's isVisible and setVisible, and postApply
 * runs the subclass's refresh.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 選択したクラスの図要素ごとに、表示の設定 (可視範囲ごとのフィルタなど) を切り替えるコマンドの基底クラスです。
 * 引数 "true"/"false" で設定を明示でき、無ければ図要素ごとに反転します。クラス以外の図要素は対象外です。
 */
public abstract class SetVisibleForClassifierCommand extends SetVisibleCommand {

    @Override
    protected boolean isTarget(IUPresentation presentation) {
        return presentation instanceof IClassifierPresentation;
    }

    @Override
    protected boolean getVisibility(IUPresentation presentation) {
        // The cast relies on isTarget having accepted only classifier presentations.
        return isVisible((IClassifierPresentation) presentation);
    }

    @Override
    protected void applyVisibility(IUPresentation presentation, boolean visible) {
        // The same cast applies here. The visible value comes from the base class, either explicit
        // or inverted for each presentation.
        setVisible((IClassifierPresentation) presentation, visible);
    }

    /**
     * 変更の後、コミットの前に図を更新します。
     */
    @Override
    protected void postApply() {
        refresh();
    }

    /**
     * @param presentation クラスの図要素
     * @return 設定されていれば true
     */
    protected abstract boolean isVisible(IClassifierPresentation presentation);

    /**
     * @param presentation クラスの図要素
     * @param visible 設定するなら true、解除するなら false
     */
    protected abstract void setVisible(IClassifierPresentation presentation, boolean visible);

    /**
     * 図を更新します。
     */
    protected abstract void refresh();
}
