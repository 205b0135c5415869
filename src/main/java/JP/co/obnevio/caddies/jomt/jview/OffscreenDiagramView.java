package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.List;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.GraphicsWrapper;
import unnamed.ViewLayer;

/**
 * 画面に置かない図エディタ。図エディタと同じキャンバスで、図を画像などの描画先に描きます (サムネイル)。
 */
public class OffscreenDiagramView extends DiagramView {

    /** 図の要素をまとめる要素の層。 */
    private DiagramElementLayer elementLayer;

    /**
     * @param diagram 描く図
     * @param info 図とカメラ
     */
    public OffscreenDiagramView(UDiagram diagram, DiagramViewInfo info) {
        super(info, null, info.isGridMode());
    }

    /**
     * 範囲の左上を描画先の (0, 0) に等倍で描く変換を作ります。倍率はあとで掛けます。
     *
     * @param x 範囲の左端 (モデル座標)
     * @param y 範囲の上端 (モデル座標)
     * @param width 範囲の幅 (モデル座標)
     * @param height 範囲の高さ (モデル座標)
     * @return 変換
     */
    public static CoordinateConverter createTransform(double x, double y, double width, double height) {
        return DiagramCanvas.createViewport(x, y, width, height);
    }

    /**
     * @return このビューの層: 図の要素の層と、キャンバスの格子の層
     */
    public List<ViewLayer> getLayers() {
        if (elementLayer == null) {
            elementLayer = new DiagramElementLayer(getViewer());
        }
        List<ViewLayer> layers = new ArrayList<ViewLayer>();
        layers.add(elementLayer);
        DiagramCanvas canvas = getCanvas();
        if (canvas != null) {
            layers.add(canvas.getLayers().getGridLayer());
        }
        return layers;
    }

    /**
     * 図の要素を読み直してから、範囲に掛かる要素を描画先に描きます。
     *
     * @param graphics 描く先
     * @param transform モデル座標から描画先の座標への変換
     * @param clip 描く範囲 (モデル座標)
     */
    public void drawDiagram(GraphicsWrapper graphics, CoordinateConverter transform, Rectangle2d clip) {
        DiagramCanvas canvas = getCanvas();
        canvas.refresh();
        canvas.draw(graphics, transform, clip);
    }
}
