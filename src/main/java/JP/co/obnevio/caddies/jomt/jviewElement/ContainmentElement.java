/*
 * Diagram element for a containment presentation; it hands the presentation to the base class and
 * adds nothing else.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IContainmentPresentation;

/**
 * 包含の線の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ContainmentElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ContainmentElement(IContainmentPresentation presentation) {
        super(presentation);
    }
}
