/*
 * Scrolls the diagram canvas while the mouse is dragged near the edge of the visible area. dragged
 * is called for each drag event, and the distance is left to CanvasScroller. Two switches gate it:
 * active is a lasting setting, while stopped lasts only for the current drag, set by stop and
 * cleared by pressed at the next button press.
 */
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

    /**
     * Starts enabled; stays as set until setActive changes it, unlike stopped.
     */
    private boolean active = true;

    /** 今のドラッグの自動スクロールを止めたなら true。次にボタンが押されるまで止めたままです。 */
    private boolean stopped;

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
        // Does nothing while inactive, after stop in the current drag, or when the view has no
        // editor.
        if (!active || stopped || view.getEditor() == null) {
            return;
        }
        Rectangle visible = view.getEditor().getVisibleRect();
        // The mouse position is made relative to the visible rectangle: with the visible area
        // starting at x = 200, a mouse at x = 210 is passed as 10.
        new CanvasScroller(view).scrollCanvasAtEdges(e.getX() - visible.x, e.getY() - visible.y,
                true, true, true, true);
    }

    /**
     * 今のドラッグの自動スクロールを止めます。次にボタンが押される ({@link #pressed()}) までスクロールしません。
     */
    public void stop() {
        // Only blocks scrolling; nothing already scrolled is undone.
        stopped = true;
    }

    /**
     * ボタンが押されて新しいドラッグが始まったことを知らせます。止めていた自動スクロールを戻します。
     */
    public void pressed() {
        // Clears only the per-drag stop; an inactive scroller stays inactive.
        stopped = false;
    }
}
