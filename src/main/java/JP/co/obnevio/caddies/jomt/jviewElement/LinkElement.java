package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;

/**
 * リンクの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class LinkElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public LinkElement(ILinkPresentation presentation) {
        super(presentation);
    }
}
