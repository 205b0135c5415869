package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;

import java.awt.geom.Rectangle2D;

/**
 * 図の要素に付くアイコンのボタン。持ち主の要素の子として置かれ、押されると自分のアクションを実行します。
 * 持ち主にマウスが近づいたときだけ表示されます (アイコンボタンモードが表示と非表示を切り替えます)。
 */
public class ButtonElement extends DiagramElement {

    /** 押されたときに実行するアクション。 */
    private final ActionAdapter action;

    /** ボタンの範囲 (モデル座標)。 */
    private final Rectangle2D bounds;

    /** アクションを実行するのに要るクリックの回数。 */
    private final int clickCount;

    /** 二つの働きを持つボタンの動き方 (0: 押すとメニューも出す、1: 離したときに実行して入力を渡す)。負なら一つの働き。 */
    private final int actionMode;

    /**
     * @param action 押されたときに実行するアクション
     * @param bounds ボタンの範囲 (モデル座標)
     * @param clickCount アクションを実行するのに要るクリックの回数
     * @param actionMode 二つの働きを持つボタンの動き方 (0 か 1)。一つの働きなら負の値
     */
    public ButtonElement(ActionAdapter action, Rectangle2D bounds, int clickCount, int actionMode) {
        this.action = action;
        this.bounds = bounds;
        this.clickCount = clickCount;
        this.actionMode = actionMode;
        setShown(false);
    }

    /**
     * @return 押されたときに実行するアクション
     */
    public ActionAdapter getAction() {
        return action;
    }

    @Override
    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * @return アクションを実行するのに要るクリックの回数
     */
    public int getClickCount() {
        return clickCount;
    }

    /**
     * @return 二つの働き (押す、離す) を持つなら true
     */
    public boolean hasDualAction() {
        return actionMode >= 0;
    }

    /**
     * @return 二つの働きを持つボタンの動き方
     */
    public int getActionMode() {
        return actionMode;
    }

    /**
     * @param x モデルの x 座標
     * @param y モデルの y 座標
     * @return ボタンの中心から点までの距離
     */
    public double distanceTo(double x, double y) {
        return Math.hypot(x - bounds.getCenterX(), y - bounds.getCenterY());
    }
}
