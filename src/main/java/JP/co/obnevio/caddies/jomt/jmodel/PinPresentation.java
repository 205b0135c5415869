/*
 * Pin label on an action; its parent is read from its first server presentation.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * アクションの辺に付くピン。持ち主のアクションはサーバです。
 */
public class PinPresentation extends LabelPresentation implements IPinPresentation {

	static final long serialVersionUID = -8126629733046186521L;

	public PinPresentation() {
	}

	/** ピンを持つアクションの図要素。無ければ null。 */
	@Override
	public ILabelPresentation getParentPresentation() {
		// Null when there are no servers or when the first server is not a label presentation;
		// later servers are never examined.
		if (getServers().isEmpty()) {
			return null;
		}
		IUPresentation s = getServer(0);
		return s instanceof ILabelPresentation ? (ILabelPresentation) s : null;
	}
}
