/*
 * Use case element that overrides paintBody to draw an oval inside its bounds, plus a slanted mark
 * when the business flag is set. The flag is fixed at construction, and the one-argument
 * constructor sets it to false.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;

import java.awt.Graphics2D;

/**
 * ユースケースの図の要素。外接矩形に内接する楕円と名前を描きます。
 * ビジネスユースケースでは、楕円の左下に斜めの線を加えます。
 */
public class UseCaseElement extends AbstractDiagramElement {

    private final boolean business;

    /**
     * @param presentation 表すプレゼンテーション
     */
    public UseCaseElement(IUseCasePresentation presentation) {
        this(presentation, false);
    }

    /**
     * @param presentation 表すプレゼンテーション
     * @param business ビジネスユースケースなら true
     */
    public UseCaseElement(IUseCasePresentation presentation, boolean business) {
        super(presentation);
        this.business = business;
    }

    /**
     * @return ビジネスユースケースなら true
     */
    public boolean isBusiness() {
        return business;
    }

    @Override
    protected void paintBody(Graphics2D g, int x, int y, int w, int h) {
        paintOval(g, x, y, w, h);
        if (business) {
            // The line runs from one-eighth of the width at three-quarters of the height down to
            // one-quarter of the width on the bottom edge, using integer division; with x=0, y=0,
            // w=80, h=40 it goes from (10,30) to (20,40).
            g.drawLine(x + w / 8, y + h * 3 / 4, x + w / 4, y + h);
        }
    }
}
