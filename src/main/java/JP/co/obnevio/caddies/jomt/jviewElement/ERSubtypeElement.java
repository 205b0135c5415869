/*
 * Diagram element for an ER subtype relationship presentation; its only member passes the
 * presentation on to AbstractDiagramElement.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;

/**
 * ER サブタイプの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ERSubtypeElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ERSubtypeElement(IERSubtypeRelationshipPresentation presentation) {
        super(presentation);
    }
}
