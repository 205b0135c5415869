/*
 * Diagram element for a classifier role presentation; it hands the presentation to the base class
 * and adds nothing.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;

/**
 * ライフライン (分類子ロール)の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ClassifierRoleElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ClassifierRoleElement(IClassifierRolePresentation presentation) {
        super(presentation);
    }
}
