/*
 * Diagram element for an IRectPresentation whose body painting is replaced so that paintOval draws
 * it within the given screen rectangle.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

import java.awt.Graphics2D;

/**
 * 楕円の形 (スタイルの矩形の種類が "oval") で描く矩形の図要素。外接矩形に内接する楕円と名前を描きます。
 */
public class OvalElement extends AbstractDiagramElement {

    /**
     * @param presentation 表すプレゼンテーション
     */
    public OvalElement(IRectPresentation presentation) {
        super(presentation);
    }

    /**
     * Receives the same x, y, w, h the inherited painting passes in and forwards them unchanged to
     * paintOval.
     */
    @Override
    protected void paintBody(Graphics2D g, int x, int y, int w, int h) {
        paintOval(g, x, y, w, h);
    }
}
