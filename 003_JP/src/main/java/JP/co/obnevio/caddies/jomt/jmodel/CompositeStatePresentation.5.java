package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jview.DiagramCenterPolicy;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class CompositeStatePresentation extends StatePresentation implements ICompositeStatePresentation {

	/**
	 * Offsets are measured from the frame's top and left edges. An empty array means there are no
	 * separators of that kind.
	 */
	private double[] horizontalRegionOffsets = new double[0];
	private double[] verticalRegionOffsets = new double[0];

	
	private double minOuterHeightToContainInnerUnionWhenCenterPreserved(Rectangle2d bounds) {
		double centerY = bounds.getCenterY();
		double maxAbovePush;
		double maxBelowPush;
		if (!getCompositeState().isOrthogonal()) {
			Rectangle2d bodyRect = getInternalBodyBlockRect();
			if (bodyRect.getWidth() <= 0 || bodyRect.getHeight() <= 0) {
				return 0;
			}
			maxAbovePush = centerY - bodyRect.getMinY();
			maxBelowPush = bodyRect.getMaxY() - centerY;
		} else {
			Rectangle2d innerUnion = getInnerContentUnionForTightenEligibility();
			if (innerUnion.getWidth() <= 0 || innerUnion.getHeight() <= 0) {
				return 0;
			}
			maxAbovePush = centerY - innerUnion.getMinY();
			maxBelowPush = innerUnion.getMaxY() - centerY;
		}
		// The frame stays centered, so the farther side decides the height. With center 100 and
		// content from 60 to 130, the pushes are 40 and 30, which gives 80.
		double minH = 2d * Math.max(maxAbovePush, maxBelowPush);
		return Math.max(minH, getMinHeight());
	}

	private boolean preserveGeometricCenterOnResize() {
		return shouldKeepCenter() || DiagramCenterPolicy.isCenterPreservedFor(getDiagram());
	}

	private boolean shouldApplyToolbarCenterPreservedSizing() {
		return shouldKeepCenter();
	}

	private boolean isValidRegion() {

		if (!getCompositeState().isOrthogonal()) {
			return true;
		}

		List<UCompositeState> regions = getRegions();
		for (int i = 0; i < regions.size(); i++) {
			Rectangle2d r = getRegionBoundsRect(i);
			Rectangle2d sub = getHorizontalRegionSize() > 1 && i == 0 ?
				getTopRegionStripeContentBlockRect(regions.get(i).getSubvertexes()) :
				getRegionStripeContentBlockRect(regions.get(i).getSubvertexes());
			// Regions with no content always pass the containment check.
			if (sub.getWidth() > 0 && !r.contains(sub)) {
				return false;
			}
		}

		return true;

	}

	private List getRegions() {
		return (List) getCompositeState().getSubvertexes(false).stream()
			.filter(o -> o instanceof UCompositeState && ((UCompositeState) o).isRegion())
			.map(o -> (UCompositeState) o)
			.collect(Collectors.toList());
	}

	@Override
	public void keepCenter(Rectangle2d bounds) {
		if (!preserveGeometricCenterOnResize()) {
			return;
		}
		// Zero-width or zero-height bounds leave the location unchanged.
		if (bounds.getWidth() != 0 && bounds.getHeight() != 0) {
			setLocation(getKeepCenterLocation(bounds));
		}

	}

	// Re-applies the absolute separator positions taken before the resize as offsets from the new frame.
	private void restoreOrthogonalRegionSeparatorOffsetsAfterResize(double[] horizontalYsBeforeTighten,
		double[] verticalXsBeforeTighten) {

		if (!getCompositeState().isOrthogonal()) {
			return;
		}

		if (horizontalYsBeforeTighten != null && horizontalYsBeforeTighten.length > 0) {

			double y = getMinY();
			// The copy keeps the current offsets' length and overwrites only the first
			// snapshot-length entries. A snapshot longer than the current offsets would index past
			// the copy, and extra current entries keep their values.
			double[] offsets = Arrays.copyOf(horizontalRegionOffsets, horizontalRegionOffsets.length);
			for (int i = 0; i < horizontalYsBeforeTighten.length; i++) {
				offsets[i] = horizontalYsBeforeTighten[i] - y;
			}
			setHorizontalRegionOffsets(offsets, false);

		}
		if (verticalXsBeforeTighten != null && verticalXsBeforeTighten.length > 0) {

			double x = getMinX();
			double[] offsets = Arrays.copyOf(verticalRegionOffsets, verticalRegionOffsets.length);
			for (int i = 0; i < verticalXsBeforeTighten.length; i++) {
				offsets[i] = verticalXsBeforeTighten[i] - x;
			}
			setVerticalRegionOffsets(offsets, false);
		}
	}

	/**
	 * A null snapshot means "no separators of this kind". Every consumer checks for null or empty
	 * before indexing.
	 */
	private double[] snapshotHorizontalSeparatorAbsY() {
		if (horizontalRegionOffsets.length == 0) {
			return null;
		}
		double[] ys = new double[horizontalRegionOffsets.length];
		double topY = getMinY();
		for (int i = 0; i < ys.length; i++) {
			ys[i] = topY + horizontalRegionOffsets[i];
		}
		return ys;
	}

	private double[] snapshotVerticalSeparatorAbsX() {
		if (verticalRegionOffsets.length == 0) {
			return null;
		}
		double[] xs = new double[verticalRegionOffsets.length];
		double leftX = getMinX();
		for (int i = 0; i < xs.length; i++) {
			xs[i] = leftX + verticalRegionOffsets[i];
		}
		return xs;
	}

	private void applyOrthogonalOuterFrameTightenWhilePreservingSeparators(
		double[] horizontalYsBeforeTighten, double[] verticalXsBeforeTighten, Rectangle2d boundsBeforeDrag) {
		if (!getAutoResize() || !getCompositeState().isOrthogonal()) {
			return;
		}

		double newX = getMinX();
		double newY = getMinY();
		double newMaxX = getMaxX();
		double newMaxY = getMaxY();

		if (horizontalYsBeforeTighten != null && horizontalYsBeforeTighten.length > 0) {
			UCompositeState r0 = getHorizontalRegion(0);
			// The top inset is at least the header height plus 27, or the existing distance from
			// the first separator to the top region's content if that is larger.
			double topInset = getHeaderHeight() + 27;
			if (r0 != null) {
				Rectangle2d sub0 = getTopRegionStripeContentBlockRect(r0.getSubvertexes());
				if (sub0.getHeight() > 0) {
					topInset = Math.max(topInset, horizontalYsBeforeTighten[0] - sub0.getY());
				}
			}
			double margin = 10;
			double topY = horizontalYsBeforeTighten[0] - topInset;
			// Edges only move inward here. A candidate edge outside the current frame is ignored,
			// so this step never grows the frame.
			if (topY > newY + 0.01) {
				newY = topY;
			}

			UCompositeState rLast = getHorizontalRegion(getHorizontalRegionSize() - 1);
			if (rLast != null) {
				Rectangle2d subN = getRegionStripeContentBlockRect(rLast.getSubvertexes());
				if (subN.getHeight() <= 0) {
					// An empty last region leaves a fixed 27 below the last separator. Otherwise
					// the bottom must also clear the content plus the margin.
					double bottomY = horizontalYsBeforeTighten[horizontalYsBeforeTighten.length - 1] + 27;
					if (bottomY < newMaxY - 0.01) {
						newMaxY = bottomY;
					}
				} else {
					double bottomY = Math.max(subN.getMaxY() + margin,
						horizontalYsBeforeTighten[horizontalYsBeforeTighten.length - 1] + 27);
					if (bottomY < newMaxY - 0.01) {
						newMaxY = bottomY;
					}
				}
			}
		}

		// Without horizontal separators, the vertical extent comes from the inner content union,
		// padded by the header and the margin.
		if (horizontalYsBeforeTighten == null || horizontalYsBeforeTighten.length == 0) {
			Rectangle2d innerUnion = getInnerContentUnionForTightenEligibility();
			if (innerUnion.getHeight() > 0) {
				double margin = 10;
				double loY = resolveMinSubvertexPresentationLocY();
				double topY = innerUnion.getMinY();
				if (!Double.isNaN(loY)) {
					topY = Math.min(topY, loY);
				}
				topY = topY - getHeaderHeight() - margin;
				if (topY > newY + 0.01) {
					newY = topY;
				}
				double bottomY = innerUnion.getMaxY() + margin;
				if (bottomY < newMaxY - 0.01) {
					newMaxY = bottomY;
				}
			}
		}

		double sideInset = 50;
		if (verticalXsBeforeTighten != null && verticalXsBeforeTighten.length > 0) {
			UCompositeState r0 = getVerticalRegion(0);
			double leftInset = 50;
			if (r0 != null) {
				Rectangle2d sub0 = getRegionStripeContentBlockRect(r0.getSubvertexes());
				if (sub0.getWidth() > 0) {
					leftInset = Math.max(leftInset, verticalXsBeforeTighten[0] - sub0.getX());
				}
			}
			double leftX = verticalXsBeforeTighten[0] - leftInset;
			if (leftX > newX + 0.01) {
				newX = leftX;
			}

			UCompositeState rLast = getVerticalRegion(getVerticalRegionSize() - 1);
			if (rLast != null) {
				Rectangle2d sub = getRegionStripeContentBlockRect(rLast.getSubvertexes());
				if (sub.getWidth() > 0) {
					sideInset = Math.max(sideInset,
						sub.getMaxX() - verticalXsBeforeTighten[verticalXsBeforeTighten.length - 1]);
				}
				if (sub.getWidth() <= 0) {
					double rightX = verticalXsBeforeTighten[verticalXsBeforeTighten.length - 1] + 50;
					if (rightX < newMaxX - 0.01) {
						newMaxX = rightX;
					}
				} else {
					double rightAnchor = Math.max(sub.getMaxX() + 10,
						verticalXsBeforeTighten[verticalXsBeforeTighten.length - 1] + sideInset);
					if (rightAnchor < newMaxX - 0.01) {
						newMaxX = rightAnchor;
					}
				}
			}
		} else {
			// Without vertical separators, the horizontal extent snaps straight to the body block,
			// and this can widen the frame as well as narrow it.
			Rectangle2d bodyRect = getInternalBodyBlockRect();
			if (bodyRect.getWidth() > 0) {
				newX = bodyRect.getX();
				newMaxX = bodyRect.getMaxX();
			}
		}

		double x = newX;
		double y = newY;
		double maxX = newMaxX;
		double maxY = newMaxY;

		double w = Math.max(getMinWidth(), maxX - x);
		double h = Math.max(getMinHeight(), maxY - y);

		double centerXForWidth = boundsBeforeDrag.getCenterX();
		double centerYForHeight = boundsBeforeDrag.getCenterY();

		double minWToKeepInnerUnion = minOuterWidthToContainInnerUnionWhenCenterPreserved(boundsBeforeDrag);
		double minHToKeepInnerUnion = minOuterHeightToContainInnerUnionWhenCenterPreserved(boundsBeforeDrag);
		if (minWToKeepInnerUnion > 0) {
			w = Math.max(w, minWToKeepInnerUnion);
		}
		// The label minimum width applies in every branch, even when the inner-content minimum is
		// zero.
		w = Math.max(w, getCompositeStateLabelMinWidth());
		if (minHToKeepInnerUnion > 0) {
			h = Math.max(h, minHToKeepInnerUnion);
		}

		boolean hasFixedVertical = verticalXsBeforeTighten != null && verticalXsBeforeTighten.length > 0;
		boolean hasFixedHorizontal = horizontalYsBeforeTighten != null && horizontalYsBeforeTighten.length > 0;

		// With fixed separators the frame is sized symmetrically around the center it had before the drag.
		if (hasFixedVertical) {
			double minWBetweenExternal = maxX - x;
			// The span must reach both tightened edges from the old center. For example, center
			// 200 with edges 150 and 290 needs max(140, 180, 100) = 180.
			double spanWidth = Math.max(minWBetweenExternal, 2d * (maxX - centerXForWidth));
			spanWidth = Math.max(spanWidth, 2d * (centerXForWidth - x));
			if (minWToKeepInnerUnion > 0) {
				spanWidth = Math.max(spanWidth, minWToKeepInnerUnion);
			}
			spanWidth = Math.max(spanWidth, getCompositeStateLabelMinWidth());
			w = spanWidth;
			x = centerXForWidth - w / 2d;
			maxX = centerXForWidth + w / 2d;
			// These shifts keep the tightened edges inside the centered span.
			if (x > newX + 0.01) {
				x = newX;
				maxX = x + w;
			}
			if (maxX < newMaxX - 0.01) {
				maxX = newMaxX;
				x = maxX - w;
			}
		} else if (hasFixedHorizontal) {
			w = Math.max(w, getCompositeStateLabelMinWidth());
			x = centerXForWidth - w / 2d;
			maxX = centerXForWidth + w / 2d;
		}

		if (hasFixedHorizontal) {
			double spanHeight = maxY - y;
			spanHeight = Math.max(spanHeight, 2d * (maxY - centerYForHeight));
			spanHeight = Math.max(spanHeight, 2d * (centerYForHeight - y));
			if (minHToKeepInnerUnion > 0) {
				spanHeight = Math.max(spanHeight, minHToKeepInnerUnion);
			}
			h = spanHeight;
			y = centerYForHeight - h / 2d;
			maxY = centerYForHeight + h / 2d;
		} else if (hasFixedVertical) {
			// With only vertical separators, the height is centered on the old center but is not
			// widened to reach both tightened edges.
			h = Math.max(maxY - y, getMinHeight());
			if (minHToKeepInnerUnion > 0) {
				h = Math.max(h, minHToKeepInnerUnion);
			}
			y = centerYForHeight - h / 2d;
			maxY = centerYForHeight + h / 2d;
		} else {
			// With no fixed separators, the frame is only recentered when the minimum height
			// forced growth. Otherwise the tightened top stays.
			if (h > (maxY - y) + 0.01) {
				y = centerYForHeight - h / 2d;
				maxY = centerYForHeight + h / 2d;
			} else {
				y = newY;
				h = maxY - y;
			}
		}

		// The 0.01 tolerance keeps rounding noise from triggering a relocation and a separator
		// rebuild.
		if ((Math.abs(w - getWidth()) > 0.01) || Math.abs(h - getHeight()) > 0.01
				|| Math.abs(x - getMinX()) > 0.01 || Math.abs(y - getMinY()) > 0.01 ?
			true : false) {
			setLocation(new Pnt2d(x, y));
			setWidth(w);
			setHeight(h);

			// keepCenter can move the frame after setLocation, so the offsets are rebuilt again
			// against its final origin. The second call is what leaves each separator at its
			// absolute position from before the resize.
			restoreOrthogonalRegionSeparatorOffsetsAfterResize(horizontalYsBeforeTighten, verticalXsBeforeTighten);
			keepCenter(boundsBeforeDrag);
			restoreOrthogonalRegionSeparatorOffsetsAfterResize(horizontalYsBeforeTighten, verticalXsBeforeTighten);
		}
	}

	/**
	 * This runs only for non-orthogonal states with toolbar keep-center. It applies new sizes only
	 * when at least one dimension shrinks.
	 */
	private void applyNonOrthogonalOuterFrameTightenWhenKeepCenter(Rectangle2d boundsBeforeDrag) {
		if (!getAutoResize() || !shouldApplyToolbarCenterPreservedSizing() || getCompositeState().isOrthogonal()) {
			return;
		}
		Rectangle2d body = getInternalBodyBlockRect();
		if (body.getWidth() <= 0 || body.getHeight() <= 0) {
			return;
		}
		double cx = boundsBeforeDrag.getCenterX();
		double cy = boundsBeforeDrag.getCenterY();
		// The half-size is the larger distance from the kept center. With cx 200 and a body from
		// 120 to 260, halfW is 80, so the width is 160.
		double halfW = Math.max(cx - body.getMinX(), body.getMaxX() - cx);
		double halfH = Math.max(cy - body.getMinY(), body.getMaxY() - cy);

		double subLimit = resolveMinSubvertexPresentationLocX();
		double maxSubX = resolveMaxSubvertexPresentationMaxX();
		if (!Double.isNaN(subLimit))
			halfW = Math.max(halfW, cx - subLimit + 10);
		if (!Double.isNaN(maxSubX))
			halfW = Math.max(halfW, maxSubX + 10 - cx);
		halfW = Math.max(halfW, getCompositeStateLabelMinWidth() / 2d);
		halfH = Math.max(halfH, getCompositeStateLabelMinHeight() / 2d);

		double targetWidth = Math.max(getMinWidth(), halfW * 2d);
		double targetHeight = Math.max(getMinHeight(), halfH * 2d);
		// Both dimensions are set even if only one shrinks. The containment pass below then grows
		// back whatever no longer fits.
		if (targetWidth < getWidth() - 0.01 || targetHeight < getHeight() - 0.01) {
			setWidth(targetWidth);
			setHeight(targetHeight);
			keepCenter(boundsBeforeDrag);
			enforceNonOrthogonalKeepCenterContainment(boundsBeforeDrag, body, resolveMinSubvertexPresentationLocY());
		}
	}

	// Grows the frame symmetrically around the kept center until the body and subvertexes fit again.
	private void enforceNonOrthogonalKeepCenterContainment(Rectangle2d bounds, Rectangle2d body, double subLimit) {
		// Only the shortfall on each axis is corrected. An existing surplus is never removed here.
		if (!preserveGeometricCenterOnResize() || getCompositeState().isOrthogonal()) {
			return;
		}

		// Each shortfall is added twice because keepCenter spreads growth on both sides. A 15
		// shortfall adds 30.
		double topNeed = 0.0;
		if (!Double.isNaN(subLimit)) {
			double subMaxY = subLimit - getHeaderHeight() - 10;
			topNeed = Math.max(topNeed, getMinY() - subMaxY);
		}
		if (body.getHeight() > 0) {
			topNeed = Math.max(topNeed, body.getMaxY() - getMaxY());
		}
		if (topNeed > 0.01) {
			setHeight(getHeight() + 2.0 * topNeed);
			keepCenter(bounds);
		}

		double horizontalNeed = 0.0;
		double subMinX = resolveMinSubvertexPresentationLocX();
		double subMaxX = resolveMaxSubvertexPresentationMaxX();
		if (!Double.isNaN(subMinX)) {
			horizontalNeed = Math.max(horizontalNeed, getMinX() - (subMinX - 10));
		}
		if (!Double.isNaN(subMaxX)) {
			horizontalNeed = Math.max(horizontalNeed, subMaxX + 10 - getMaxX());
		}
		if (body.getWidth() > 0) {
			horizontalNeed = Math.max(horizontalNeed, getMinX() - body.getMinX());
			horizontalNeed = Math.max(horizontalNeed, body.getMaxX() - getMaxX());
		}
		if (horizontalNeed > 0.01) {
			setWidth(getWidth() + 2.0 * horizontalNeed);
			keepCenter(bounds);
		}
	}

	/**
	 * This returns NaN when no subvertex yields a position. Horizontal regions take precedence, so
	 * vertical regions are only read when there are no horizontal ones.
	 */
	private double resolveMinSubvertexPresentationLocY() {
		double m = Double.POSITIVE_INFINITY;
		if (hasHorizontalRegion()) {
			for (int i = 0; i < getHorizontalRegionSize(); i++) {
				UCompositeState r = getHorizontalRegion(i);
				if (r == null) {
					continue;
				}
				double t = minSubvertexPresentationLocY(r.getSubvertexes());
				if (!Double.isNaN(t)) {
					m = Math.min(m, t);
				}
			}
		} else if (hasVerticalRegion()) {
			for (int i = 0; i < getVerticalRegionSize(); i++) {
				UCompositeState r = getVerticalRegion(i);
				if (r == null) {
					continue;
				}
				double t = minSubvertexPresentationLocY(r.getSubvertexes());
				if (!Double.isNaN(t)) {
					m = Math.min(m, t);
				}
			}
		} else {
			double t = minSubvertexPresentationLocY(getCompositeState().getSubvertexes(false));
			if (!Double.isNaN(t)) {
				m = t;
			}
		}
		return m == Double.POSITIVE_INFINITY ? Double.NaN : m;
	}

	private double resolveMinSubvertexPresentationLocX() {
		double m = Double.POSITIVE_INFINITY;
		if (hasHorizontalRegion()) {
			for (int i = 0; i < getHorizontalRegionSize(); i++) {
				UCompositeState r = getHorizontalRegion(i);
				if (r == null) {
					continue;
				}
				double t = minSubvertexPresentationLocX(r.getSubvertexes());
				if (!Double.isNaN(t)) {
					m = Math.min(m, t);
				}
			}
		} else if (hasVerticalRegion()) {
			for (int i = 0; i < getVerticalRegionSize(); i++) {
				UCompositeState r = getVerticalRegion(i);
				if (r == null) {
					continue;
				}
				double t = minSubvertexPresentationLocX(r.getSubvertexes());
				if (!Double.isNaN(t)) {
					m = Math.min(m, t);
				}
			}
		} else {
			double t = minSubvertexPresentationLocX(getCompositeState().getSubvertexes(false));
			if (!Double.isNaN(t)) {
				m = t;
			}
		}
		return m == Double.POSITIVE_INFINITY ? Double.NaN : m;
	}

}
