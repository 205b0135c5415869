/*
 * Resolves the presentation and bounds of a composite state that may be a region of an orthogonal
 * container.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;

public class RegionUtil {

	public static boolean isRegion(UCompositeState model) {
		if (model != null && model.getContainer() != null) {
			if (model.getContainer().isOrthogonal()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Falls back to the container's first presentation only when the state has none of its own and
	 * the container is orthogonal; otherwise returns null.
	 */
	public static ICompositeStatePresentation getPresentation(UCompositeState region) {
		if (region == null) {
			return null;
		}
		if (!region.getPresentations().isEmpty()) {
			return (ICompositeStatePresentation ) region.getPresentations().get(0);
		}
		UCompositeState model = region.getContainer();
		if (model != null && model.isOrthogonal()) {
			if (!model.getPresentations().isEmpty()) {
				return (ICompositeStatePresentation ) model.getPresentations()
						.get(0);
			}
		}
		return null;
	}

	/**
	 * Returns an empty rectangle when there is no container or no presentation. A state listed
	 * among the horizontal or vertical regions gets that region's bounds; anything else gets the
	 * whole presentation bounds.
	 */
	public static Rectangle2d getRect(UCompositeState model) {
		if (model == null || model.getContainer() == null) {
			return new Rectangle2d();
		}
		ICompositeStatePresentation pre = getPresentation(model);
		if (pre == null) {
			return new Rectangle2d();
		}
		if (model.getContainer().isOrthogonal()) {
			for (int i = 0; i < pre.getHorizontalRegionSize(); i++) {
				if (pre.getHorizontalRegion(i) == model) {
					return pre.getRegionBoundsRect(i);
				}
			}
			for (int i = 0; i < pre.getVerticalRegionSize(); i++) {
				if (pre.getVerticalRegion(i) == model) {
					return pre.getRegionBoundsRect(i);
				}
			}
		}
		return pre.getBoundsRect();
	}

}
