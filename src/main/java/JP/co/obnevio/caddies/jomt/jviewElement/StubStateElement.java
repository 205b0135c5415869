/*
 * Diagram element for a stub state presentation, inheriting its drawing and selection behavior
 * from AbstractDiagramElement unchanged.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;

/**
 * スタブ状態の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class StubStateElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public StubStateElement(IStubStatePresentation presentation) {
        super(presentation);
    }
}
