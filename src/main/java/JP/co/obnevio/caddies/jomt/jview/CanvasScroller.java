/*
 * Scrolls a DiagramView's canvas so that a mouse position near the editor edge, a given screen
 * point, or the combined bounds of selected rectangular presentations come into view. Each
 * scrolling path measures in screen pixels against the editor's width and height, turns the
 * overshoot into an offset, divides it by the coordinate converter's scale (halving it first for
 * edge auto-scroll) and passes it to view.scrollBy. The scrollOffset vector and
 * selectedPresentations list are instance fields reused by every call and reset at its start, so
 * calls on one instance share that working state. The static bounds helpers return logical
 * coordinates, which the callers convert to screen coordinates before comparing.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * キャンバスのスクロール操作を担う。
 */
public class CanvasScroller {

    /**
     * DiagramView のインスタンスです。
     */
    protected DiagramView view;

    /**
     * Working offset created on first use and reset or overwritten before each scroll; it already
     * holds scale-adjusted values when handed to view.scrollBy.
     */
    private Vec2d scrollOffset;

    /**
     * Reused raw list that holds only the presentations kept by the current scrollToPresentations*
     * call; it is cleared at the start of each such call.
     */
    private List selectedPresentations;

    private static final Logger logger =
        LoggerFactory.getLogger(CanvasScroller.class);

    /**
     * Every method except the static helpers reads view.getEditor() and
     * view.getCoordinateConverter(), so the view must be non-null.
     */
    public CanvasScroller(DiagramView view) {
        this.view = view;
    }

    /**
     * Passes the event's x and y, which are relative to its source component and are compared
     * directly against the editor's width and height.
     */
    public void scrollCanvasByEvent(
        MouseEvent arg0, boolean left, boolean right, boolean up, boolean down) {
        scrollCanvasAtEdges(arg0.getX(), arg0.getY(), left, right, up, down);
    }

    /**
     * 指定座標に対して、スクロールを行います。
     * 
     * キャンバスの端から35px以内であれば
     * スクロールを行います。
     * スクロール量はキャンバスの端からマウスカーソルまでの距離×0.5です。
     * ただし端からの距離は55pxまでとして計算します。
     * 
     * @param mx
     *            X 座標
     * @param my
     *            Y 座標
     * @param left
     *            スクロールを許可する（true す る）・しない（false しない）
     * @param right
     *            スクロールを許可する（true す る）・しない（false しない）
     * @param up
     *            スクロールを許可する（true す る）・しない（false しない）
     * @param down
     *            スクロールを許可する（true す る）・しない（false しない）
     */
    public void scrollCanvasAtEdges(double mx, double my, 
            boolean left, boolean right, boolean up, boolean down) {

        // The trigger band is 35 px wide on each side; with an editor 800 px wide, scrolling right
        // starts once mx passes 765.
        double minX = 35.0;  // スクロール範囲を示す端からの距離
        double minY = 35.0;
        double maxX = view.getEditor().getWidth() - 35.0;
        double maxY = view.getEditor().getHeight() - 35.0;
        
        // 端からの距離として扱う最大値
        final double widthLimit = 55.0;
        // Caps the distance counted past the 35 px line: mx = 790 gives 790 - 765 = 25, while mx =
        // 850 gives 85, which is capped to 55.
        final double heightLimit = 55.0;
        
        // スクロールがあったかを示すフラグ
        boolean is = false;
        if (scrollOffset == null) {
            scrollOffset = new Vec2d();
        }
        // The field keeps the previous call's values, so it is zeroed here; otherwise an axis that
        // is not triggered now would reuse an old offset.
        scrollOffset.set(0, 0);

        // The else-if means only one horizontal direction applies; if the editor were narrower
        // than 70 px, both conditions could hold and left would win.
        if (mx < minX && left) {
            scrollOffset.x = Math.max(mx - minX, -widthLimit);
            is = true;
        } else if (mx > maxX && right) {
            scrollOffset.x = Math.min(mx - maxX, widthLimit);
            is = true;
        }
        if (my < minY && up) {
            scrollOffset.y = Math.max(my - minY, -heightLimit);
            is = true;
        } else if (my > maxY && down) {
            scrollOffset.y = Math.min(my - maxY, heightLimit);
            is = true;
        }
        // The offset is halved and converted by the scale: a 25 px overshoot at scale 2.0 scrolls
        // by 25 × 0.5 / 2.0 = 6.25.
        if (is) {
            scrollOffset.scale(0.5 / view.getCoordinateConverter().getScale());
            view.scrollBy(scrollOffset);
            view.repaint();
            logger.trace("canvas scrolled");
        }
    }

    /**
     * 指定座標に向けてスクロールします. 現在のスクロール情報を更新し、画面もリペイントします.
     * 
     * @param px
     * @param py
     */
    public void scrollToPoint(double px, double py) {
        // Uses the fixed 35 px margin and always repaints.
        scrollToPointRepaint(px, py, true);
    }

    /**
     * 指定座標がキャンバス内に収まるようなオフセット量を計算します. 要求されたスクロールの幅を表します.
     * （Y 方向に負数値は「上にスクロールしたい」ことを意味する）
     * 
     * @param px
     * @param py
     * @param buffer
     *            バッファーサイズ
     * @return スクロールにするベクター量
     */
    public Vec2d computeEdgeOffset(double px, double py, double buffer) {

        // Applies the same margin test as scrollToShowPoint, but it does not divide by the scale
        // or scroll; it returns a new vector, which is (0, 0) when the point lies inside. For
        // example, width 600, buffer 20 and px 610 give dx = 610 - 580 = 30.
        double minX = buffer; // キャンバスの有効幅　左端
        double minY = buffer;  //  上端
        double maxX = view.getEditor().getWidth() - buffer;
        double maxY = view.getEditor().getHeight() - buffer;
        
        double dx = 0.0;
        double dy = 0.0;
        
        if (px < minX) {
            dx = px - minX;         // 負数値が WEST に進む数値になる
        } else if (px > maxX) {
            dx = px - maxX;         // 正数値が EAST に進む数値になる
        }
        
        if (py < minY) {
            dy = py - minY;         // 負数値が NORTH に進む数値になる
        } else if (py > maxY) {
            dy = py - maxY;         // 正数値が SOUTH に進む数値になる
        }
        
        return new Vec2d(dx, dy); 
    }

    /**
     * 指定座標がキャンバスの端から35px以内に入るようにスクロールします。
     * 
     * @param px
     * @param py
     * @param isRepaint
     *            スクロール後にリペイントするか
     */
    public void scrollToPointRepaint(double px, double py,
        boolean isRepaint) {
        
        // A 35 px margin matches the edge band that scrollCanvasAtEdges uses.
        double buffer = 35.0;
        scrollToShowPoint(px, py, isRepaint, buffer);
    }

    /**
     * 指定座標がキャンバス内に収まるようなオフセット量を計算し、
     * 画面（オフスクリーン）座標をスクロールします
     * 
     * @param px 画面座標位置（論理でなく）
     * @param py 画面座標位置（論理でなく）
     * @param isRepaint スクロール後にリペイントするか
     * @param buffer キャンバスの端からの余白
     */
    public void scrollToShowPoint(double px, double py,
        boolean isRepaint, double buffer) {

        double minX = buffer; // キャンバスの有効幅　左端
        double minY = buffer;  //  上端
        double maxX = view.getEditor().getWidth() - buffer;
        double maxY = view.getEditor().getHeight() - buffer;

        // Dividing by the scale converts a screen distance into the units scrollBy takes: at scale
        // 0.5, px = -10 with buffer 35 gives dx = -45 / 0.5 = -90.
        double percent = view.getCoordinateConverter().getScale();  

        double dx = 0.0;
        double dy = 0.0;
        
        if (px < minX) {
            dx = (px - minX) / percent;  // 負数値が WEST に進む数値になる
        } else if (px > maxX) {
            dx = (px - maxX) / percent;  // 正数値が EAST に進む数値になる
        }
        
        //Y 方向に負数値は「上にスクロールしたい」ことを意味している（垂直座標系）
        if (py < minY) {
            dy = (py - minY) / percent;  // 負数値が NORTH に進む数値になる
        } else if (py > maxY) {
            dy = (py - maxY) / percent;  // 正数値が SOUTH に進む数値になる
        }

        // Scrolls only when the point lies outside the margin band; with isRepaint false the
        // caller must repaint afterwards.
        if ((dx != 0.0) || (dy != 0.0)) {
            if (scrollOffset == null) {
                scrollOffset = new Vec2d();
            }
            scrollOffset.set(dx, dy);
            view.scrollBy(scrollOffset);
            if (isRepaint) {
                view.repaint();
            }
            logger.trace("canvas scrolled to show point");
        }        
    }

    /**
     * MouseEvent イベント上で選択されたプレゼンテーションに対して、それらのプレゼンテーションが表示サイズ内に含まれるように、
     * スクロールを行います。
     * 
     * 選択されているのが RectPresentation ならばスクロールします。
     * 各選択 RectPresentation に対する座標の最大・最小値から
     * スクロール量を求めて、スクロールします。
     * 端から少しは空けます。
     * 
     * @param presentations
     *            選択されたプレゼンテーション
     * @param arg0
     *            スクロールのトリガーになった MouseEvent
     */
    public void scrollToPresentationsByEvent(
        IUPresentation[] presentations, MouseEvent arg0) {

        // An empty array returns at once; a null array would throw NullPointerException here.
        if (presentations.length == 0) {
            return;
        }

        if (selectedPresentations == null) {
            selectedPresentations = new ArrayList();
        } else {
            selectedPresentations.clear();
        }

        for (int i = 0; i < presentations.length; i++) {
            // Keeps only instances of the concrete RectPresentation class, because
            // presentationBounds later casts each element to that class.
            if (presentations[i] instanceof RectPresentation) {
                selectedPresentations.add(presentations[i]);
            }
        }
        if (!selectedPresentations.isEmpty()) {
            scrollListByEvent(selectedPresentations, arg0);
        }
    }

    /**
     * Does the same as scrollToPresentationsByEvent but takes the screen point directly; its
     * filter accepts IRectPresentation, while presentationBounds still casts each element to
     * RectPresentation.
     */
    public void scrollToPresentationsAt (
            IUPresentation[] presentations, double px, double py) {

            if (presentations.length == 0) {
                return;
            }

            if (selectedPresentations == null) {
                selectedPresentations = new ArrayList();
            } else {
                selectedPresentations.clear();
            }

            for (int i = 0; i < presentations.length; i++) {
                if (presentations[i] instanceof IRectPresentation) {
                    selectedPresentations.add(presentations[i]);
                }
            }
            if (!selectedPresentations.isEmpty()) {
                scrollListToPoint(selectedPresentations, px, py);
            }
        }

    /**
     * scrollToPresentationsByEvent の内部メソッドです。
     * 
     * @param selectedPresentations
     * @param arg0
     *            MouseEvent
     */
    private void scrollListByEvent(List selectedPresentations, MouseEvent arg0) {

        // These event coordinates are in the editor's pixel space, the same space as the 0..width
        // and 0..height canvas bounds below.
        double mx = arg0.getX();  // 画面上のスクリーン座標位置
        double my = arg0.getY();

        scrollListToPoint(selectedPresentations, mx, my);
    }

    private void scrollListToPoint(List selectedPresentations, 
            double mx, double my) {
        
        // The visible canvas is 0..width by 0..height in screen pixels.
        double canvasMinX = 0.0;
        double canvasMinY = 0.0;
        double canvasMaxX = view.getEditor().getWidth();
        double canvasMaxY = view.getEditor().getHeight();
        
        
        // The list is non-empty here, so the bounds are finite; both callers check isEmpty before
        // calling.
        double[] bounds = presentationBounds(selectedPresentations);

        unnamed.CoordinateConverter converter = view.getCoordinateConverter();
        // 論理座標上での最大値・最小値を画面上の座標に変換する
        double psMinX = converter.toScreenX(bounds[0]);
        double psMinY = converter.toScreenY(bounds[1]);
        double psMaxX = converter.toScreenX(bounds[2]);
        double psMaxY = converter.toScreenY(bounds[3]);

        if (scrollOffset == null) {
            scrollOffset = new Vec2d();
        }
        scrollOffset.set(0, 0);

        // The guard skips eight trace calls and their boxing of double arguments when trace
        // logging is off.
        if (logger.isTraceEnabled()) {
            logger.trace("psMinX ={}", psMinX);
            logger.trace("psMinY ={}", psMinY);
            logger.trace("psMaxX ={}", psMaxX);
            logger.trace("psMaxY ={}", psMaxY);
            logger.trace("canvasMinX ={}", canvasMinX);
            logger.trace("canvasMinY ={}", canvasMinY);
            logger.trace("canvasMaxX ={}", canvasMaxX);
            logger.trace("canvasMaxY ={}", canvasMaxY);
        }

        // When the selection extends past both the left and right edges, no horizontal scroll
        // could reveal it, so x stays 0.
        if ((psMinX  < canvasMinX) && (psMaxX  > canvasMaxX)) {
            // 選択範囲が横方向に画面からはみ出している場合はスクロールしない

        } else {
            // Scrolls only when the selection is hidden on that side and the mouse is within 35 px
            // of that edge, adding 5 px of slack. With psMinX = -40 and mx = 10, the offset is -5
            // - 40 = -45, which becomes -30 at scale 1.5.
            if (psMinX < canvasMinX) {
                // 対象が左に隠れている
                if (mx < canvasMinX + 35.0) {
                    // マウスが端の近くにあるときは、スクロール
                    scrollOffset.x = -5.0
                            - (canvasMinX - psMinX);
                }
            } else if (psMaxX > canvasMaxX) {
                // 対象が右に隠れている
                if (mx > canvasMaxX - 35.0) {
                    scrollOffset.x =
                        5.0 + (psMaxX - canvasMaxX);
                }
            }
        }
        // The vertical axis follows the same rules, using my and the top and bottom edges.
        if ((psMinY < canvasMinY) && (psMaxY > canvasMaxY)) {
            // 選択範囲が縦方向に画面からはみ出している場合はスクロールしない

        } else {
            if (psMinY < canvasMinY) {
                // 対象が上に隠れている
                if (my < canvasMinY + 35.0) {
                    scrollOffset.y = -5.0
                            - (canvasMinY - psMinY);
                }
            } else if (psMaxY > canvasMaxY) {
                // 対象が下に隠れている
                if (my > canvasMaxY - 35.0) {
                    scrollOffset.y = 
                        5.0 + (psMaxY - canvasMaxY);
                }
            }
        }
        // Unlike edge auto-scroll, the full overshoot is applied without halving, so the hidden
        // side lands 5 screen pixels inside the canvas.
        if (scrollOffset.x != 0 || scrollOffset.y != 0) {
            scrollOffset.scale(1.0 / converter.getScale());
            view.scrollBy(scrollOffset);
            view.repaint();
            logger.trace("canvas moved");
        }
    }

    /**
     * 対象となる RectPresentation の全体表示領域を返します。
     * 
     * @param presentations
     *            RectPresentationが格納されたリスト
     * @return 全体表示領域 { minX, minY, maxX, maxY }（論理座標値）
     */
    public static double[] presentationBounds(List presentations) {

        // The infinities let the first element set every extreme; an empty list returns {+∞, +∞,
        // -∞, -∞}.
        double orgMinX = Double.POSITIVE_INFINITY;
        double orgMinY = Double.POSITIVE_INFINITY;
        double orgMaxX = Double.NEGATIVE_INFINITY;
        double orgMaxY = Double.NEGATIVE_INFINITY;
        double minX;
        double minY;
        double maxX;
        double maxY;
        for (int i = 0; i < presentations.size(); i++) {

            // Every element must be a RectPresentation, or this cast throws ClassCastException.
            RectPresentation presentation =
                (RectPresentation) presentations.get(i);
            minX = presentation.getMinX();
            minY = presentation.getMinY();
            maxX = presentation.getMaxX();
            maxY = presentation.getMaxY();

            if (minX < orgMinX) {  // 論理座標上での対象図形群全体
                orgMinX = minX;
            }
            if (maxX > orgMaxX) {
                orgMaxX = maxX;
            }
            if (minY < orgMinY) {
                orgMinY = minY;
            }
            if (maxY > orgMaxY) {
                orgMaxY = maxY;
            }
        }
        // Element order is minX, minY, maxX, maxY, which callers read as indexes 0 to 3.
        return new double[] { orgMinX, orgMinY, orgMaxX, orgMaxY };
    }

    /**
     * テキストスクロールのための領域をとらえる。
     * 
     * @param presentations
     *            RectPresentationが格納されたリスト
     * @return テキストスクロール領域全体 { minX, minY, maxX, maxY }（論理座標値）
     */
    public static double[] textScrollBounds(List presentations) {

        // Works like presentationBounds, but unions each element's text scroll rectangle instead
        // of its own bounds.
        double orgMinX = Double.POSITIVE_INFINITY;
        double orgMinY = Double.POSITIVE_INFINITY;
        double orgMaxX = Double.NEGATIVE_INFINITY;
        double orgMaxY = Double.NEGATIVE_INFINITY;
        double minX;  // 平面対象領域 rect (2d)
        double minY;
        double maxX;
        double maxY;

        for (int i = 0; i < presentations.size(); i++) {
            RectPresentation presentation =
                (RectPresentation) presentations.get(i);

            // 要素の領域でなくテキスト表示が画面に含まれていくように
            Rectangle2d rect = presentation.getTextScrollRect();
            // getTextScrollRect must return non-null for every element, since its bounds are read
            // with no check.
            minX = rect.getMinX();
            minY = rect.getMinY();
            maxX = rect.getMaxX();
            maxY = rect.getMaxY();

            if (minX < orgMinX) {
                orgMinX = minX;
            }
            if (maxX > orgMaxX) {
                orgMaxX = maxX;
            }
            if (minY < orgMinY) {
                orgMinY = minY;
            }
            if (maxY > orgMaxY) {
                orgMaxY = maxY;
            }
        }
        return new double[] { orgMinX, orgMinY, orgMaxX, orgMaxY };
    }

    /**
     * 対象のプレゼンテーションをテキストが見えるように画面内に移動します。
     * 
    * @param presentations
    *            選択されたプレゼンテーション
    */
    public void scrollToPresentations(IUPresentation[] presentations) {
        // A null rect means the overlap check in scrollListInRect never blocks the scroll.
        scrollToPresentationsIn(presentations, null);
    }

    /**
     * 対象のプレゼンテーションをテキストが見えるように画面内に移動します。
     * 
     * @param presentations
     *            選択されたプレゼンテーション
     * @param rect
     *            画面内に一部でも見えていればスクロールしない領域（null 可）
     */
    public void scrollToPresentationsIn(
        IUPresentation[] presentations, Rectangle2d rect) {

        if (presentations.length == 0) {
            return;
        }
        if (selectedPresentations == null) {
            selectedPresentations = new ArrayList();
        } else {
            selectedPresentations.clear();
        }
        for (int i = 0; i < presentations.length; i++) {
            // Filters on IRectPresentation, but textScrollBounds casts each kept element to
            // RectPresentation.
            if (presentations[i] instanceof IRectPresentation) {
                selectedPresentations.add(presentations[i]);
            }
        }
        if (!selectedPresentations.isEmpty()) {
            scrollListInRect(selectedPresentations, rect);
        }
    }

    /**
     * 
     * scrollToPresentationsIn の内部メソッドです。
     * 
     * @param selectedPresentations
     *            スクロールが必要なプレゼンテーション群
     * @param rect
     *            画面内に一部でも見えていればスクロールしない領域（null 可）
     */
    private void scrollListInRect(List selectedPresentations, Rectangle2d rect) {

        double canvasMinX = 0.0;
        double canvasMinY = 0.0;
        double canvasMaxX = view.getEditor().getWidth();
        double canvasMaxY = view.getEditor().getHeight();
        
        // 要求矩形がキャンバスと重なっていればスクロールしない
        if (rectIntersects(rect, canvasMinX, canvasMinY, canvasMaxX,
            canvasMaxY)) {
            // A null rect never overlaps, so a call without a rect always goes on to the bounds
            // check; rect is compared in the same pixel space as the editor.
            return;
        }
        
        double[] bounds = textScrollBounds(selectedPresentations);

        unnamed.CoordinateConverter converter = view.getCoordinateConverter();
        double psMinX = converter.toScreenX(bounds[0]);
        double psMinY = converter.toScreenY(bounds[1]);
        double psMaxX = converter.toScreenX(bounds[2]);
        double psMaxY = converter.toScreenY(bounds[3]);

        if (scrollOffset == null) {
            scrollOffset = new Vec2d();
        }
        scrollOffset.set(0, 0);

        logger.trace("psMinX ={}", psMinX);
        logger.trace("psMinY ={}", psMinY);
        logger.trace("psMaxX ={}", psMaxX);
        logger.trace("psMaxY ={}", psMaxY);
        logger.trace("canvasMinX ={}", canvasMinX);
        logger.trace("canvasMinY ={}", canvasMinY);
        logger.trace("canvasMaxX ={}", canvasMaxX);
        logger.trace("canvasMaxY ={}", canvasMaxY);

        // Right and bottom are checked first and then overwritten by the left and top checks. With
        // psMinX = -20, psMaxX = 900 and width 800, x becomes 105 and then -25, so the left side
        // wins.
        if (canvasMaxX < psMaxX) {
            // 画面右に対象が隠れている
            scrollOffset.x = 5 + (psMaxX - canvasMaxX);
        }
        
        if (canvasMaxY < psMaxY) {
            // 画面下に対象が隠れている
            scrollOffset.y = 5 + (psMaxY - canvasMaxY);
        }
        if (canvasMinX > psMinX) {
            // 画面左に対象が隠れている
            scrollOffset.x = -5 - (canvasMinX - psMinX);
        }

        if (canvasMinY > psMinY) {
            // 画面上に対象が隠れている
            scrollOffset.y = -5 - (canvasMinY - psMinY);
        }
        
        // No mouse-proximity condition applies here, unlike scrollListToPoint, so any hidden part
        // triggers a scroll.
        if ( scrollOffset.x != 0 || scrollOffset.y != 0) {
            scrollOffset.scale(1.0 / converter.getScale());
            view.scrollBy(scrollOffset);
            view.repaint();
            logger.trace("canvas moved");
        }
    }

    /**
     * rect が指定領域と重なっているかを返します。
     * 
     * @param rect
     *            判定する領域（null の場合は false）
     * @param minX
     *            左地点
     * @param minY
     *            上地点
     * @param maxX
     *            右地点
     * @param maxY
     *            下地点
     * 
     * @return rect が指定領域と重なっていれば true
     */
    static boolean rectIntersects(Rectangle2d rect, double minX, double minY,
        double maxX, double maxY) {

        // A null rect counts as no overlap, which is what lets scrollListInRect accept null.
        if (rect == null) {
            return false;
        }
        // The inequalities are strict, so touching edges do not count: a rect whose maxX equals
        // minX returns false.
        return rect.getMinX() < maxX && rect.getMaxX() > minX
                && rect.getMinY() < maxY && rect.getMaxY() > minY;
    }

    /**
     * 対象の要素をキャンバス内の画面座標で rect領域として取得します。
     * 
     * @param converter
     *            座標変換
     * @param pre
     *            DiagramElementView
     * @return Rectangle2d
     */
    public static Rectangle2d elementViewRect(unnamed.CoordinateConverter converter, 
            JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView pre) {

        // Returns null when either argument is null.
        if (converter == null || pre == null) {
            return null;
        }
        // Prefers the element's own screen bounds and falls back to converting its logical x, y,
        // width and height corner by corner.
        Rectangle2d rect = pre.getScreenBounds(converter);
        if (rect != null) {
            return rect;
        }

        int left = converter.toScreenX(pre.x);
        int top = converter.toScreenY(pre.y);
        int right = converter.toScreenX(pre.x + pre.width);
        int bottom = converter.toScreenY(pre.y + pre.height);
        return new Rectangle2d(left, top, right - left, bottom - top);
    }

}
