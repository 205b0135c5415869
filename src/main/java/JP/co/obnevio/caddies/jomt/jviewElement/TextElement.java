/*
 * Text element built on EditableTextElement rather than AbstractDiagramElement; it only narrows
 * the constructor to ITextPresentation.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;

/**
 * テキストの図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class TextElement extends EditableTextElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public TextElement(ITextPresentation presentation) {
        super(presentation);
    }
}
