/*
 * Label presentation for a message that is also relatable, endpoint-owning and deletable. It is
 * tied to a link presentation through a point ratio, a direction flag, a link point and a link
 * angle. It owns separate name and stereotype label presentations and its own point and arrow
 * arrays. It reports whether the message is return, create, destroy or self.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

import java.util.List;

public interface IMessageCLPresentation extends IRelatable, IEndpointOwner, ILabelPresentation, IDeletable {

    public void setIndex(String index);


    public ILabelPresentation getNamePresentation();

    public void setNamePresentation(ILabelPresentation presentation);


    public String getIndex();

    /**
     * Ratio can be set as a double or as a String. The getter returns a double.
     */
    public void setPointRatio(double ratio);

    public void setPointRatio(String ratio);

    public double getPointRatio();

    public void setDirection(boolean direction);

    public boolean getDirection();


    public void setLinkPresentation(ILinkPresentation presentation);


    public ILinkPresentation getLinkPresentation();

    public void updateMessage();

    public void updatePoints();

    /**
     * Message points come as a Pnt2d array, which can be replaced as a whole through
     * setMessageCLPoints.
     */
    public Pnt2d[] getMessageCLPoints();


    public void setMessageCLPoints(Pnt2d[] points);

    public void updateNamePresentation();

    public Pnt2d getDefaultNamePnt();


    public Pnt2d getDefaultPoint();


    public Pnt2d[] getArrowPoints();


    /**
     * Builds a point array from a base point and an angle.
     */
    public Pnt2d[] getNewPoints(Pnt2d point, double angle);


    public Pnt2d getLinkPoint();


    public double getLinkAngle();

    public UMessage getMessage();

    public boolean isReturnMsgPresentation();


    public boolean isCreateMsgPresentation();


    public boolean isDestroyMsgPresentation();


    public boolean isSelfMsgPresentation();


    public void addStereotypePresentation(ILabelPresentation presentation);


    /**
     * Stereotype labels are kept in a list. They can be added singly, read by index, or replaced
     * as a raw List.
     */
    public ILabelPresentation getStereotypePresentation(int index);

    public List getStereotypePresentations();


    public void setStereotypePresentations(List presentations);


    /**
     * Finds the arrow point nearest to the given x and y coordinates.
     */
    public Pnt2d getNearestPointOnArrow(double x, double y);

    /**
     * Five independent flags for showing parameters, parameter types, direction kinds, return
     * values and return-value variables.
     */
    public void setParameterVisibility(boolean visibility);
    public void setParameterTypeVisibility(boolean visibility);
    public void setParameterDirectionKindVisibility(boolean visibility);
    public void setReturnValueVisibility(boolean visibility);
    public void setReturnValueVariableVisibility(boolean visibility);
}
