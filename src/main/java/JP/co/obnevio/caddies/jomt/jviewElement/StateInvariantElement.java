/*
 * Diagram element for a state invariant presentation; it only passes that presentation to
 * AbstractDiagramElement and adds no behavior.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;

/**
 * 状態不変条件の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class StateInvariantElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public StateInvariantElement(IStateInvariantPresentation presentation) {
        super(presentation);
    }
}
