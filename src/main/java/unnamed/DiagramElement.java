/*
 * Represents one element on the diagram canvas and keeps its selection, visibility, depth and
 * owner state. For a presentation element, geometry is read from the presentation on every call:
 * getBounds for the rectangle, and getPathPoints for the polyline of a path presentation. contains
 * and isOnHandle use that geometry for hit testing. paint turns it into screen pixels through the
 * CoordinateConverter and leaves the shape itself to paintBody. getOwnerElement and getViewElement
 * climb the owner chain.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramElementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * 図のキャンバスに置く要素。プレゼンテーションを表す要素は、その外接矩形 (線の図要素なら折れ線) と名前を描きます。
 * 外接矩形は図要素のプレゼンテーション (IJomtPresentation) の getBoundsRect() (モデル座標) から読みます。
 * 枠や格子のようにプレゼンテーションを持たない要素は、サブクラスが外接矩形と描き方を決めます。
 */
public class DiagramElement {

    /**
     * Used for the selection outline, the resize handle and a selected path's polyline.
     */
    private static final Color SELECTION_COLOR = new Color(0, 0, 200);

    /** 大きさを変えるつまみの一辺 (画面座標)。 */
    static final int HANDLE_SIZE = 6;

    /** 線の図要素を押したとみなす、線からの距離 (モデル座標)。 */
    private static final double LINE_TOLERANCE = 4.0;

    /** 図の要素をすべて選択している間 true (「すべて選択」のコマンドが立てます)。 */
    public static boolean selectingAll;

    /**
     * Null only when the element was built with the no-argument constructor, so the methods that
     * read it test for null first.
     */
    private final IUPresentation presentation;

    /**
     * The presentation constructor sets this to a PresentationHolder; with the no-argument
     * constructor it stays null until setUserObject is called. getTarget, getHolder and
     * getPresentationHolder all read this same field.
     */
    private Object userObject;

    private boolean selected;

    private boolean shown = true;

    private boolean selectable = true;

    private boolean editable;

    /**
     * Copied once from an IJomtPresentation in the constructor; after that it changes only through
     * setDepth.
     */
    private int depth;

    /**
     * A bit mask; hasFlag needs every requested bit to be set.
     */
    private int flags;

    /** この要素を子に持つ要素。なければ null。 */
    private DiagramElement owner;

    /**
     * プレゼンテーションを持たない要素を作ります。
     */
    protected DiagramElement() {
        // userObject stays null and depth stays 0, so this element is unselectable unless a
        // subclass overrides getBounds.
        this.presentation = null;
    }

    /**
     * @param presentation 表示するプレゼンテーション
     */
    public DiagramElement(IUPresentation presentation) {
        this.presentation = presentation;
        // presentation must be non-null here, because getModel is called on it straight away.
        this.userObject = new PresentationHolder(presentation.getModel(), presentation);
        if (presentation instanceof IJomtPresentation) {
            depth = ((IJomtPresentation) presentation).getDepth();
        }
    }

    /**
     * @return 表示するプレゼンテーション。持たなければ null
     */
    public IUPresentation getPresentation() {
        return presentation;
    }

    /**
     * @return プレゼンテーションのモデル要素、なければ null
     */
    public UModelElement getModel() {
        return presentation != null ? presentation.getModel() : null;
    }

    /**
     * @return 要素に結びつけたもの (初めはモデルとプレゼンテーションの組 PresentationHolder)
     */
    public Object getUserObject() {
        return userObject;
    }

    /**
     * @param userObject 要素に結びつけるもの
     */
    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    /**
     * @return 要素に結びつけたモデルとプレゼンテーションの組。結びつけたものが組でなければ null
     */
    public PresentationHolder getPresentationHolder() {
        return userObject instanceof PresentationHolder ? (PresentationHolder) userObject : null;
    }

    /**
     * @return この要素が表すもの (要素に結びつけたもの。プレゼンテーションを表す要素ならモデルとプレゼンテーションの組)
     */
    public Object getTarget() {
        return userObject;
    }

    /**
     * @return 要素に結びつけたもの (プレゼンテーションを表す要素ならモデルとプレゼンテーションの組)
     */
    public Object getHolder() {
        return userObject;
    }

    /**
     * @return この要素を子に持つ要素。なければ null
     */
    public DiagramElement getOwner() {
        return owner;
    }

    /**
     * 図の上でこの要素が部品として属する要素を返します。持ち主をプレゼンテーションを持つ要素のあいだ
     * たどり、図全体 (プレゼンテーションを持たない要素) のすぐ下の要素を返します。
     *
     * @return 図の上の一番外側の持ち主。持ち主がなければこの要素
     */
    public DiagramElement getOwnerElement() {
        DiagramElement element = this;
        // The climb stops at a null owner or at an owner without a presentation. For example, with
        // A owned by B owned by a diagram with no presentation, A returns B; an element with no
        // owner returns itself.
        while (element.owner != null && element.owner.getPresentation() != null) {
            element = element.owner;
        }
        return element;
    }

    /**
     * @return この要素を表すビュー: この要素がビュー (DiagramElementView) ならこの要素、そうでなければ
     *         持ち主をたどって最初に見つかるビュー。見つからなければ null
     */
    public DiagramElement getViewElement() {
        DiagramElement element = this;
        // Checks this element itself first and then each owner in turn, returning null when the
        // chain ends without a DiagramElementView.
        while (element != null && !(element instanceof DiagramElementView)) {
            element = element.owner;
        }
        return element;
    }

    /**
     * @param element 図の要素
     * @return その要素の getOwnerElement()
     */
    public static DiagramElement getOwnerElement(Object element) {
        // Throws ClassCastException when the argument is not a DiagramElement.
        return ((DiagramElement) element).getOwnerElement();
    }

    /**
     * @param owner この要素を子に持つ要素
     */
    public void setOwner(DiagramElement owner) {
        this.owner = owner;
    }

    /**
     * 持ち主の要素とのつながりを外します。
     */
    public void detach() {
        owner = null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @param shown 表示するなら true
     */
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * @return 表示するなら true
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * @param selectable 選択できるなら true
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * @return 表示されていて、選択でき、外接矩形を持てば true
     */
    public boolean isSelectable() {
        // A non-null getBounds requires an IJomtPresentation, so here a hidden element, a
        // non-selectable one, or one without bounds all answer false.
        return shown && selectable && getBounds() != null;
    }

    /**
     * @param editable 編集できるなら true
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * @return 編集できるなら true
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * @return 深さ。大きいほど奥に描かれます
     */
    public int getDepth() {
        return depth;
    }

    /**
     * @param depth 深さ
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * @param flags 要素の種類を表すフラグ
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * @return 要素の種類を表すフラグ
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @param flag 調べるフラグ
     * @return フラグがすべて立っていれば true
     */
    public boolean hasFlag(int flag) {
        // With flags 0b0110, hasFlag(0b0010) is true and hasFlag(0b0011) is false; hasFlag(0) is
        // always true.
        return (flags & flag) == flag;
    }

    /**
     * @return モデル座標の外接矩形。プレゼンテーションが図要素 (IJomtPresentation) でなければ null
     */
    public Rectangle2D getBounds() {
        if (presentation instanceof IJomtPresentation) {
            return ((IJomtPresentation) presentation).getBoundsRect();
        }
        return null;
    }

    /**
     * Returns 0 when there are no bounds, which cannot be told apart from a real centre at 0.
     */
    public double getCenterX() {
        Rectangle2D bounds = getBounds();
        return bounds != null ? bounds.getCenterX() : 0;
    }

    public double getCenterY() {
        Rectangle2D bounds = getBounds();
        return bounds != null ? bounds.getCenterY() : 0;
    }

    /**
     * @return 線の図要素の点 (モデル座標、両端は外周上の点。無ければ基準点)。線の図要素でなければ null
     */
    private Pnt2d[] getPathPoints() {
        if (!(presentation instanceof IPathPresentation)) {
            return null;
        }
        // Outer points are preferred; if there are fewer than two, all points are tried, and if
        // those are also fewer than two, null sends callers back to the bounding rectangle.
        Pnt2d[] points = ((IPathPresentation) presentation).getOuterPoints();
        if (points == null || points.length < 2) {
            points = ((IPathPresentation) presentation).getAllPoints();
        }
        return points != null && points.length >= 2 ? points : null;
    }

    /**
     * @param x モデルの x 座標
     * @param y モデルの y 座標
     * @return その点がこの要素の上 (線の図要素なら線の近く) にあれば true
     */
    public boolean contains(double x, double y) {
        // Hidden elements never take a click.
        if (!shown) {
            return false;
        }
        Pnt2d[] points = getPathPoints();
        if (points != null) {
            // A path is hit near any of its segments, and its bounds are not consulted. With
            // points (0,0) and (10,0), the point (5,3) is 3 away and hits, while (5,5) is 5 away
            // and misses.
            for (int i = 1; i < points.length; i++) {
                if (Line2D.ptSegDist(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, x, y)
                        <= LINE_TOLERANCE) {
                    return true;
                }
            }
            return false;
        }
        Rectangle2D bounds = getBounds();
        return bounds != null && bounds.contains(x, y);
    }

    /**
     * @return 大きさを変えられる (矩形の図要素を表す) なら true
     */
    public boolean isResizable() {
        return presentation instanceof IRectPresentation;
    }

    /**
     * 選択されている、大きさを変えられる要素の右下に描くつまみに点が入るかを調べます。
     *
     * @param x 画面の x 座標
     * @param y 画面の y 座標
     * @param converter モデル座標から画面座標への変換
     * @return 点がつまみの上にあれば true
     */
    public boolean isOnHandle(int x, int y, CoordinateConverter converter) {
        Rectangle2D bounds = getBounds();
        if (!selected || !shown || !isResizable() || bounds == null) {
            return false;
        }
        // The handle is centred on the bottom-right corner of the bounds, converted to screen
        // coordinates.
        double handleX = converter.toViewX(bounds.getMaxX());
        double handleY = converter.toViewY(bounds.getMaxY());
        // The tolerance is 6/2.0 + 1 = 4 pixels on each axis, so a click up to 4 pixels from the
        // corner grabs the handle.
        return Math.abs(x - handleX) <= HANDLE_SIZE / 2.0 + 1 && Math.abs(y - handleY) <= HANDLE_SIZE / 2.0 + 1;
    }

    /**
     * @return 表示する名前 (モデル要素の名前、なければ空)
     */
    public String getLabelText() {
        UModelElement model = getModel();
        String name = model != null ? model.getNameString() : null;
        return name != null ? name : "";
    }

    /**
     * 外接矩形 (線の図要素なら折れ線) と名前を描きます。選択されていれば強調し、
     * 大きさを変えられる要素には右下につまみを描きます。
     *
     * @param g 描画先
     * @param converter モデル座標から画面座標への変換
     */
    public void paint(Graphics2D g, CoordinateConverter converter) {
        Rectangle2D bounds = getBounds();
        // A path needs bounds too, because without a rectangle nothing is painted at all, not even
        // the polyline.
        if (!shown || bounds == null) {
            return;
        }
        Pnt2d[] points = getPathPoints();
        if (points != null) {
            paintPath(g, converter, points);
            return;
        }
        int x = (int) Math.round(converter.toViewX(bounds.getX()));
        int y = (int) Math.round(converter.toViewY(bounds.getY()));
        // The size uses only the converter's scale, while the position goes through toViewX and
        // toViewY.
        int w = (int) Math.round(bounds.getWidth() * converter.getScale());
        int h = (int) Math.round(bounds.getHeight() * converter.getScale());
        g.setColor(selected ? SELECTION_COLOR : Color.BLACK);
        paintBody(g, x, y, w, h);
        // Set again because a paintBody override may leave a different colour on g.
        g.setColor(selected ? SELECTION_COLOR : Color.BLACK);
        if (selected) {
            // Draws the selection outline one pixel outside the body on each side.
            g.drawRect(x - 1, y - 1, w + 2, h + 2);
            if (isResizable()) {
                // HANDLE_SIZE / 2 is 3, so the 6-pixel square runs from 3 pixels before the corner
                // to 3 pixels after it on each axis.
                g.fillRect(x + w - HANDLE_SIZE / 2, y + h - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE);
            }
        }
        String label = getLabelText();
        FontMetrics metrics = g.getFontMetrics();
        g.setColor(Color.BLACK);
        // Centres the label in the box. For h = 40, ascent 12 and descent 3, the baseline is y +
        // (40 + 12 − 3) / 2 = y + 24.
        g.drawString(label, x + (w - metrics.stringWidth(label)) / 2,
                y + (h + metrics.getAscent() - metrics.getDescent()) / 2);
    }

    /**
     * 要素の形を描きます (白く塗った矩形)。描く色は呼ぶ前に設定されています。
     *
     * @param g 描画先
     * @param x 画面の x 座標
     * @param y 画面の y 座標
     * @param w 画面の幅
     * @param h 画面の高さ
     */
    protected void paintBody(Graphics2D g, int x, int y, int w, int h) {
        // Fills white with the body, then restores the caller's colour so the outline is drawn in
        // it.
        Color line = g.getColor();
        g.setColor(Color.WHITE);
        g.fillRect(x, y, w, h);
        g.setColor(line);
        g.drawRect(x, y, w, h);
    }

    /**
     * 外接矩形に内接する、白く塗った楕円を描きます。
     */
    protected void paintOval(Graphics2D g, int x, int y, int w, int h) {
        // Same fill-then-outline order as paintBody, inscribed in the given box.
        Color line = g.getColor();
        g.setColor(Color.WHITE);
        g.fillOval(x, y, w, h);
        g.setColor(line);
        g.drawOval(x, y, w, h);
    }

    private void paintPath(Graphics2D g, CoordinateConverter converter, Pnt2d[] points) {
        // A path gets only the colour change when selected, with no outline and no handle.
        g.setColor(selected ? SELECTION_COLOR : Color.BLACK);
        int[] xs = new int[points.length];
        int[] ys = new int[points.length];
        for (int i = 0; i < points.length; i++) {
            xs[i] = (int) Math.round(converter.toViewX(points[i].x));
            ys[i] = (int) Math.round(converter.toViewY(points[i].y));
        }
        g.drawPolyline(xs, ys, points.length);
        String label = getLabelText();
        if (!label.isEmpty()) {
            // getPathPoints guarantees at least two points, so middle is at least 1. With 3 points
            // the label sits at the midpoint of points 0 and 1; with 4 points, at the midpoint of
            // points 1 and 2, two pixels above the line.
            int middle = points.length / 2;
            g.drawString(label, (xs[middle - 1] + xs[middle]) / 2, (ys[middle - 1] + ys[middle]) / 2 - 2);
        }
    }
}
