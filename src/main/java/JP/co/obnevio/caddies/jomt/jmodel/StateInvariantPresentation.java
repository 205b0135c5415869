/*
 * Label for a state invariant that shows the invariant's constraint. It prefers the constraint
 * body and falls back to the constraint name, then to an empty string.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

/**
 * ライフラインの上の状態不変式。不変式の制約の本文（無ければ名前）を書きます。
 */
public class StateInvariantPresentation extends LabelPresentation implements IStateInvariantPresentation {

	static final long serialVersionUID = -651024998563471259L;

	public StateInvariantPresentation() {
	}

	@Override
	public String getLabel() {
		// For other models, the label comes from LabelPresentation.
		if (!(getModel() instanceof UStateInvariant)) {
			return super.getLabel();
		}
		UConstraint c = ((UStateInvariant) getModel()).getInvariant();
		if (c == null) {
			return "";
		}
		// An empty or missing body falls through to the constraint name, and a null name gives "".
		String body = c.getBody() == null ? null : c.getBody().getBody();
		if (body != null && body.length() > 0) {
			return body;
		}
		return c.getNameString() == null ? "" : c.getNameString();
	}
}
