/*
 * Shallow history element that accepts any IRectPresentation and relies entirely on
 * AbstractDiagramElement for its drawing and state.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * 浅い履歴の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ShallowHistoryElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ShallowHistoryElement(IRectPresentation presentation) {
        super(presentation);
    }
}
