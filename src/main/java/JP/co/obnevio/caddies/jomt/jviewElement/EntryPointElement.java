/*
 * Diagram element for an IEntryPointPresentation; the constructor passes it to
 * AbstractDiagramElement and nothing else is added.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IEntryPointPresentation;

/**
 * 開始点の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class EntryPointElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public EntryPointElement(IEntryPointPresentation presentation) {
        super(presentation);
    }
}
