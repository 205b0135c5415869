/*
 * Rectangle diagram element that only narrows the constructor to IRectPresentation and inherits
 * all drawing from AbstractDiagramElement.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * 矩形の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class RectElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public RectElement(IRectPresentation presentation) {
        super(presentation);
    }
}
