/*
 * Diagram element for an ILinePresentation; the constructor passes it to AbstractDiagramElement
 * and the class adds nothing.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;

/**
 * 線の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class LineElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public LineElement(ILinePresentation presentation) {
        super(presentation);
    }
}
