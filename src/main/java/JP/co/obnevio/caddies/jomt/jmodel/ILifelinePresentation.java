/*
 * Declares an object presentation with state-condition label presentations looked up by int
 * number, state-line presentations, and previous and next links to other lifelines, forming a
 * doubly linked chain.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.List;

public interface ILifelinePresentation extends IObjectPresentation {

	ILabelPresentation getStateConditionPresentation(int stateConditionNumber);

	List getStateConditionPresentations();

	List getStateLinePresentations();

	void notifyStateLines();

	ILifelinePresentation getPrevious();

	ILifelinePresentation getNext();

	/**
	 * Plain setters replace a link. The insert methods below are declared separately, taking a new
	 * presentation for either side.
	 */
	void setPrevious(ILifelinePresentation presentation);

	void setNext(ILifelinePresentation presentation);

	void insertPrevious(ILifelinePresentation newPresentation);

	void insertNext(ILifelinePresentation newPresentation);

	double getNameBlockWidth();

	Rectangle2d getStateConditionBlockBoundsRect();
}
