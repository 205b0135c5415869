/*
 * Declares a label presentation for a frame, with header and abbreviated-type sizes and a resize
 * rectangle typed as java.awt.geom.Rectangle2D.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.awt.geom.Rectangle2D;

public interface IFramePresentation extends ILabelPresentation {

    /**
     * Integer.MAX_VALUE is the largest int, so a Math.min over depths, as in getMinClientDepth,
     * picks any other depth over a frame's.
     */
    public static final int DEPTH_OF_FRAME = Integer.MAX_VALUE;

	double getResizeWidth();

	double getResizeHeight();

	Rectangle2D getResizeRect();

	String getAbbreviateType();

	double getAbbreviateTypeWidth();

	double getAbbreviateTypeHeight();

	double getHeaderWidth();

	double getHeaderHeight();
}
