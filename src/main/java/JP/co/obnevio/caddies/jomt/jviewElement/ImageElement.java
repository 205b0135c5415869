/*
 * Diagram element built on an IImagePresentation; the constructor passes it to
 * AbstractDiagramElement and nothing else is declared.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;

/**
 * 画像の図の要素。プレゼンテーションの外接矩形 (線なら折れ線) と名前で描かれます。
 */
public class ImageElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public ImageElement(IImagePresentation presentation) {
        super(presentation);
    }
}
