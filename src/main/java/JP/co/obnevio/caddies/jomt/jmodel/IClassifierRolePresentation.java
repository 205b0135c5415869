/*
 * Extends the object presentation for a role that owns a lifeline. It covers lifeline length,
 * location and bounds, a termination, create and destroy activations, and queries for the topmost
 * and lowest activations. Most of those queries have overloads that take an IMessagePresentation
 * array. Other methods shift activations, messages and covered presentations along the role.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.List;

public interface IClassifierRolePresentation extends IObjectPresentation {

	double getInitialWidth();

	double getInitialHeight();

	double getMultiLineStringHeight(String name);

	/**
	 * Redeclares getLineCount from a supertype with the same signature.
	 */
	@Override
	int getLineCount(String label);

	ITerminationPresentation getTermination();

	void updateTermination();

	void movePresentationsOnClassifierRole();

	IActivationPresentation getCreateActivation();

	IActivationPresentation getDestroyActivation();

	/**
	 * Each activation query from here to getLowestMaxYNonDestroyActivation comes as a pair: one
	 * without arguments and one taking an IMessagePresentation array.
	 */
	IActivationPresentation getTopestNonCreateActivation();

	IActivationPresentation getTopestNonCreateActivation(IMessagePresentation[] mps);

	IActivationPresentation getTopestActivation();

	IActivationPresentation getTopestActivation(IMessagePresentation[] mps);

	/**
	 * Takes a Y value and a raw list of activations to leave out, and returns a raw list.
	 */
	List getActivationTopOfY(double y, List excludeActivations);

	IActivationPresentation getLowestMinYActivation();

	IActivationPresentation getLowestMinYActivation(IMessagePresentation[] mps);

	IActivationPresentation getLowestMaxYActivation();

	IActivationPresentation getLowestMaxYActivation(IMessagePresentation[] mps);

	IActivationPresentation getLowestMaxYNonDestroyActivation();

	IActivationPresentation getLowestMaxYNonDestroyActivation(IMessagePresentation[] mps);

	void moveNormalMsgBlowCreateAboveDestroy();

	void moveActivationBlowCreateAct();

	void moveActivationAboveDestroyAct();

	double getLifelineLength();

	/**
	 * Lifeline length is set as a double here and, through setLifeLength, as a String.
	 */
	void setLifelineLength(double length);

	void setLifeLength(String height);

	double getLifelineLocX();

	double getLifelineLocY();

	Pnt2d getLifelineLocation();

	double getLifelineMinLength();

	void alignToTop();

	boolean hasTermination();

	double getLifelineMaxY();

	double getMinLifelineMaxY();

	void updateLifeline();

	List getChainCRpsOfRelatedActivator(List chain);

	void adjustToOneLine();

	void moveCoveredBy();

	void moveAllClassifier();

	void fitAllLifelineLengthOfMine();

	void fitSomeLifelineLengthOfMine(List activations);

	List getCoveredByPresentations();

	Rectangle2d getBodyBoundsRect();

	IMessagePresentation getIncomingCreateMsg();
}
