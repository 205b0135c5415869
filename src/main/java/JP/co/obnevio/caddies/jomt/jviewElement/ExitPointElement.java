/*
 * Diagram element for an IExitPointPresentation; the presentation goes to AbstractDiagramElement
 * and no other members are declared.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IExitPointPresentation;

/**
 * 終了点の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ExitPointElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ExitPointElement(IExitPointPresentation presentation) {
        super(presentation);
    }
}
