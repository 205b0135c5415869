/*
 * Presentation of a pseudostate. It accepts only UPseudostate models and reports that it keeps its
 * centre when its size changes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 疑似状態（UPseudostate）の図要素。大きさが変わっても中心を保ちます。
 */
public class PseudoStatePresentation extends StateVertexPresentation implements IPseudoStatePresentation {

	static final long serialVersionUID = -4733416012402271957L;

	public PseudoStatePresentation() {
	}

	@Override
	public boolean isValidModel(UModelElement model) {
		// Models that are not pseudostates are rejected before the superclass checks run.
		if (!(model instanceof UPseudostate)) {
			return false;
		}
		return super.isValidModel(model);
	}

	/**
	 * @return 疑似状態のモデル
	 */
	public UPseudostate getPseudostate() {
		// This cast throws ClassCastException if the model is not a UPseudostate.
		return (UPseudostate) getModel();
	}

	@Override
	public boolean shouldKeepCenter() {
		// Returning true asks for the centre to be kept on resize, where the base rectangle keeps
		// its top-left corner.
		return true;
	}
}
