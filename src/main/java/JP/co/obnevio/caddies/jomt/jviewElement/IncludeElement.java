/*
 * Diagram element for an IIncludePresentation; the presentation goes to AbstractDiagramElement and
 * the class adds no state.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;

/**
 * 包含 (インクルード)の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class IncludeElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public IncludeElement(IIncludePresentation presentation) {
        super(presentation);
    }
}
