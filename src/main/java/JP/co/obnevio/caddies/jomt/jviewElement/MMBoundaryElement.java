/*
 * Diagram element for an IMMBoundaryPresentation; it hands the presentation to
 * AbstractDiagramElement and declares nothing else.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;

/**
 * マインドマップの境界の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class MMBoundaryElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public MMBoundaryElement(IMMBoundaryPresentation presentation) {
        super(presentation);
    }
}
