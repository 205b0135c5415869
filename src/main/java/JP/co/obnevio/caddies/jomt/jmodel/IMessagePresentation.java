/*
 * Declares what a drawn UMessage must offer: its UMessage and index, tests for each message kind,
 * and two lists of linked messages, branch children and branch parents, each with add, remove,
 * remove-all and get methods. Geometry methods return points for hit testing, the top and bottom
 * points and a default width, while the needMove and change methods decide whether and where the
 * source and target ends shift. Lists and sets come back as raw types, so callers cast the
 * elements themselves. Visibility setters switch parts of the label on or off.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

import java.util.List;
import java.util.Set;

/**
 * <p>UMessageのプレゼンテーション・インターフェース</p>
 */
public interface IMessagePresentation extends IRelatable, IEndpointOwner, IBinaryRelationPresentation, IDeletable {

    /**
     * Branch children are kept apart from branch parents (addBrachParentMessage). Removing from
     * one list does not touch the other.
     */
    public void addBrachMessage(IMessagePresentation message);

    public void removeBrachMessage(IMessagePresentation message);

    /**
     * Empties the branch child list. removeAllBrachParentMessage does the same for the parents.
     */
    public void removeAllBrachMessage();


    /**
     * Takes no argument, unlike addBrachParentMessage and removeBrachParentMessage, which each
     * take one message.
     */
    public void resetBranchParent();

    public List getAllBrachMessage();

    /**
     * A second getter for the branch children besides getAllBrachMessage; the order of the
     * returned raw List is left to implementations.
     */
    public List getSortBranchMessage();


    public void addBrachParentMessage(IMessagePresentation message);


    public void removeBrachParentMessage(IMessagePresentation message);


    public void removeAllBrachParentMessage();

    public List getAllBrachParentMessage();

    public boolean hasBranchMessage();

    public boolean canBeParentMessageOfBranch();


    public void setIndex(String index);


    public String getIndex();

    public UMessage getMessage();

    public void correctOuterPntsOfBranchMsg();

    public boolean isBranchMessage();


    public boolean isReserveMessage();


    public boolean isReturnMsgPresentation();


    public boolean isCreateMsgPresentation();


    public boolean isDestroyMsgPresentation();


    public boolean isLostMsgPresentation();


    public boolean isFoundMsgPresentation();


    public boolean isSelfMsgPresentation();

    public void changeAllBranchSourceEnd();

    /**
     * Takes a y coordinate, while changeAllBranchSourceEnd takes none.
     */
    public void changeSourceEnd(double startY);

    public boolean needMoveSourceAp();


    /**
     * Overload that checks against a given list of branch messages. needMoveTargetAp takes the
     * same kind of list.
     */
    public boolean needMoveSourceAp(List allBranchMsgs);

    /**
     * Unlike needMoveSourceAp, this has no no-argument form.
     */
    public boolean needMoveTargetAp(List allBranchMsgs);


    public void resetRelationOfBranchMsg();


    public void resetTargetEnd();

    public Pnt2d[] getPointsForJudge();


    public List getRelatedInteractionUse();

    public IMessagePresentation getReturnMsg();

    public IMessagePresentation getActivatorPs();

    public boolean isNormalMsgPresentation();


    public boolean isLeftFrameMessage();


    public boolean isRightFrameMessage();


    public List getSubMessages();

    public Pnt2d getTopPoint();

    public Pnt2d getBottomPoint();


    public double getDefaultWidth();

    public List getTopMessageInteractionUses();

    public List getBottomMessageInteractionUses();


    /**
     * Returns a raw Set, so duplicates are not kept.
     */
    public Set getClassifierRolesOn();


    public IActivationPresentation getOppositeActivation(IActivationPresentation activation);

    /**
     * One setter per label part; setStereotypeVisibility is declared here but not in
     * IMessageCLPresentation or ITimingMessagePresentation.
     */
    public void setParameterVisibility(boolean visibility);
    public void setParameterTypeVisibility(boolean visibility);
    public void setParameterDirectionKindVisibility(boolean visibility);
    public void setReturnValueVisibility(boolean visibility);
    public void setReturnValueVariableVisibility(boolean visibility);
    public void setStereotypeVisibility(boolean visibility);
}
