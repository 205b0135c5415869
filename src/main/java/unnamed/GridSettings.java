package unnamed;

import java.awt.Color;

/**
 * 図の格子点の間隔 (モデル座標) と色。
 */
public class GridSettings {

    private double gridIntervalX = GridElement.GRID_STEP;

    private double gridIntervalY = GridElement.GRID_STEP;

    private ColorValue gridColor = new AwtColorValue(new Color(200, 200, 200));

    /** @return 横の間隔 */
    public double getGridIntervalX() {
        return gridIntervalX;
    }

    /** @param interval 横の間隔 */
    public void setGridIntervalX(double interval) {
        gridIntervalX = interval;
    }

    /** @return 縦の間隔 */
    public double getGridIntervalY() {
        return gridIntervalY;
    }

    /** @param interval 縦の間隔 */
    public void setGridIntervalY(double interval) {
        gridIntervalY = interval;
    }

    /** @return 格子点の色 */
    public ColorValue getGridColor() {
        return gridColor;
    }

    /** @param color 格子点の色 */
    public void setGridColor(ColorValue color) {
        gridColor = color;
    }
}
