/*
 * Diagram element for an association class anchor presentation; it only passes that presentation
 * on to the base class constructor.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;

/**
 * 関連クラスと関連をつなぐ線の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class AssociationClassAnchorElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public AssociationClassAnchorElement(IAssociationClassAnchorPresentation presentation) {
        super(presentation);
    }
}
