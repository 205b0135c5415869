/*
 * Declares a generalization presentation that owns a label presentation as its rect. The rect can
 * be moved, centred and rebuilt, and the line points can be refreshed for it. Fixed sizes are a
 * circle width of 20, a line width of 25 and an offset of 5.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

public interface IERSubtypeRelationshipPresentation extends IGeneralizationPresentation {
	public static final double CIRCLE_WIDTH=20d;
	public static final double LINE_WIDTH=25d;
	public static final double LINE_OFFSET=5d;

	ILabelPresentation getRect();

	void setRect(ILabelPresentation rect);

	void updateRectLoc(Pnt2d newLoc);

	void setRectCenter(Pnt2d loc);

	void updatePointsForRect();

	void setRectForErSubType();
}
