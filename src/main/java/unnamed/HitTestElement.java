package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 範囲の中に別の働きの区画を持つボタン。押された点の区画のアクションを、区画の外なら主のアクションを使います。
 */
public class HitTestElement extends ButtonElement {

    /** 区画 (Rectangle2D、モデル座標) ごとのアクション。 */
    private final Map areas;

    /**
     * @param action 主のアクション
     * @param bounds ボタンの範囲 (モデル座標)
     * @param clickCount アクションを実行するのに要るクリックの回数
     * @param actionMode 二つの働きを持つボタンの動き方 (0 か 1)。一つの働きなら負の値
     * @param areas 区画 (Rectangle2D) からそのアクション (ActionAdapter) への表
     */
    public HitTestElement(ActionAdapter action, Rectangle2D bounds, int clickCount, int actionMode, Map areas) {
        super(action, bounds, clickCount, actionMode);
        this.areas = new LinkedHashMap(areas);
    }

    /**
     * @param point 点 (モデル座標)
     * @return 点を含む最初の区画のアクション。どの区画にも入らなければ主のアクション
     */
    public ActionAdapter getActionAt(Pnt2d point) {
        for (Iterator it = areas.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((Rectangle2D) entry.getKey()).contains(point.x, point.y)) {
                return (ActionAdapter) entry.getValue();
            }
        }
        return getAction();
    }
}
