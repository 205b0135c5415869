package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Method;

/**
 * 図のキャンバスに置く要素。一つのプレゼンテーションを、その外接矩形と名前で表示します。
 * 外接矩形はプレゼンテーションの getBoundsRect() (モデル座標) から読みます。
 */
public class DiagramElement {

    private static final Color SELECTION_COLOR = new Color(0, 0, 200);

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
     * @return モデル座標の外接矩形。プレゼンテーションが位置を持たなければ null
     */
    public Rectangle2D getBounds() {
        try {
            Method method = presentation.getClass().getMethod("getBoundsRect");
            Object bounds = method.invoke(presentation);
            return bounds instanceof Rectangle2D ? (Rectangle2D) bounds : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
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
     * @return 表示する名前 (モデル要素の名前、なければ空)
     */
    public String getLabel() {
        UModelElement model = getModel();
        String name = model != null ? model.getNameString() : null;
        return name != null ? name : "";
    }

    /**
     * 外接矩形と名前を描きます。選択されていれば枠を強調します。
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
        }
        String label = getLabel();
        FontMetrics metrics = g.getFontMetrics();
        g.setColor(Color.BLACK);
        g.drawString(label, x + (w - metrics.stringWidth(label)) / 2,
                y + (h + metrics.getAscent() - metrics.getDescent()) / 2);
    }
}
