/*
 * Draws a generalization as a binary relation line, mapping sub and super onto the source and
 * target ends, and finds any shared generalization group in server slot 3.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 汎化の線。始点が子（サブ）、終点が親（スーパー）です。線の形を共有する汎化グループは
 * サーバの 3 番に入ります。
 */
public class GeneralizationPresentation extends BinaryRelationPresentation
		implements IGeneralizationPresentation {

	static final long serialVersionUID = 3198327047213931410L;

	/** 共有する汎化グループのサーバ番号 */
	protected static final int SHARED_GROUP_INDEX = 3;

	public GeneralizationPresentation() {
	}

	@Override
	public boolean isValidModel(UModelElement model) {
		// Anything that is not a generalization is rejected before the general relation checks
		// run.
		if (!(model instanceof UGeneralization)) {
			return false;
		}
		return super.isValidModel(model);
	}

	@Override
	public IUPresentation getSubPresentation() {
		// Sub and super are only aliases for source and target, so setting one also changes the
		// other.
		return getSourcePresentation();
	}

	@Override
	public IUPresentation getSuperPresentation() {
		return getTargetPresentation();
	}

	@Override
	public void setSubPresentation(ILabelPresentation p) {
		setSourcePresentation(p);
	}

	@Override
	public void setSuperPresentation(ILabelPresentation p) {
		setTargetPresentation(p);
	}

	@Override
	public IGeneralizationGroupPresentation getSharedGroup() {
		// Slot 3 may hold another kind of presentation or nothing; both give null, which isShared
		// reads as not bundled.
		IUPresentation g = getServer(SHARED_GROUP_INDEX);
		return g instanceof IGeneralizationGroupPresentation ? (IGeneralizationGroupPresentation) g
				: null;
	}

	@Override
	public boolean isShared() {
		return getSharedGroup() != null;
	}
}
