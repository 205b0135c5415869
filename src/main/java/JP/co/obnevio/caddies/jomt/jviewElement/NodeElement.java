/*
 * Diagram element for an IClassifierPresentation; the constructor hands it to
 * AbstractDiagramElement and nothing else follows.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;

/**
 * ノードの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class NodeElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public NodeElement(IClassifierPresentation presentation) {
        super(presentation);
    }
}
