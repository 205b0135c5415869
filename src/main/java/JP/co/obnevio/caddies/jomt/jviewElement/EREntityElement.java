/*
 * Diagram element for an ER entity presentation; its constructor only hands the presentation to
 * AbstractDiagramElement.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;

/**
 * ER エンティティの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class EREntityElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public EREntityElement(IEREntityPresentation presentation) {
        super(presentation);
    }
}
