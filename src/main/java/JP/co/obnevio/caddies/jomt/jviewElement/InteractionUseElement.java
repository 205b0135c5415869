/*
 * Diagram element for an IInteractionUsePresentation; it only forwards the presentation to
 * AbstractDiagramElement and declares nothing more.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;

/**
 * 相互作用の利用の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class InteractionUseElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public InteractionUseElement(IInteractionUsePresentation presentation) {
        super(presentation);
    }
}
