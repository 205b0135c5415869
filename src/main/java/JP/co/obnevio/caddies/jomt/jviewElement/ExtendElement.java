/*
 * Diagram element for an IExtendPresentation, handed to AbstractDiagramElement; the class declares
 * no fields or methods of its own.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IExtendPresentation;

/**
 * 拡張の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ExtendElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ExtendElement(IExtendPresentation presentation) {
        super(presentation);
    }
}
