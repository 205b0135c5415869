/*
 * Diagram element for an IObjectFlowStatePresentation; the constructor passes it to
 * AbstractDiagramElement and nothing else is added.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;

/**
 * 状態付きの分類子のオブジェクトフロー状態の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ObjectFlowElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ObjectFlowElement(IObjectFlowStatePresentation presentation) {
        super(presentation);
    }
}
