/*
 * Diagram element for an IMMEdgePresentation; the constructor forwards it to
 * AbstractDiagramElement and no members are added.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;

/**
 * マインドマップの枝の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class MMEdgeElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public MMEdgeElement(IMMEdgePresentation presentation) {
        super(presentation);
    }
}
