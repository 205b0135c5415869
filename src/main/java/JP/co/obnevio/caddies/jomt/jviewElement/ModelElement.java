/*
 * Diagram element for an IModelPresentation; it passes the presentation to AbstractDiagramElement
 * and adds no members.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;

/**
 * モデルの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ModelElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ModelElement(IModelPresentation presentation) {
        super(presentation);
    }
}
