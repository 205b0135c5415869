/*
 * Diagram element for an INoteAnchorPresentation; the presentation is passed to
 * AbstractDiagramElement and no behavior is added.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;

/**
 * ノートのアンカーの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class NoteAnchorElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public NoteAnchorElement(INoteAnchorPresentation presentation) {
        super(presentation);
    }
}
