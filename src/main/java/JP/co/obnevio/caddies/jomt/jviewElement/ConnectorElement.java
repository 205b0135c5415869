/*
 * Diagram element for a connector presentation; it hands the presentation to the base class and
 * adds nothing else.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;

/**
 * コネクタの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ConnectorElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ConnectorElement(IConnectorPresentation presentation) {
        super(presentation);
    }
}
