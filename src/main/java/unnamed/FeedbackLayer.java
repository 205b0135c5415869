/*
 * Holds a list of transient figures and paints them in the order they were added. add skips a
 * figure already in the list, compared by equals, and clear empties the list so the next paint
 * draws nothing.
 */
package unnamed;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * キャンバスの上に一時的に描く図形 (ドラッグ中の線や枠など) の層。図の要素より手前に描かれ、
 * 図のモデルには入りません。
 */
public class FeedbackLayer {

    private final List figures = new ArrayList();

    /**
     * @param figure 加える図形
     */
    public void add(DiagramElement figure) {
        if (!figures.contains(figure)) {
            figures.add(figure);
        }
    }

    /**
     * 図形をすべて取り除きます。
     */
    public void clear() {
        figures.clear();
    }

    /**
     * 図形を加えた順に描きます。
     *
     * @param g 描画先
     * @param converter モデル座標から画面座標への変換
     */
    public void paint(Graphics2D g, CoordinateConverter converter) {
        // Iterates over a copy, so a figure that changes the layer while painting does not break
        // the loop.
        for (Object figure : new ArrayList(figures)) {
            ((DiagramElement) figure).paint(g, converter);
        }
    }
}
