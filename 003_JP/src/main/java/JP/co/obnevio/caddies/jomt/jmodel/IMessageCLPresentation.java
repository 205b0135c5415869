/*
 * Declares the contract for a message presentation tied to a link presentation. It carries an
 * index string, a name label, a point ratio and a direction flag, and it exposes the point arrays,
 * arrow points, link point and link angle used to place and draw it. The interface combines
 * Sequenced, Notable, ILabelPresentation and IDrawableElement, so an implementer must satisfy all
 * four.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

import java.util.List;

public interface IMessageCLPresentation extends Sequenced, Notable,
		ILabelPresentation,IDrawableElement {

	public void setIndex(String index);

	public ILabelPresentation getNamePresentation();

	public void setNamePresentation(ILabelPresentation namePresentation);

	public String getIndex();

	/**
	 * The ratio can be set as a double or as text, but getPointRatio reads it back only as a
	 * double.
	 */
	public void setPointRatio(double ratio);

	public void setPointRatio(String ratio);

	public double getPointRatio();

	/**
	 * The setter names its flag isInFrameDirection, and getDirection reads the same flag back.
	 */
	public void setDirection(boolean isInFrameDirection);

	public boolean getDirection();

	public void setLinkPresentation(ILinkPresentation link);

	public ILinkPresentation getLinkPresentation();

	public void updateMessage();

	public void updatePoints();

	public Pnt2d[] getMessageCLPoints();

	public void setMessageCLPoints(Pnt2d[] points);

	public void updateNamePresentation();

	public Pnt2d getDefaultNamePnt();

	public Pnt2d getDefaultPoint();

	public Pnt2d[] getArrowPoints();

	/**
	 * Takes an end point and an angle and returns a point array. getLinkPoint and getLinkAngle
	 * return a point and an angle of the same types.
	 */
	public Pnt2d[] getNewPoints(Pnt2d endPoint, double angle);

	public Pnt2d getLinkPoint();

	public double getLinkAngle();

	public UMessage getMessage();

	public boolean isReturnMsgPresentation();

	public boolean isCreateMsgPresentation();

	public boolean isDestroyMsgPresentation();

	public boolean isSelfMsgPresentation();

	public void addStereotypePresentation(
			ILabelPresentation stereotypePresentation);

	public ILabelPresentation getStereotypePresentation(int index);

	public List getStereotypePresentations();

	public void setStereotypePresentations(List stereotypePresentations);

	/**
	 * Takes raw x and y doubles rather than a Pnt2d, and returns a Pnt2d.
	 */
	public Pnt2d getNearestPointOnArrow(double x, double y);
}
