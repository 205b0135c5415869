/*
 * Fills SetVisibleCommand's hooks for constraint visibility: every presentation is a target, and
 * the state is read from and written to IJomtPresentation's constraint-visibility flag. Other
 * presentations read as hidden and are left unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 制約の表示/非表示コマンド
 *
 */
public class SetConstraintVisibleCommand extends SetVisibleCommand {

    /**
     * 引数のプレゼンテーションが対象かどうかを返します。常に対象とします。<br>
     * <br>
     *
     * @param element
     *            プレゼンテーション
     * @return テスト結果
     */
    @Override
    protected boolean isTarget(IUPresentation element) {
        return true;
    }

    /**
     * 引数のプレゼンテーションの表示/非表示状態を返します。<br>
     * <br>
     *
     * @param element
     *            プレゼンテーション
     * @return 表示/非表示状態
     */
    @Override
    protected boolean getVisibility(IUPresentation element) {
        // Presentations that are not IJomtPresentation always report false.
        if (element instanceof IJomtPresentation) {
            return ((IJomtPresentation) element).getConstraintVisibility();
        }
        return false;
    }

    /**
     * 引数のプレゼンテーションの表示状態を設定します。<br>
     * <br>
     *
     * @param element
     *            プレゼンテーション
     * @param visible
     *            表示状態
     */
    @Override
    protected void applyVisibility(IUPresentation element, boolean visible) {
        if (element instanceof IJomtPresentation) {
            ((IJomtPresentation) element).setConstraintVisibility(visible);
        }
    }
}
