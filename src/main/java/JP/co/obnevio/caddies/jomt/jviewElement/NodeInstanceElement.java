/*
 * Diagram element for an INodeInstancePresentation; it only forwards the presentation to
 * AbstractDiagramElement and declares no state.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;

/**
 * ノードのインスタンスの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class NodeInstanceElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public NodeInstanceElement(INodeInstancePresentation presentation) {
        super(presentation);
    }
}
