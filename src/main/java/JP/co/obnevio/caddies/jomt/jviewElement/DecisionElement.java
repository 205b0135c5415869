/*
 * Diagram element built on an IRectPresentation; the constructor passes it to
 * AbstractDiagramElement, and the class adds no members.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * 分岐・マージの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class DecisionElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public DecisionElement(IRectPresentation presentation) {
        super(presentation);
    }
}
