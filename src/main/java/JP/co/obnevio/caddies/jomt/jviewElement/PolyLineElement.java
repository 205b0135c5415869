/*
 * Diagram element for a polyline presentation, adding nothing to AbstractDiagramElement beyond
 * accepting that presentation type in its constructor.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IPolyLinePresentation;

/**
 * 折れ線の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class PolyLineElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public PolyLineElement(IPolyLinePresentation presentation) {
        super(presentation);
    }
}
