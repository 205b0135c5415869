/*
 * Diagram element for an IMMLinkPresentation, passed to AbstractDiagramElement; the class declares
 * no fields or methods.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;

/**
 * マインドマップのリンクの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class MMLinkElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public MMLinkElement(IMMLinkPresentation presentation) {
        super(presentation);
    }
}
