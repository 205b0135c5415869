package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 図のキャンバスに置く要素。一つのプレゼンテーションを、その外接矩形と名前で表示します。
 * 外接矩形は図要素のプレゼンテーション (IJomtPresentation) の getBoundsRect() (モデル座標) から読みます。
 */
public class DiagramElement {

    private static final Color SELECTION_COLOR = new Color(0, 0, 200);

    /** 大きさを変えるつまみの一辺 (画面座標)。 */
    private static final int HANDLE_SIZE = 6;

    private final IUPresentation presentation;

    private Object userObject;

    private boolean selected;

    private boolean shown = true;

    /**
     * @param presentation 表示するプレゼンテーション
     */
    public DiagramElement(IUPresentation presentation) {
        this.presentation = presentation;
        this.userObject = new PresentationHolder(presentation.getModel(), presentation);
    }

    /**
     * @return 表示するプレゼンテーション
     */
    public IUPresentation getPresentation() {
        return presentation;
    }

    /**
     * @return プレゼンテーションのモデル要素、なければ null
     */
    public UModelElement getModel() {
        return presentation.getModel();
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
     * @return 表示されていて外接矩形を持てば true
     */
    public boolean isSelectable() {
        return shown && getBounds() != null;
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

    public double getCenterX() {
        Rectangle2D bounds = getBounds();
        return bounds != null ? bounds.getCenterX() : 0;
    }

    public double getCenterY() {
        Rectangle2D bounds = getBounds();
        return bounds != null ? bounds.getCenterY() : 0;
    }

    /**
     * @param x モデルの x 座標
     * @param y モデルの y 座標
     * @return その点がこの要素の上にあれば true
     */
    public boolean contains(double x, double y) {
        Rectangle2D bounds = getBounds();
        return shown && bounds != null && bounds.contains(x, y);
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
        double handleX = converter.toViewX(bounds.getMaxX());
        double handleY = converter.toViewY(bounds.getMaxY());
        return Math.abs(x - handleX) <= HANDLE_SIZE / 2.0 + 1 && Math.abs(y - handleY) <= HANDLE_SIZE / 2.0 + 1;
    }

    /**
     * @return 表示する名前 (モデル要素の名前、なければ空)
     */
    public String getLabel() {
        UModelElement model = getModel();
        String name = model != null ? model.getNameString() : null;
        return name != null ? name : "";
    }

    /**
     * 外接矩形と名前を描きます。選択されていれば枠を強調し、大きさを変えられる要素には右下につまみを描きます。
     *
     * @param g 描画先
     * @param converter モデル座標から画面座標への変換
     */
    public void paint(Graphics2D g, CoordinateConverter converter) {
        Rectangle2D bounds = getBounds();
        if (!shown || bounds == null) {
            return;
        }
        int x = (int) Math.round(converter.toViewX(bounds.getX()));
        int y = (int) Math.round(converter.toViewY(bounds.getY()));
        int w = (int) Math.round(bounds.getWidth() * converter.getScale());
        int h = (int) Math.round(bounds.getHeight() * converter.getScale());
        g.setColor(Color.WHITE);
        g.fillRect(x, y, w, h);
        g.setColor(selected ? SELECTION_COLOR : Color.BLACK);
        g.drawRect(x, y, w, h);
        if (selected) {
            g.drawRect(x - 1, y - 1, w + 2, h + 2);
            if (isResizable()) {
                g.fillRect(x + w - HANDLE_SIZE / 2, y + h - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE);
            }
        }
        String label = getLabel();
        FontMetrics metrics = g.getFontMetrics();
        g.setColor(Color.BLACK);
        g.drawString(label, x + (w - metrics.stringWidth(label)) / 2,
                y + (h + metrics.getAscent() - metrics.getDescent()) / 2);
    }
}
