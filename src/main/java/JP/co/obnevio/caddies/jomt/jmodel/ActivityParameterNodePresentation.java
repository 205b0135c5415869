/*
 * Label presentation for an activity parameter node. Whether it has incoming or outgoing flows is
 * read from the model's transitions on each call rather than stored, and both checks report false
 * when the model is not a UStateVertex.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

/**
 * アクティビティパラメタノード。入ってくる・出ていくフローの有無はモデルの遷移で決まります。
 */
public class ActivityParameterNodePresentation extends LabelPresentation
		implements IActivityParameterNodePresentaion {

	static final long serialVersionUID = 4402713936522961854L;

	public ActivityParameterNodePresentation() {
	}

	@Override
	public boolean hasIncoming() {
		return getModel() instanceof UStateVertex && !((UStateVertex) getModel()).getIncomings().isEmpty();
	}

	@Override
	public boolean hasOutgoing() {
		return getModel() instanceof UStateVertex && !((UStateVertex) getModel()).getOutgoings().isEmpty();
	}
}
