/*
 * Diagram element for an IMMTopicPresentation that narrows getBounds to return a Rectangle2d and
 * reports itself as showed only when it is shown and its presentation says the parents are not all
 * folded.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;

import java.awt.geom.Rectangle2D;

/**
 * マインドマップのトピックの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class MMTopicElement extends AbstractDiagramElement implements ExpandableElementView {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public MMTopicElement(IMMTopicPresentation presentation) {
        super(presentation);
    }

    /**
     * @return トピックの外接矩形 (モデル座標)
     */
    @Override
    public Rectangle2d getBounds() {
        Rectangle2D bounds = super.getBounds();
        // Null and existing Rectangle2d values are returned as they are; any other Rectangle2D is
        // copied into a new Rectangle2d with the same coordinates.
        return bounds == null || bounds instanceof Rectangle2d ? (Rectangle2d) bounds
                : new Rectangle2d(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    /**
     * @return 表示されていて、親のトピックがどれも折りたたまれていないなら true
     */
    public boolean isShowed() {
        // The cast holds because the constructor accepts only an IMMTopicPresentation.
        return isShown() && !((IMMTopicPresentation) getPresentation()).isAllParentFolded();
    }
}
