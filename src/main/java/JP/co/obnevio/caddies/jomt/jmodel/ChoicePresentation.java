/*
 * Draws a choice pseudostate as a square node and accepts only UPseudostate models whose kind is
 * CHOICE. Setting either the width or the height sets both sides to that value, so the node never
 * leaves the square shape. The default and initial size is 16 and the minimum is 10 on both sides.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

/**
 * <p>
 * ChoicePresentation
 * </p>
 */
public class ChoicePresentation extends PseudoStatePresentation implements
		IChoicePresentation {
	static final long serialVersionUID = 8324535870837384034L;
	public ChoicePresentation() {
	}
	@Override
	public boolean isValidModel(UModelElement elem) {
		if (!(elem instanceof UPseudostate)) {
			return false;
		}
		// The kind is read only after the type test has passed, so the cast holds.
		if (!((UPseudostate)elem).getKind().equals(UPseudostateKind.CHOICE)) {
			return false;
		}
		if (!super.isValidModel(elem)) {return false;}
		return true;
	}
	@Override
	public void setWidth(double value) {
		// Example: setWidth(20) calls the inherited setters directly and yields a 20 by 20 node,
		// without re-entering these overrides.
		super.setWidth(value);
		super.setHeight(value);
	}
	@Override
	public void setHeight(double value) {
		// A height change also drives the width, which keeps the node square whichever side is
		// edited.
		super.setWidth(value);
		super.setHeight(value);
	}
	@Override
	public double getMinWidth(){
		return 10.0;
	}
	@Override
	public double getMinHeight(){
		return getMinWidth();
	}
	@Override
	public double getDefaultWidth() {
		return 16.0;
	}
	@Override
	public double getDefaultHeight() {
		return getDefaultWidth();
	}
	@Override
	public double getInitialWidth() {
		return getDefaultWidth();
	}
	@Override
	public double getInitialHeight() {
		return getDefaultWidth();
	}
	@Override
	public UPseudostate getChoice() {
		// The cast relies on the model having passed isValidModel.
		return (UPseudostate)getModel();
	}
}
