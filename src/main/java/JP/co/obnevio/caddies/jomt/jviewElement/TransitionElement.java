/*
 * Diagram element for a transition presentation, inheriting everything from AbstractDiagramElement
 * beyond the typed constructor shown.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;

/**
 * 遷移の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class TransitionElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public TransitionElement(ITransitionPresentation presentation) {
        super(presentation);
    }
}
