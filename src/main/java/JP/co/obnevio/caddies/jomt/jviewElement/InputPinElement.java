/*
 * Diagram element for an IInputPinPresentation; the constructor hands it to AbstractDiagramElement
 * and nothing else is added.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IInputPinPresentation;

/**
 * 入力ピンの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class InputPinElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public InputPinElement(IInputPinPresentation presentation) {
        super(presentation);
    }
}
