/*
 * Diagram element for an IMessagePresentation; its constructor forwards it to
 * AbstractDiagramElement and the class adds nothing.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;

/**
 * メッセージの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class MessageElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public MessageElement(IMessagePresentation presentation) {
        super(presentation);
    }
}
