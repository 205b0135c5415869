/*
 * Groups containment lines that start from the same element so they can be drawn as one bundle.
 * The base class decides membership through isMemberType and reads the shared end through the
 * three getSharedEnd hooks, which here all look at the source end of each line.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 親（始点）を共有する包含の線のまとまり。
 */
public class ContainmentGroupPresentation extends CompositeJomtPresentation
		implements IContainmentGroupPresentation {

	static final long serialVersionUID = -2950348172240658177L;

	public ContainmentGroupPresentation() {
	}

	@Override
	protected boolean isMemberType(IJomtPresentation p) {
		return p instanceof IContainmentPresentation;
	}

	/** 包含の線は自分でこのまとまりをサーバに入れ、束ねた形に点を置き直します。 */
	@Override
	protected void link(IBinaryRelationPresentation p) {
		((IContainmentPresentation) p).setSharedGroup(this);
	}

	/** 包含の線はまとまりから外れると束ねた形の点を捨てます。 */
	@Override
	protected void unlink(IJomtPresentation p) {
		((IContainmentPresentation) p).unsetSharedGroup();
	}

	/**
	 * The source end is the shared one, because containment lines in this group have their common
	 * parent at the start.
	 */
	@Override
	protected IUPresentation getSharedEnd(IBinaryRelationPresentation p) {
		return p.getSourcePresentation();
	}

	@Override
	protected double[] getSharedEndRatio(IBinaryRelationPresentation p) {
		// The ratio pair is returned in x, y order, matching the other group classes.
		return new double[] {p.getSourceEndX(), p.getSourceEndY()};
	}

	@Override
	protected Pnt2d getSharedEndPnt(IBinaryRelationPresentation p) {
		return p.getSourceEndPnt();
	}
}
