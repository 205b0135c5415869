/*
 * Diagram element for a duration constraint presentation; it adds nothing of its own and passes
 * the presentation to AbstractDiagramElement.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IDurationConstraintPresentation;

/**
 * 継続時間制約の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class DurationConstraintElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public DurationConstraintElement(IDurationConstraintPresentation presentation) {
        super(presentation);
    }
}
