/*
 * Diagram element for an association class presentation; it hands the presentation to the base
 * class and adds nothing.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;

/**
 * 関連クラスの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class AssociationClassElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public AssociationClassElement(IAssociationClassPresentation presentation) {
        super(presentation);
    }
}
