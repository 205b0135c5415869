/*
 * Declares a label presentation around a UInteractionUse. It exposes name sizes, all, incoming and
 * outgoing related messages, top and bottom gate activations and messages, and an endpoint for
 * each message. It also gives the covered classifier roles as a Set and the enclosing combined
 * fragment.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;

import java.util.List;
import java.util.Set;

public interface IInteractionUsePresentation extends ILabelPresentation {

	UInteractionUse getInteractionUse();

	double getNameWidth();

	double getNameHeight();

	double getHeadNameWidth();

	double getHeadNameHeight();

	List getAllRelatedMessages();

	/**
	 * Takes the largest endpoint X as a double.
	 */
	void updateGatesHorizontally(double maxEndpointX);

	IActivationPresentation getTopGatePs();

	IActivationPresentation getBottomGatePs();

	
	ICombinedFragmentPresentation getParentCombinedFragment();
	List getAllIncomingMessages();

	List getAllOutgoingMessages();

	void updateBody();

	IMessagePresentation getTopMessage();

	IMessagePresentation getBottomMessage();

	Pnt2d getEndPoint(IMessagePresentation mp);

	Set getCoveredClassifierRoles();
}
