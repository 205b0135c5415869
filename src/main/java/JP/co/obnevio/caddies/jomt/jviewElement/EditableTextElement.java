package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 図の上で直接編集できる文字の要素。文字の位置 (モデル座標) を持ち、検索の一致はこの位置の順に並びます。
 */
public class EditableTextElement extends AbstractDiagramElement {

    /** 文字の左上の x 座標 (モデル座標)。 */
    public double locationX;

    /** 文字の左上の y 座標 (モデル座標)。 */
    public double locationY;

    /**
     * @param presentation 表す文字のプレゼンテーション
     */
    public EditableTextElement(IUPresentation presentation) {
        super(presentation);
        updateLocation();
    }

    /**
     * 配置をやり直し、文字の位置をプレゼンテーションの位置に合わせます。
     */
    @Override
    public void updateLayout() {
        super.updateLayout();
        updateLocation();
    }

    private void updateLocation() {
        IUPresentation presentation = getPresentation();
        if (presentation instanceof IJomtPresentation) {
            Pnt2d location = ((IJomtPresentation) presentation).getLocation();
            if (location != null) {
                locationX = location.x;
                locationY = location.y;
            }
        }
    }
}
