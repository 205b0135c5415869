/*
 * Labelled presentation of a state vertex model; it can be resized with an optional swimlane
 * relayout and reports which frame edges it lies on.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

public interface IStateVertexPresentation extends ILabelPresentation {

	UStateVertex getStateVertex();

	void setSize(double width, double height, boolean resizeAndReLayoutSwimlane);

	void resizeSwimlane();

	boolean isOnTopFrameLine();

	boolean isOnBottomFrameLine();

	boolean isOnLeftFrameLine();

	boolean isOnRightFrameLine();
}
