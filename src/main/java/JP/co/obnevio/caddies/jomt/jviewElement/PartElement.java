/*
 * Diagram element for an IPartPresentation; the constructor forwards it to AbstractDiagramElement
 * and nothing else is declared.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;

/**
 * パートの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class PartElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public PartElement(IPartPresentation presentation) {
        super(presentation);
    }
}
