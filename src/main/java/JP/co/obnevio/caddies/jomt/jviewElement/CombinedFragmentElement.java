/*
 * Diagram element for a combined fragment presentation; it hands the presentation to the base
 * class and adds nothing.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;

/**
 * 複合フラグメントの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class CombinedFragmentElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public CombinedFragmentElement(ICombinedFragmentPresentation presentation) {
        super(presentation);
    }
}
