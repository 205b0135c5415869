/*
 * Declares an activation presentation linked in several directions. It has activations to its left
 * and right, incoming and outgoing message presentations, an activator message with its
 * presentation, and termination presentations. It also exposes Y limits that moves and resizes
 * work within. All list-returning methods use raw Lists. Several queries have overloads that take
 * an IMessagePresentation array. Moves take a Vec2d, and isolate is documented as cutting every
 * link at once.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.List;

public interface IActivationPresentation extends IRectPresentation {

	boolean isNormalActivationPresentation();

	ILabelPresentation getFather();

	/**
	 * Two separate termination references are held here: relatedTp with its setter and getter, and
	 * termPs with its own pair further down.
	 */
	void setRelatedTp(ITerminationPresentation tp);

	ITerminationPresentation getRelatedTp();

	/**
	 * The left side offers both a direct list and a recursive list; the right side offers only a
	 * direct list.
	 */
	List getAllLeftActivation();

	List getAllLeftActivationRecursively();

	void addLeftActivation(IActivationPresentation aps);

	void removeLeftActivation(IActivationPresentation aps);

	void removeAllLeftActivations();

	List getAllRightActivations();

	void addRightActivation(IActivationPresentation aps);

	void removeRightActivation(IActivationPresentation aps);

	void removeAllRightActivationPs();

	/**
	 * Cuts every link of this activation: left and right activations on both sides, incoming and
	 * outgoing messages, and its servers (the lifeline it sits on).
	 */
	void isolate();

	/**
	 * The activator is set as a model UMessage, while getActivatorMp returns a presentation type.
	 */
	void setActivator(UMessage message);

	UMessage getActivator();

	IMessagePresentation getActivatorMp();

	void addIncomeMessage(IMessagePresentation mps);

	void removeAllIncomeMessages();

	void removeIncomeMessage(IMessagePresentation mps);

	List getAllIncomeMessages();

	void addOutMessage(IMessagePresentation ops);

	void removeAllOutMessages();

	void removeOutMessage(IMessagePresentation mps);

	List getAllOutMessages();

	List getAllMessages();

	double getDefaultWidth();

	double getDefaultHeight();

	void setAutoResize(boolean resize);

	IMessagePresentation getDestroyIncomeMessage();

	boolean getAutoResize();

	void setVisibility(boolean isVisible);

	boolean getVisibility();

	IActivationPresentation getMostLeftActivation();

	/**
	 * Both lookups take a starting Y value as a double.
	 */
	IMessagePresentation getTopOutMessage(double startY);

	IMessagePresentation getBottomOutMessage(double startY);

	double getResizeMinY();

	double getResizeMaxY();

	void moveRightActivationPs(Vec2d movement);

	/**
	 * Same move as the overload above, with an extra isGroup flag.
	 */
	void moveRightActivationPs(Vec2d movement, boolean isGroup);

	void moveTargetPsOfCreateMsg(IActivationPresentation movedAsynchronousActivation);

    void moveTargetPsOfDestroyMsg( IActivationPresentation movedAsynchronousActivation);

	/**
	 * Takes the movement vector together with a raw list of activations.
	 */
	void moveAll(Vec2d movement, List activatonPs);

	void resize();

	void resizeByMovingReturnMsg(double diffLength);

	void changeMessageEnd(double diffLengthTarget, double diffLengthSource);

	/**
	 * Takes and returns a raw list. The same signature is also declared on
	 * IClassifierRolePresentation.
	 */
	List getChainCRpsOfRelatedActivator(List chain);

	boolean hasChainRelatedAsynActivator(IActivationPresentation srcCAP);

	List getChainSourceAps();

	/**
	 * Overload of getChainSourceAps with a flag named isSynchronousOnly.
	 */
	List getChainSourceAps(boolean isSynchronousOnly);

	List getChainTargetAps();

	boolean isOnClassifierRole();

	IMessagePresentation getTopestOutMessage();

	IMessagePresentation getTopestInMessage();

	boolean isTargetApOfCreateMsg();

	boolean isSourceApOfCreateMsg();

	boolean isTargetApOfDestroyMsg();

	int getNumberOfLeftSelfAp();

	int getNumberOfCallNode(IActivationPresentation srcAP);

	int getNumberOfSelfCall(IActivationPresentation targetAP);

	double getMinLimitY();

	double getMinLimitMaxY();

	/**
	 * Overloads taking an IMessagePresentation array give the same limit queries with a set of
	 * messages passed in; here the array is named notEqualsMessages.
	 */
	double getMinLimitMaxY(IMessagePresentation[] notEqualsMessages);

	boolean exclude(IMessagePresentation[] messages);

	double getResizeMaxY(IMessagePresentation[] messages);

	ITerminationPresentation getTermPs();

	void setTermPs(ITerminationPresentation termPs);

	IActivationPresentation getOppositeAp();

	void updateOppsiteGate();

	boolean isAllIncomeMsgsReturnMsg();

	List getTargetAsynchronousAps();

	List getSelfMessageAps();

	void resetLocationX();

	/**
	 * Both checks accept any IUPresentation, not only activations.
	 */
	boolean isNeedNestActivation(IUPresentation sourcePresentation);

	boolean isCreateMessageSourceChainAp(IUPresentation targetPresentation);

	IActivationPresentation getCreateMessageActivationOnSameCR();

	IActivationPresentation getSourceChainCreateMessageActivation();
}
