/*
 * Diagram element for a classifier presentation; it hands the presentation to the base class and
 * adds nothing else.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;

/**
 * クラスなどの分類子の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ClassifierElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ClassifierElement(IClassifierPresentation presentation) {
        super(presentation);
    }
}
