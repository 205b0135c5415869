/*
 * Bundles generalization lines that end at the same superclass element. Membership and the shared
 * end are given to the base class through the hook methods, which all read the target end of each
 * line.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 親（スーパー、終点）を共有する汎化の線のまとまり。
 */
public class GeneralizationGroupPresentation extends CompositeJomtPresentation
		implements IGeneralizationGroupPresentation {

	static final long serialVersionUID = 8830152917663820426L;

	public GeneralizationGroupPresentation() {
	}

	@Override
	protected boolean isMemberType(IJomtPresentation p) {
		return p instanceof IGeneralizationPresentation;
	}

	/**
	 * The target is shared because each line in the group points from its subclass to the common
	 * superclass.
	 */
	@Override
	protected IUPresentation getSharedEnd(IBinaryRelationPresentation p) {
		return p.getTargetPresentation();
	}

	@Override
	protected double[] getSharedEndRatio(IBinaryRelationPresentation p) {
		return new double[] {p.getTargetEndX(), p.getTargetEndY()};
	}

	@Override
	protected Pnt2d getSharedEndPnt(IBinaryRelationPresentation p) {
		return p.getTargetEndPnt();
	}
}
