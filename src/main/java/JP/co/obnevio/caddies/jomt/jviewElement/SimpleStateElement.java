/*
 * Diagram element for a simple state presentation, with no behavior of its own beyond the typed
 * constructor shown.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;

/**
 * 単純状態の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class SimpleStateElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public SimpleStateElement(ISimpleStatePresentation presentation) {
        super(presentation);
    }
}
