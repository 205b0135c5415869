/*
 * Shows or hides the qualifier type of the selected qualifier boxes on associations, inside one
 * transaction. Each selected item is treated as a PresentationHolder whose presentation is a
 * qualifier box. The box's composite parent, an association presentation, stores the visibility
 * per association end, and that end is the holder's element. With explicit set, items already at
 * the requested value are skipped; otherwise each item is toggled. The base class's
 * per-presentation hooks are neutralized: getVisibility returns false and applyVisibility does
 * nothing, while the change goes through the association.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;

/**
 * 修飾子表記を変更するクラスです。
 *
 */
public class SetQualifierVisibleCommand extends SetVisibleCommand {

    /**
     * コントローラの対象かを調べます。
     *
     * @param presentation 図要素
     * @return 判定結果
     */
    @Override
    protected boolean isTarget(IUPresentation presentation) {

        // Only qualifier boxes count as targets of this command.
        if (presentation instanceof IQualifierBoxPresentation) {
            return true;
        }
        return false;
    }

    /**
     * 選択中の修飾子の表記内容を変更します。
     */
    @Override
    public void execute() {

        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {

            Object[] targets = null;
            // 図要素配列がセットされていない場合はカレントビューから選択要素を取得
            if (presentations == null) {

                DiagramView currentView = AppContext.applicationContext.getCurrentDiagramView();
                if (currentView != null) {
                    targets = currentView.getSelection();
                }
            }
            // The selection is read only when presentations is null; with no view or an empty
            // selection, execute returns before any transaction starts.
            if (targets == null || targets.length == 0) {
                return;
            }

            try {

                // トランザクションを開始する。
                doc.beginTransaction();

                // 対象の図要素群に対しループ。
                for (int i = 0; i < targets.length; i++) {

                    // An item that is not a PresentationHolder wrapping a qualifier box fails the
                    // casts in the helpers; the inner catch then aborts and rethrows, and the
                    // outer catch reports it.
                    boolean isVisible = isQualifierTypeVisible(targets[i]);

                    // 対象の修飾子表示状態を切り替える
                    if (explicit) {

                        // 表記内容が一致する場合は処理を中止
                        if (isVisible == visible) {
                            continue;
                        }

                        // 表記内容をプロパティ通りに変更する。
                        setQualifierVisible(targets[i], visible);

                    } else {

                        // 現在の表記内容と逆に設定する
                        setQualifierVisible(targets[i], !isVisible);
                    }
                }

                // トランザクションをコミットする。
                doc.commitTransaction();

            } catch (BadTransactionException ex) {

                // A transaction error is reported and rolled back here and does not reach the
                // outer catch.
                ErrorReporter.showException(ex);

                // 失敗時にはロールバックする。
                doc.abortTransaction();

            } catch (Exception ex) {

                // 失敗時にはロールバックする。
                doc.abortTransaction();
                // Other errors roll back and are then rethrown for the outer catch to report, so
                // each error is shown once.
                throw ex;
            }

        } catch (Exception e) {

            ErrorReporter.showException(e);

        }
    }

    /**
     * 修飾子表記の現在値を取得します。
     *
     * @param obj 値を変更するデータ
     * @return 修飾子表記
     */
    private boolean isQualifierTypeVisible(Object obj) {

        // The holder pairs a qualifier box presentation with its association end; the visibility
        // is read from the box's composite parent for that end.
        JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder vmx = (JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder) obj;
        IQualifierBoxPresentation qualifier =
                (IQualifierBoxPresentation)
                vmx.getPresentation();

        IAssociationPresentation assocPresentation =
                (IAssociationPresentation) qualifier.getCompositeParent();

        // 現在の表記内容を取得。
        return assocPresentation.getQualifierTypeVisibility(
                (UAssociationEnd) vmx.getElement());
    }

    /**
     * 表記内容をプロパティ値とします。
     *
     * @param data 表記内容を変更するデータ
     * @return プロパティ値の示す表記内容
     */
    @Override
    protected boolean getVisibility(IUPresentation data) {

        // Constant false; the real state is read by isQualifierTypeVisible.
        return false;
    }

    /**
     * 修飾子の表記内容を変更します。
     *
     * @param obj      図要素
     * @param visible 表記内容を示す値
     */
    protected void setQualifierVisible(Object obj, boolean visible) {

        JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder vmx = (JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder) obj;
        IQualifierBoxPresentation qualifier =
                (IQualifierBoxPresentation)
                vmx.getPresentation();

        IAssociationPresentation assocPresentation =
                (IAssociationPresentation) qualifier.getCompositeParent();

        // Uses the same navigation as isQualifierTypeVisible: holder, qualifier box, composite
        // parent association, then the end taken from the holder's element.
        assocPresentation.setQualifierTypeVisibility(
                visible, (UAssociationEnd) vmx.getElement());
    }

    /**
     * 表記内容を即座に反映します。<br>
     * 修飾子表記ではこのルーチンが通らないようにapplyVisibilityのオーバーライドをします。
     *
     * @param data 表記内容を変更するデータ
     * @param visible   表記内容を示す値
     */
    @Override
    protected void applyVisibility(IUPresentation data, boolean visible) {
        // Do nothing
    }
}
