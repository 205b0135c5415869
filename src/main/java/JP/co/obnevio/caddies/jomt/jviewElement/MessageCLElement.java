/*
 * Diagram element for an IMessageCLPresentation; the presentation goes to AbstractDiagramElement
 * and nothing else is declared.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;

/**
 * コミュニケーション図のメッセージの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class MessageCLElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public MessageCLElement(IMessageCLPresentation presentation) {
        super(presentation);
    }
}
