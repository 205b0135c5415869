/*
 * Diagram element for an IRectPresentation; its single constructor forwards the presentation to
 * AbstractDiagramElement and nothing more.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

/**
 * フォーク・ジョインの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ForkJoinElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ForkJoinElement(IRectPresentation presentation) {
        super(presentation);
    }
}
