/*
 * Diagram element for an activation presentation; it hands the presentation to the base class and
 * adds nothing else.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;

/**
 * 活性区間の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ActivationElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ActivationElement(IActivationPresentation presentation) {
        super(presentation);
    }
}
