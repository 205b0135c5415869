package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;

/**
 * マインドマップのトピックの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class MMTopicElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public MMTopicElement(IMMTopicPresentation presentation) {
        super(presentation);
    }
}
