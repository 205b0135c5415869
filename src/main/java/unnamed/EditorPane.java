/*
 * Wraps the diagram canvas in a scroll pane and offers it as the editor tab's view component,
 * forwarding refresh, repaint and selection calls to the canvas. A viewport change listener writes
 * the view position into the canvas context's coordinate converter as the screen offset, so the
 * converter follows every scroll. The width and height reported here are those of the visible
 * viewport, not of the whole canvas, and scrolling is clamped to the canvas bounds.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 図エディタのキャンバスをスクロールできるように包む部品。スクロールするたびに、見えている範囲の位置を
 * 図エディタの座標変換に知らせます (画面座標は見えている範囲の左上からの位置です)。
 */
public class EditorPane implements ComponentFacade, ViewComponent, IconHolder {

    /** 入力を受けるキャンバス。 */
    public JComponent component;

    private final DiagramCanvas canvas;

    private final JScrollPane scrollPane;

    private final AutoScroller autoScroller;

    /**
     * @param canvas 包むキャンバス
     */
    public EditorPane(DiagramCanvas canvas) {
        this.canvas = canvas;
        // The public component field points at the canvas, while getComponent returns the scroll
        // pane. The input target and the component placed in the tab are therefore different
        // objects.
        this.component = canvas;
        this.scrollPane = new JScrollPane(canvas);
        this.autoScroller = new AutoScroller(canvas.getContext());
        scrollPane.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The absolute view position is sent on every viewport change, so the offset
                // cannot drift over many scrolls.
                Point position = scrollPane.getViewport().getViewPosition();
                EditorPane.this.canvas.getContext().getCoordinateConverter().setScreenOffset(position.x, position.y);
            }
        });
    }

    /**
     * @return ドラッグ中にキャンバスの端でスクロールする自動スクロール
     */
    public AutoScroller getAutoScroller() {
        return autoScroller;
    }

    /**
     * @return キャンバスの層 (背景と図の要素の主の層、格子の層)
     */
    public ViewLayers getLayers() {
        return canvas.getLayers();
    }

    /**
     * @return キャンバス
     */
    public DiagramCanvas getCanvas() {
        return canvas;
    }

    /**
     * @return エディタのタブに置く部品 (キャンバスを包むスクロール枠)
     */
    @Override
    public Component getComponent() {
        return scrollPane;
    }

    /**
     * 図エディタのタブは題名だけを出すので、アイコンは持ちません。
     *
     * @return null
     */
    @Override
    public ImageIcon getIcon() {
        return null;
    }

    /**
     * @return キャンバスに描いている要素
     */
    public List getElements() {
        return canvas.getElements();
    }

    /**
     * @return キャンバスに描いている要素のうち選択されているもの (描いている順)
     */
    public List getSelectedElements() {
        List selected = new ArrayList();
        // Only DiagramElement entries with the selected flag set are collected, in the canvas's
        // element order. Other kinds of element are skipped.
        for (Object element : getElements()) {
            if (element instanceof DiagramElement && ((DiagramElement) element).isSelected()) {
                selected.add(element);
            }
        }
        return selected;
    }

    /**
     * 図エディタの選択を外します (キャンバスの要素の選択の印も外れます)。
     */
    public void clearSelection() {
        canvas.getContext().clearSelection();
    }

    /**
     * 要素を作り直して描き直します。
     */
    public void refresh() {
        canvas.refresh();
    }

    /**
     * 要素を作り直し、部品の配置をやり直します。
     */
    public void reset() {
        canvas.refresh();
        // Unlike refresh and update, reset also re-lays out the scroll pane, so a changed canvas
        // size shows up in the scroll bars.
        validateLayout();
    }

    /**
     * キャンバスの大きさに合わせてスクロール枠の配置をやり直します。
     */
    public void validateLayout() {
        // The canvas is marked invalid first and the scroll pane validated after, so the viewport
        // and scroll bars pick up the canvas's new preferred size.
        canvas.revalidate();
        scrollPane.validate();
    }

    /**
     * キャンバスの要素を取り除きます。次の refresh で図から作り直します。
     */
    public void clear() {
        canvas.clear();
    }

    /**
     * 図のプレゼンテーションを読み直して描き直します。
     */
    public void update() {
        canvas.refresh();
    }

    /**
     * 部品の配置をやり直します。
     */
    public void validate() {
        validateLayout();
    }

    /**
     * キャンバスを描き直します。
     */
    public void repaint() {
        canvas.repaint();
    }

    /**
     * @return キャンバスの見えている部分 (画面座標)
     */
    public Rectangle getVisibleRect() {
        return canvas.getVisibleRect();
    }

    /**
     * @return キャンバスの見えている部分の幅 (画面座標)
     */
    public int getWidth() {
        return scrollPane.getViewport().getExtentSize().width;
    }

    /**
     * @return キャンバスの見えている部分の高さ (画面座標)
     */
    public int getHeight() {
        return scrollPane.getViewport().getExtentSize().height;
    }

    public JScrollBar getHorizontalScrollBar() {
        return scrollPane.getHorizontalScrollBar();
    }

    public JScrollBar getVerticalScrollBar() {
        return scrollPane.getVerticalScrollBar();
    }

    /**
     * 見えている部分の左上をキャンバスの点 (画面座標) に合わせます。キャンバスの外には出ません。
     *
     * @param x キャンバスの x 座標
     * @param y キャンバスの y 座標
     */
    public void scrollTo(int x, int y) {
        JViewport viewport = scrollPane.getViewport();
        // The largest left and top positions keep the viewport inside the canvas. For example,
        // canvas width 1000 with extent 300 allows x up to 700, and a canvas narrower than the
        // viewport allows only 0.
        int maxX = Math.max(0, canvas.getWidth() - viewport.getExtentSize().width);
        int maxY = Math.max(0, canvas.getHeight() - viewport.getExtentSize().height);
        // Negative targets clamp to 0 and targets past the maximum clamp to it. The viewport
        // listener then updates the screen offset.
        viewport.setViewPosition(new Point(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY))));
    }

    /**
     * 見えている部分をずらします。
     *
     * @param dx x 方向の量 (画面座標)
     * @param dy y 方向の量 (画面座標)
     */
    public void scrollBy(int dx, int dy) {
        Point position = scrollPane.getViewport().getViewPosition();
        // Relative moves go through scrollTo, so they are clamped the same way.
        scrollTo(position.x + dx, position.y + dy);
    }
}
