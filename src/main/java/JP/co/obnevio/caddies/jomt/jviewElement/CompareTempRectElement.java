/*
 * Diagram element for a compare temp rect presentation; it hands the presentation to the base
 * class and adds nothing.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ICompareTempRectPresentation;

/**
 * 比較の一時的な矩形の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class CompareTempRectElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public CompareTempRectElement(ICompareTempRectPresentation presentation) {
        super(presentation);
    }
}
