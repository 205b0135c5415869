/*
 * Diagram element taking an IObjectFlowStatePresentation; it forwards the presentation to
 * AbstractDiagramElement and declares no members.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;

/**
 * 参照のオブジェクトフロー状態の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ObjectFlowRefElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ObjectFlowRefElement(IObjectFlowStatePresentation presentation) {
        super(presentation);
    }
}
