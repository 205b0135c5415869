/*
 * Diagram element for a submachine state presentation; it hands that presentation to
 * AbstractDiagramElement and adds nothing else.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;

/**
 * サブマシン状態の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class SubmachineStateElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public SubmachineStateElement(ISubmachineStatePresentation presentation) {
        super(presentation);
    }
}
