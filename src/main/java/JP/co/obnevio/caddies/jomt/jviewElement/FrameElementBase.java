/*
 * Diagram element for an IFramePresentation; the presentation is handed to AbstractDiagramElement
 * and the class adds no members.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;

/**
 * 図のフレームの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class FrameElementBase extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public FrameElementBase(IFramePresentation presentation) {
        super(presentation);
    }
}
