/*
 * Diagram element for a port presentation; it only narrows the constructor argument and leaves all
 * behavior to AbstractDiagramElement.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;

/**
 * ポートの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class PortElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public PortElement(IPortPresentation presentation) {
        super(presentation);
    }
}
