/*
 * Draws grid points over a model-space rectangle, spaced gridSize times the intervals in its
 * GridSettings. When the owner is a grid diagram element with view info, that view's grid mode
 * decides visibility. Otherwise the flag set through setShown decides, and the constructor sets it
 * to false.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import JP.co.obnevio.caddies.jomt.jview.GridDiagramElement;

/**
 * 図の格子。格子点モードのときに、図の範囲に格子点を描きます。
 * 格子点の間隔は格子の大きさの、設定 ({@link GridSettings}、既定は {@link #GRID_STEP}) の間隔倍 (モデル座標) です。
 * 図全体の要素の図とカメラがあれば、その格子点モードのときに表示します。初めは表示しません。
 */
public class GridElement extends DiagramElement {

    /** 格子の大きさ 1 あたりの格子点の間隔 (モデル座標)。 */
    public static final double GRID_STEP = 10.0;

    private final Rectangle2D rect = new Rectangle2D.Double();

    private int gridSize = 1;

    private final GridSettings settings = new GridSettings();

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
        // Clamps the value, so 0 or a negative size becomes 1.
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

    /**
     * @return 格子点の間隔と色
     */
    public GridSettings getSettings() {
        return settings;
    }

    /**
     * @return 持ち主 (図全体の要素) の図とカメラが格子点モードなら true。図とカメラが無ければ setShown の値
     */
    @Override
    public boolean isShown() {
        // Both checks are needed, because the owner may be another type and its view info may be
        // null.
        if (getOwner() instanceof GridDiagramElement
                && ((GridDiagramElement) getOwner()).getDiagramViewInfo() != null) {
            return ((GridDiagramElement) getOwner()).getDiagramViewInfo().isGridMode();
        }
        return super.isShown();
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
        double stepX = gridSize * settings.getGridIntervalX();
        double stepY = gridSize * settings.getGridIntervalY();
        g.setColor(settings.getGridColor().getColor());
        // Starts at the largest multiple of the step at or below the left edge, so points stay
        // aligned whatever the rectangle's origin. Example: with step 10 and x from 23 to 47,
        // points are drawn at 20, 30 and 40.
        for (double x = Math.floor(rect.getX() / stepX) * stepX; x <= rect.getMaxX(); x += stepX) {
            for (double y = Math.floor(rect.getY() / stepY) * stepY; y <= rect.getMaxY(); y += stepY) {
                int vx = (int) Math.round(converter.toViewX(x));
                int vy = (int) Math.round(converter.toViewY(y));
                // A zero-length line plots one pixel at the converted point.
                g.drawLine(vx, vy, vx, vy);
            }
        }
    }
}
