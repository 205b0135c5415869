package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 図の格子。格子点モードのときに、図の範囲に格子点を描きます。
 * 格子点の間隔は格子の大きさの {@link #GRID_STEP} 倍 (モデル座標) です。初めは表示しません。
 */
public class GridElement extends DiagramElement {

    /** 格子の大きさ 1 あたりの格子点の間隔 (モデル座標)。 */
    public static final double GRID_STEP = 10.0;

    private static final Color GRID_COLOR = new Color(200, 200, 200);

    private final Rectangle2D rect = new Rectangle2D.Double();

    private int gridSize = 1;

    /**
     * 表示しない格子を作ります。
     */
    public GridElement() {
        setShown(false);
        setSelectable(false);
    }

    /**
     * @param gridSize 格子の大きさ (1 以上)
     */
    public void setGridSize(int gridSize) {
        this.gridSize = Math.max(1, gridSize);
    }

    /**
     * @return 格子の大きさ
     */
    public int getGridSize() {
        return gridSize;
    }

    /**
     * @param bounds 格子点を描く範囲 (モデル座標)。null なら変えません
     */
    public void setRect(Rectangle2D bounds) {
        if (bounds != null) {
            rect.setRect(bounds);
        }
    }

    @Override
    public Rectangle2D getBounds() {
        return rect;
    }

    @Override
    public void paint(Graphics2D g, CoordinateConverter converter) {
        if (!isShown()) {
            return;
        }
        double step = gridSize * GRID_STEP;
        g.setColor(GRID_COLOR);
        for (double x = Math.floor(rect.getX() / step) * step; x <= rect.getMaxX(); x += step) {
            for (double y = Math.floor(rect.getY() / step) * step; y <= rect.getMaxY(); y += step) {
                int vx = (int) Math.round(converter.toViewX(x));
                int vy = (int) Math.round(converter.toViewY(y));
                g.drawLine(vx, vy, vx, vy);
            }
        }
    }
}
