/*
 * Diagram element for a time constraint presentation; the typed constructor is its only addition
 * to AbstractDiagramElement.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ITimeConstraintPresentation;

/**
 * 時間制約の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class TimeConstraintElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public TimeConstraintElement(ITimeConstraintPresentation presentation) {
        super(presentation);
    }
}
