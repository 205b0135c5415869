/*
 * Diagram element for an IObjectLinkPresentation; it only forwards the presentation to
 * AbstractDiagramElement and declares nothing else.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;

/**
 * オブジェクト間のリンクの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ObjectLinkElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ObjectLinkElement(IObjectLinkPresentation presentation) {
        super(presentation);
    }
}
