/*
 * Diagram element for an IObjectClassPresentation; it hands the presentation to
 * AbstractDiagramElement and declares no other members.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;

/**
 * オブジェクト (クラス)の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ObjectClassElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ObjectClassElement(IObjectClassPresentation presentation) {
        super(presentation);
    }
}
