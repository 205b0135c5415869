/*
 * Turns the right-angle constraint of relation lines on or off inside one transaction. Targets are
 * set in the field or taken from the current selection. Lines that are not binary relations are
 * skipped, and so are messages and ER subtype relationships. When setArgument or
 * setConstraintValue supplied a value, lines already at that value are skipped and the rest are
 * set to it; otherwise each line is toggled. Switching on goes through RightAngleUtil, while
 * switching off also drops the line's stored path points.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RightAngleUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 関係線のRightAngle拘束を変更するクラスです。
 *
 */
public class SetRightAngleConstraintCommand extends BaseCommand {

    /** 設定対象の図要素 */
    protected IUPresentation[] targetPresentations = null;

    /** RightAngle拘束の設定値 */
    protected boolean constraintValue = true;

    /** 設定値が指定されたかを示す */
    protected boolean valueSpecified = false;

    /**
     * RightAngle拘束の設定値を指定します。<br>
     *
     * @param value RightAngle拘束の設定値
     */
    public void setConstraintValue(boolean value) {
        constraintValue = value;
        // Once set, valueSpecified stays true for this instance, because nothing here resets it.
        valueSpecified = true;
    }

    /**
     * コントローラの実行時に必要となる外部からのパラメタを判定します。
     *
     * @param value 外部パラメタ
     */
    @Override
    public void setArgument(String value) {

        // The check ignores case, so "TRUE" and "False" both work; null or any other text leaves
        // the command in toggle mode or keeps an earlier value.
        if (value != null && value.equalsIgnoreCase("true")) {
            setConstraintValue(true);
        }
        if (value != null && value.equalsIgnoreCase("false")) {
            setConstraintValue(false);
        }
    }

    /**
     * RightAngle拘束の変更を行います。<br>
     * 各図要素におけるルーチンは <br>
     * <ol>
     * <li>現在の値を取得する</li>
     * <li>値をそのまま設定するか否かを識別し、適用しても良い場合は現在の値と反転した値を設定する</li>
     * </ol>
     * 拘束を解除する場合は関係線のパスをクリアします。
     *
     */
    @Override
    public void execute() {

        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            if (targetPresentations == null) {
                // 対象となる図要素が存在しない場合は選択状態から
                // 対象を取得
                DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
                if (view != null) {
                    // The selection is stored in the field, so running the same instance again
                    // reuses it instead of rereading the selection.
                    targetPresentations = view.getSelectedPresentations();
                }
            }

            // No view, no selection or an empty array ends the command before a transaction
            // starts.
            if (targetPresentations == null) {
                return;
            }
            if (targetPresentations.length == 0) {
                return;
            }

            try {

                // トランザクションを開始する。
                doc.beginTransaction();

                for (int i = 0; i < targetPresentations.length; i++) {

                    // 対象外の場合は処理を中止
                    if (!(targetPresentations[i] instanceof IBinaryRelationPresentation)
                            || ((targetPresentations[i] instanceof IMessagePresentation))
                            || ((targetPresentations[i] instanceof IERSubtypeRelationshipPresentation))) {
                        continue;
                    }

                    IBinaryRelationPresentation relation = (IBinaryRelationPresentation) targetPresentations[i];
                    boolean isConstraint = relation.isRightAngleConstraint();

                    // 対象の拘束を切り替える
                    if (valueSpecified) {
                        // 値が指定されている場合
                        // その値で対象の拘束を切り替える
                        if (isConstraint == constraintValue) {
                            continue;
                        }

                        // Reaching this line means isConstraint differs from constraintValue, so
                        // !isConstraint equals constraintValue: with the constraint off and true
                        // requested, it is set to true.
                        applyRightAngleConstraint(relation, !isConstraint);
                    } else {
                        // 値が未指定の場合
                        // 現在の値と逆に設定する
                        applyRightAngleConstraint(relation, !isConstraint);
                    }
                }

                // トランザクションをコミットする。
                doc.commitTransaction();

            } catch (BadTransactionException ex) {

                ErrorReporter.showException(ex);

                // 失敗時にはロールバックする。
                doc.abortTransaction();

            } catch (Exception ex) {

                // 失敗時にはロールバックする。
                doc.abortTransaction();
                // Transaction errors are reported and rolled back in the catch above; other errors
                // roll back here and are rethrown so the outer catch reports them.
                throw ex;
            }

        } catch (Exception e) {

            ErrorReporter.showException(e);

        }
    }

    /**
     * 関係線に対して RightAngle拘束を適用します。
     *
     * @param presentation 関係線
     * @param value     設定値
     */
    private void applyRightAngleConstraint(
            IBinaryRelationPresentation presentation, boolean value) {

        // true delegates to RightAngleUtil.setConstraint, while false clears the flag directly.
        if (value) {

            // 拘束を設定する。
            RightAngleUtil.setConstraint(presentation);

        } else {

            // The points are read before the flag changes; a non-empty path is replaced by an
            // empty array, and an empty one is left as it is.
            Pnt2d[] points = presentation.getPoints();

            presentation.setRightAngleConstraint(value);

            // パスが存在する場合は
            if (points.length > 0) {
                // パスをクリアする。
                points = new Pnt2d[0];
                presentation.setPoints(points);
            }
        }
    }
}
