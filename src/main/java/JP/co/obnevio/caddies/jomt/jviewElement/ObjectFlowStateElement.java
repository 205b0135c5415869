/*
 * Diagram element for an IObjectFlowStatePresentation; the presentation is handed to
 * AbstractDiagramElement and the class adds nothing.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;

/**
 * オブジェクトフロー状態の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ObjectFlowStateElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ObjectFlowStateElement(IObjectFlowStatePresentation presentation) {
        super(presentation);
    }
}
