/*
 * The diagram element for submachine states. It reuses composite state drawing and only narrows
 * isValidModel: a model that is not a USubmachineState is rejected before the inherited checks
 * run.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * サブマシン状態（USubmachineState）の図要素。合成状態として描かれます。
 */
public class SubmachineStatePresentation extends CompositeStatePresentation
		implements ISubmachineStatePresentation {

	static final long serialVersionUID = 3318520954127761093L;

	public SubmachineStatePresentation() {
	}

	@Override
	public boolean isValidModel(UModelElement model) {
		if (!(model instanceof USubmachineState)) {
			return false;
		}
		return super.isValidModel(model);
	}
}
