/*
 * Holds two independent ViewLayer objects, main and grid, created once; the getters return the
 * same instances, so changes made through them persist.
 */
package unnamed;

/**
 * キャンバスの層をまとめたもの: 図の要素を背景の上に描く主の層と、格子の層。
 */
public class ViewLayers {

    private final ViewLayer mainLayer = new ViewLayer();

    private final ViewLayer gridLayer = new ViewLayer();

    /**
     * @return 背景と図の要素の層
     */
    public ViewLayer getMainLayer() {
        return mainLayer;
    }

    /**
     * @return 格子の層
     */
    public ViewLayer getGridLayer() {
        return gridLayer;
    }
}
