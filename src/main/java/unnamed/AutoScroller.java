package unnamed;

import JP.co.obnevio.caddies.jomt.jview.CanvasScroller;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * 図エディタの自動スクロール。有効な間、ドラッグしているマウスが見えている範囲の端の近くに来ると、
 * その方向へキャンバスをスクロールします (どれだけ動かすかは CanvasScroller が決めます)。
 */
public class AutoScroller {

    private final DiagramView view;

    private boolean active = true;

    /**
     * @param view スクロールする図エディタ
     */
    public AutoScroller(DiagramView view) {
        this.view = view;
    }

    /**
     * @param active 自動スクロールするなら true
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return 自動スクロールするなら true
     */
    public boolean isActive() {
        return active;
    }

    /**
     * ドラッグしているマウスが端の近くにあればスクロールします。
     *
     * @param e キャンバス上のドラッグのイベント (キャンバスの座標)
     */
    public void dragged(MouseEvent e) {
        if (!active || view.getEditor() == null) {
            return;
        }
        Rectangle visible = view.getEditor().getVisibleRect();
        new CanvasScroller(view).scrollCanvasAtEdges(e.getX() - visible.x, e.getY() - visible.y,
                true, true, true, true);
    }
}
