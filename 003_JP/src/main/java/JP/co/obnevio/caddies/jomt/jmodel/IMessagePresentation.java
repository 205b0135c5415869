/*
 * Declares a message presentation that is a binary relation and can hold branch messages and
 * branch parent messages, each returned as an untyped List. Besides adding and removing branches,
 * it exposes kind tests (normal, return, create, destroy, lost, found, self, and left or right
 * frame), endpoint changes driven by a ratio, and top, bottom and judge points for geometry. It
 * also joins Sequenced, Notable and IDrawableElement.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;

import java.util.List;
import java.util.Set;

public interface IMessagePresentation extends Sequenced, Notable,
		IBinaryRelationPresentation,IDrawableElement {

	/**
	 * Branch children are added and removed one at a time here. getAllBrachMessage and
	 * getSortBranchMessage return them as raw Lists, so callers cast each element themselves.
	 */
	public void addBrachMessage(IMessagePresentation message);

	public void removeBrachMessage(IMessagePresentation message);

	public void removeAllBrachMessage();

	public void resetBranchParent();

	public List getAllBrachMessage();

	public List getSortBranchMessage();

	/**
	 * The parent side of the branch relation has its own add, remove, clear and get methods,
	 * separate from the child-side methods above.
	 */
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

	public void changeSourceEnd(double ratio);

	/**
	 * needMoveSourceAp has a no-argument form and a form that takes an exclusion List, while
	 * needMoveTargetAp has only the List form.
	 */
	public boolean needMoveSourceAp();

	public boolean needMoveSourceAp(List excludeList);

	public boolean needMoveTargetAp(List exclude);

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

	public Set getClassifierRolesOn();

	/**
	 * Takes one activation presentation and returns another of the same type.
	 */
	public IActivationPresentation getOppositeActivation(
			IActivationPresentation ap);
}
