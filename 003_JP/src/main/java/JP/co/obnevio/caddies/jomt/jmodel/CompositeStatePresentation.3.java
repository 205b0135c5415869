package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.RedoCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UndoCommand;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;

public class CompositeStatePresentation extends StatePresentation implements ICompositeStatePresentation {
	/**
	 * Padding below the header and past the last horizontal separator, used in the tighten
	 * calculations.
	 */
	private static final double AUTO_TIGHTEN_HEADER_GAP = 27;
	/**
	 * Padding on each side of the vertical separator span, used in the tighten calculations.
	 */
	private static final double AUTO_TIGHTEN_LEFT_GAP = 50;

	/**
	 * 横仕切り線のY方向オフセット
	 */
	private double[] horizontalRegionOffsets = new double[0];

	/**
	 * 縦仕切り線のX方向オフセット
	 */
	private double[] verticalRegionOffsets = new double[0];

	/** 直近のリサイズで計測した内部本文の和集合 */
	private transient Rectangle2d lastInnerBodyBlockForAutoresize;

	/**
	 * -1 means no baseline yet. The field is transient, so it is not serialized.
	 */
	private transient int lastFreeResizeInnerSubvertexCount = -1;

	/**
	 * -1 means no connection point count has been recorded.
	 */
	private transient int lastConnectionPointCountForAutoresize = -1;

	/**
	 * 接続点の増減で外枠を据え置いた直後、次のリサイズでも外枠を据え置くためのフラグ。
	 */
	private transient boolean freezeNextOwnConnectionPointResize;

	/** リージョン追加に伴うリサイズが保留中であることを示す。 */
	private transient boolean appendRegionResizePending;

	/**
	 * 次のリサイズで枠のタイト化を行うことを示す。
	 */
	private transient boolean autoresizeEnableTightenPending;

	/**
	 * Recomputes the outer frame after a content change. It keeps region separators at their
	 * absolute positions and records baselines that the next resize uses to detect unchanged
	 * content.
	 */
	@Override
	public void resize() {
		// Returns before any state is read or changed.
		if (suppressResize) {
			return;
		}
		if (getModel() == null) {
			return;
		}
		boolean preserveGeometricCenterOnResize = preserveGeometricCenterOnResize();
		// Undo/Redo 中の直交状態は中心保持でない限りリサイズしない
		if ((UndoCommand.executing || RedoCommand.executing) && !preserveGeometricCenterOnResize && getCompositeState().isOrthogonal()) {
			return;
		}

		Rectangle2d oldBounds = getBoundsRect();
		ensureAutoresizeTransientBaselineAfterLoad();
		// The pending tighten request is read and cleared before any path can return, so it
		// applies to exactly one resize. A deferred resize (the branch below) also drops it.
		boolean autoresizeEnableTighten = autoresizeEnableTightenPending;
		autoresizeEnableTightenPending = false;
		// Every return after this point restores this saved adjusting-layout state. That includes
		// the forced true set when the region is invalid. The early returns above come before any
		// change, so they need no restore.
		boolean oldEditingStateForRestore = DiagramView.isAdjustingLayout();
		// A deferred resize only re-pins the separators at their current absolute positions and
		// applies the region minimum. It keeps the centre for free resize and propagates the
		// change. No autoresize baseline is updated.
		if (DiagramView.isResizeDeferred()) {
			if (getCompositeState().isOrthogonal()) {
				restoreOrthogonalRegionSeparatorOffsetsAfterResize(snapshotHorizontalSeparatorAbsY(),
						snapshotVerticalSeparatorAbsX());
				applyOrthogonalRegionOuterBoundsMinimum();
			}
			if (!getAutoResize()) {
				ensureFreeResizeLabelBounds();
				keepCenter(oldBounds);
			}
			adjustAttachedClients(oldBounds, getBoundsRect());
			resizeContainer();
			DiagramView.setAdjustingLayout(oldEditingStateForRestore);
			return;
		}

		ensureSubverticesRespectHeaderGap(oldBounds);
		if (!isValidRegion()) {
			DiagramView.setAdjustingLayout(true);
		}

		Rectangle2d innerRectForHeader = getInnerContentUnionForTightenEligibility();
		// The union counts as empty unless both its width and its height are positive.
		boolean hasInnerAreaForHeader = innerRectForHeader.getWidth() > 0.0 && innerRectForHeader.getHeight() > 0.0;
		int freeResizeInnerCount = countFreeResizeInnerSubvertexes();
		boolean freeResizeInnerUnionUnchanged = lastInnerBodyBlockForAutoresize != null
				&& innerBodyBlockRectsEqual(lastInnerBodyBlockForAutoresize, innerRectForHeader);
		boolean outerBoundsHaveSlackButInnerNot = lastInnerBodyBlockForAutoresize == null
				&& hasInnerAreaForHeader
				&& outerAlreadyContainsInnerUnion(oldBounds, innerRectForHeader) && !autoresizeEnableTighten;
		// 内部の和集合が前回から変わっていない、または初回で既に外枠に収まっている
		boolean freeResizeInnerUnionStable = freeResizeInnerUnionUnchanged || outerBoundsHaveSlackButInnerNot;
		boolean skipSmallOuterFrameClampForInnerShrink = shouldPreserveFreeResizeOuterBoundsForInnerShrink(oldBounds,
				innerRectForHeader, freeResizeInnerCount);

		int connectionPointSubCount = countOwnConnectionPointSubvertexes();
		// A count of -1 means no baseline has been recorded yet. A change is only detected once a
		// real count has been stored.
		boolean connectionPointSubCountChanged = lastConnectionPointCountForAutoresize >= 0
				&& lastConnectionPointCountForAutoresize != connectionPointSubCount;
		// Covers the first resize after a connection point appears. There is no baseline yet, but
		// the outer frame already contains the inner union.
		boolean connectionPointSubAppeared = lastConnectionPointCountForAutoresize < 0 && connectionPointSubCount > 0
				&& outerBoundsHaveSlackButInnerNot;
		if (freeResizeInnerUnionStable) {
			// This is the second resize after a connection point change. It keeps the outer size
			// again and clears the freeze.
			if (freezeNextOwnConnectionPointResize && !appendRegionResizePending) {
				freezeNextOwnConnectionPointResize = false;
				setWidth(oldBounds.getWidth());
				setHeight(oldBounds.getHeight());
				adjustAttachedClients(oldBounds, getBoundsRect());
				resizeContainer();
				lastInnerBodyBlockForAutoresize = snapshotInnerBodyBlockRect(innerRectForHeader);
				lastConnectionPointCountForAutoresize = connectionPointSubCount;
				snapshotRegionContentRectsForAutoresize();
				appendRegionResizePending = false;
				DiagramView.setAdjustingLayout(oldEditingStateForRestore);
				return;
			}
			// The connection point count changed while the inner content stayed the same. The
			// outer size is kept and a freeze is armed for the next resize.
			if ((connectionPointSubCountChanged || connectionPointSubAppeared) && !appendRegionResizePending) {
				setWidth(oldBounds.getWidth());
				setHeight(oldBounds.getHeight());
				adjustAttachedClients(oldBounds, getBoundsRect());
				resizeContainer();
				lastInnerBodyBlockForAutoresize = snapshotInnerBodyBlockRect(innerRectForHeader);
				lastConnectionPointCountForAutoresize = connectionPointSubCount;
				// Keeps the outer size on the next stable resize too. The freeze branch above
				// clears the flag after one use, so a connection point change holds the frame for
				// two resizes in a row.
				freezeNextOwnConnectionPointResize = true;
				snapshotRegionContentRectsForAutoresize();
				appendRegionResizePending = false;
				DiagramView.setAdjustingLayout(oldEditingStateForRestore);
				return;
			}
		}

		adjustRegionOffsets();

		// リサイズ前の仕切り線の絶対座標を保存する
		double[] savedHorizontalSeparatorsY = null;
		double[] savedVerticalSeparatorsX = null;
		double[] savedHorizontalOffsets = null; // オフセットそのものも保存
		double[] savedVerticalOffsets = null;
		if (getCompositeState().isOrthogonal()) {
			if (horizontalRegionOffsets.length > 0) {
				// These are copies, so later in-place changes to the field arrays do not alter the
				// saved offsets. The region-structure branch writes these saved offsets back.
				savedHorizontalOffsets = horizontalRegionOffsets.clone();
				savedHorizontalSeparatorsY = new double[horizontalRegionOffsets.length];
				double minY = getMinY();
				for (int i = 0; i < horizontalRegionOffsets.length; ++i) {
					savedHorizontalSeparatorsY[i] = minY + horizontalRegionOffsets[i];
				}
			}
			if (verticalRegionOffsets.length > 0) {
				savedVerticalOffsets = verticalRegionOffsets.clone();
				savedVerticalSeparatorsX = new double[verticalRegionOffsets.length];
				double minX = getMinX();
				for (int i = 0; i < verticalRegionOffsets.length; ++i) {
					savedVerticalSeparatorsX[i] = minX + verticalRegionOffsets[i];
				}
			}
		}

		// The inner content is unchanged and no region append or tighten is pending, so the outer
		// frame keeps its old size and centre.
		if (getAutoResize() && freeResizeInnerUnionStable && !appendRegionResizePending && !autoresizeEnableTighten && shouldFreezeOuterFrameWhenInnerUnchanged(oldBounds)) {
			setWidth(oldBounds.getWidth());
			setHeight(oldBounds.getHeight());
			keepCenter(oldBounds);
			restoreOrthogonalRegionSeparatorOffsetsAfterResize(savedHorizontalSeparatorsY, savedVerticalSeparatorsX);
			adjustAttachedClients(oldBounds, getBoundsRect());
			resizeContainer();
			lastInnerBodyBlockForAutoresize = snapshotInnerBodyBlockRect(innerRectForHeader);
			lastConnectionPointCountForAutoresize = connectionPointSubCount;
			snapshotRegionContentRectsForAutoresize();
			appendRegionResizePending = false;
			DiagramView.setAdjustingLayout(oldEditingStateForRestore);
			return;
		}

		boolean centerPreserved = preserveGeometricCenterOnResize;
		double newWidth = getResizeWidth();
		setWidth(newWidth);
		double newHeight = getResizeHeight();
		// The frame is grown to contain the inner union, and the orthogonal minimum is applied.
		// The size is then read back so later comparisons use what was actually set.
		if (centerPreserved && shouldApplyToolbarCenterPreservedSizing()) {
			double containMinWidth = minOuterWidthToContainInnerUnionWhenCenterPreserved(oldBounds);
			double containMinHeight = minOuterHeightToContainInnerUnionWhenCenterPreserved(oldBounds);
			if (containMinWidth > 0.0) {
				newWidth = Math.max(newWidth, containMinWidth);
			}
			if (containMinHeight > 0.0) {
				newHeight = Math.max(newHeight, containMinHeight);
			}
			setWidth(newWidth);
			setHeight(newHeight);
			applyOrthogonalRegionLayoutMinimumWhenKeepCenter();
			newWidth = getWidth();
			newHeight = getHeight();
		} else {
			setHeight(newHeight);
		}

		// When slack shrinking is suppressed, the frame never gets smaller than before, except
		// while a region append is pending.
		if (!preserveGeometricCenterOnResize() && PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed()
				&& !appendRegionResizePending) {
			if (newWidth < oldBounds.getWidth()) {
				newWidth = oldBounds.getWidth();
				setWidth(newWidth);
			}
			if (newHeight < oldBounds.getHeight()) {
				newHeight = oldBounds.getHeight();
				setHeight(newHeight);
			}
		}

		// 中心保持時は内部本文が収まるように外枠を広げる
		if (centerPreserved) {
			Rectangle2d internalBodyBlock = getInternalBodyBlockRect();
			if (internalBodyBlock.getWidth() > 0) {
				// The body block plus a 10 margin, measured from the current x. A body maxX of 310
				// at x 100 needs a width of 220.
				double requiredWidth = internalBodyBlock.getMaxX() + 10.0 - getLocation().x;
				if (requiredWidth > newWidth) {
					newWidth = requiredWidth;
					setWidth(newWidth);
				}
			}
			if (internalBodyBlock.getHeight() > 0) {
				double requiredHeight = internalBodyBlock.getMaxY() + 10.0 - getLocation().y;
				if (requiredHeight > newHeight) {
					newHeight = requiredHeight;
					setHeight(newHeight);
				}
			}
		}

		// This is a local reference point for the tighten size calculations and is not applied as
		// the location here. Each block below may move it, and later blocks measure widths from
		// it. The order of the blocks therefore changes the result.
		Pnt2d tightenLocation = getDefaultLocation();
		if (applyOrthogonalKeepCenterFalseTighten() && horizontalRegionOffsets.length > 0 && savedHorizontalSeparatorsY != null && savedHorizontalSeparatorsY.length > 0 && getAutoResize()) {
			UCompositeState headerRegion = getHorizontalRegion(0);
			if (headerRegion != null) {
				Rectangle2d headerRegionStripe = getTopRegionStripeContentBlockRect(headerRegion.getSubvertexes());
				Rectangle2d innerRect = getInnerContentUnionForTightenEligibility();
				if (headerRegionStripe.getHeight() <= 0.0 && innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
					// Header height plus the 27 gap. With a header of 20 and the first separator
					// at 200, the top becomes 153. With the last separator at 400, innerFit is 400
					// + 27 - 153 = 274.
					double headerGap = getHeaderHeight() + AUTO_TIGHTEN_HEADER_GAP;
					tightenLocation.y = savedHorizontalSeparatorsY[0] - headerGap;
					double innerFit = savedHorizontalSeparatorsY[savedHorizontalSeparatorsY.length - 1] + AUTO_TIGHTEN_HEADER_GAP - tightenLocation.y;
					double innerBodyFit = getInternalBodyBlockRect().getMaxY() - tightenLocation.y;
					double tightenedHeight = Math.max(innerBodyFit, innerFit);
					newHeight = Math.max(getMinHeight(), tightenedHeight);
					setHeight(newHeight);
				}
			}
		}

		if (applyOrthogonalKeepCenterFalseTighten() && horizontalRegionOffsets.length > 0 && savedHorizontalSeparatorsY != null && savedHorizontalSeparatorsY.length > 0 && getAutoResize()) {
			UCompositeState footerRegion = getHorizontalRegion(getHorizontalRegionSize() - 1);
			if (footerRegion != null) {
				Rectangle2d footerRegionStripe = getRegionStripeContentBlockRect(footerRegion.getSubvertexes());
				Rectangle2d innerRect = getInnerContentUnionForTightenEligibility();
				if (footerRegionStripe.getHeight() <= 0.0 && innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
					Rectangle2d internalBodyBlock = getInternalBodyBlockRect();
					UCompositeState footerRegion0 = getHorizontalRegion(0);
					if (footerRegion0 != null && getTopRegionStripeContentBlockRect(footerRegion0.getSubvertexes()).getHeight() > 0.0) {
						tightenLocation.y = innerRect.getY();
					}
					double footerBodyBottom = internalBodyBlock.getMaxY();
					// Overwrites the last saved separator with the body bottom. The later restore
					// uses this array, so the bottom separator moves down to the content.
					savedHorizontalSeparatorsY[savedHorizontalSeparatorsY.length - 1] = footerBodyBottom;
					newHeight = Math.max(newHeight, Math.max(getMinHeight(), footerBodyBottom + AUTO_TIGHTEN_HEADER_GAP - tightenLocation.y));
					setHeight(newHeight);
				}
			}
		}

		if (applyOrthogonalKeepCenterFalseTighten() && horizontalRegionOffsets.length > 0 && savedHorizontalSeparatorsY != null && savedHorizontalSeparatorsY.length > 0 && getAutoResize()) {
			UCompositeState headerRegion = getHorizontalRegion(0);
			UCompositeState footerRegion = getHorizontalRegion(getHorizontalRegionSize() - 1);
			if (headerRegion != null && footerRegion != null) {
				Rectangle2d headerRegionStripe = getTopRegionStripeContentBlockRect(headerRegion.getSubvertexes());
				Rectangle2d footerRegionStripe = getRegionStripeContentBlockRect(footerRegion.getSubvertexes());
				Rectangle2d innerRect = getInnerContentUnionForTightenEligibility();
				if (headerRegionStripe.getHeight() > 0.0 && footerRegionStripe.getHeight() <= 0.0 && innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
					tightenLocation.x = innerRect.getX();
					tightenLocation.y = innerRect.getY();
					Rectangle2d internalBodyBlock = getInternalBodyBlockRect();
					double tightenedRight = Math.max(internalBodyBlock.getMaxX(), tightenLocation.x + getCompositeStateLabelMinWidth());
					newWidth = Math.max(getMinWidth(), tightenedRight - tightenLocation.x);
					setWidth(newWidth);
					double footerBodyBottom = internalBodyBlock.getMaxY();
					savedHorizontalSeparatorsY[savedHorizontalSeparatorsY.length - 1] = footerBodyBottom;
					newHeight = Math.max(getMinHeight(), footerBodyBottom + AUTO_TIGHTEN_HEADER_GAP - tightenLocation.y);
					setHeight(newHeight);
				} else if (headerRegionStripe.getHeight() > 0.0 && footerRegionStripe.getHeight() > 0.0) {
					Rectangle2d internalBodyBlock = getInternalBodyBlockRect();
					tightenLocation.x = innerRect.getX();
					double liveTightenedRight = Math.max(internalBodyBlock.getMaxX(), tightenLocation.x + getCompositeStateLabelMinWidth());
					newWidth = Math.max(getMinWidth(), liveTightenedRight - tightenLocation.x);
					setWidth(newWidth);
					tightenLocation.y = innerRect.getY();
					double savedFooterBottom = savedHorizontalSeparatorsY[savedHorizontalSeparatorsY.length - 1];
					double liveTightenedBottom = Math.max(internalBodyBlock.getMaxY(), savedFooterBottom + AUTO_TIGHTEN_HEADER_GAP);
					newHeight = Math.max(getMinHeight(), liveTightenedBottom - tightenLocation.y);
					setHeight(newHeight);
				}
			}
		}
		if (applyOrthogonalKeepCenterFalseTighten() && verticalRegionOffsets.length > 0 && savedVerticalSeparatorsX != null && savedVerticalSeparatorsX.length > 0 && getAutoResize()) {
			UCompositeState leftRegion = getVerticalRegion(0);
			if (leftRegion != null) {
				Rectangle2d leftRegionStripe = getRegionStripeContentBlockRect(leftRegion.getSubvertexes());
				Rectangle2d innerRect = getInnerContentUnionForTightenEligibility();
				if (leftRegionStripe.getWidth() <= 0.0 && innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
					tightenLocation.x = savedVerticalSeparatorsX[0] - AUTO_TIGHTEN_LEFT_GAP;
					double rightFit = savedVerticalSeparatorsX[savedVerticalSeparatorsX.length - 1] + AUTO_TIGHTEN_LEFT_GAP;
					UCompositeState rightRegion = getVerticalRegion(getVerticalRegionSize() - 1);
					if (rightRegion != null) {
						Rectangle2d rightRegionStripe = getRegionStripeContentBlockRect(rightRegion.getSubvertexes());
						if (rightRegionStripe.getWidth() > 0.0) {
							rightFit = Math.max(rightFit, rightRegionStripe.getMaxX());
						}
					}
					double liveRightFit = Math.max(getInternalBodyBlockRect().getMaxX(), innerRect.getMaxX());
					double tightenedWidth = Math.max(liveRightFit - tightenLocation.x, rightFit - tightenLocation.x);
					newWidth = Math.max(getMinWidth(), tightenedWidth);
					setWidth(newWidth);
				}
			}
		}

		if (applyOrthogonalKeepCenterFalseTighten() && verticalRegionOffsets.length > 0 && savedVerticalSeparatorsX != null && savedVerticalSeparatorsX.length > 0 && getAutoResize()) {
			UCompositeState footerRegion = getVerticalRegion(getVerticalRegionSize() - 1);
			if (footerRegion != null) {
				Rectangle2d footerColumnStripe = getRegionStripeContentBlockRect(footerRegion.getSubvertexes());
				Rectangle2d innerRect = getInnerContentUnionForTightenEligibility();
				if (footerColumnStripe.getWidth() <= 0.0 && innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
					Rectangle2d internalBodyBlock = getInternalBodyBlockRect();
					tightenLocation.x = oldBounds.x;
					double footerBodyRight = savedVerticalSeparatorsX[savedVerticalSeparatorsX.length - 1];
					double tightenedRight = Math.max(internalBodyBlock.getMaxX(), footerBodyRight + AUTO_TIGHTEN_LEFT_GAP);
					// This block only grows the width, unlike the left-column block above, which
					// may shrink it to the tightened value.
					newWidth = Math.max(newWidth, Math.max(getMinWidth(), tightenedRight - tightenLocation.x));
					setWidth(newWidth);
				}
			}
		}

		if (applyOrthogonalKeepCenterFalseTighten() && verticalRegionOffsets.length > 0 && savedVerticalSeparatorsX != null && savedVerticalSeparatorsX.length > 0 && getAutoResize()) {
			UCompositeState leftRegion = getVerticalRegion(0);
			UCompositeState rightRegion = getVerticalRegion(getVerticalRegionSize() - 1);
			if (leftRegion != null && rightRegion != null) {
				Rectangle2d leftRegionStripe = getRegionStripeContentBlockRect(leftRegion.getSubvertexes());
				Rectangle2d rightRegionStripe = getRegionStripeContentBlockRect(rightRegion.getSubvertexes());
				if (leftRegionStripe.getWidth() > 0.0 && rightRegionStripe.getWidth() > 0.0) {
					Rectangle2d internalBodyBlock = getInternalBodyBlockRect();
					tightenLocation.x = internalBodyBlock.getX();
					double rightmostLayout = savedVerticalSeparatorsX[savedVerticalSeparatorsX.length - 1];
					double tightenedRight = Math.max(internalBodyBlock.getMaxX(), rightmostLayout + AUTO_TIGHTEN_LEFT_GAP);
					newWidth = Math.max(getMinWidth(), tightenedRight - tightenLocation.x);
					setWidth(newWidth);
				}
			}
		}

		if (applyOrthogonalKeepCenterFalseTighten() && verticalRegionOffsets.length > 0 && savedVerticalSeparatorsX != null && savedVerticalSeparatorsX.length > 0 && getVerticalRegionSize() > 1 && getAutoResize()) {
			UCompositeState footerRegion = getVerticalRegion(getVerticalRegionSize() - 1);
			if (footerRegion != null) {
				Rectangle2d footerColumnStripe = getRegionStripeContentBlockRect(footerRegion.getSubvertexes());
				Rectangle2d innerRect = getInnerContentUnionForTightenEligibility();
				if (footerColumnStripe.getWidth() <= 0.0 && innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
					double footerBodyRight = savedVerticalSeparatorsX[savedVerticalSeparatorsX.length - 1];
					// Uses whatever x the earlier vertical blocks left in tightenLocation.
					// Otherwise it is the default location.
					double tightenedRight = Math.max(getInternalBodyBlockRect().getMaxX() - tightenLocation.x, footerBodyRight + AUTO_TIGHTEN_LEFT_GAP - tightenLocation.x);
					newWidth = Math.max(getMinWidth(), tightenedRight);
					setWidth(newWidth);
				}
			}
		}

		// 内部に図形がない場合は横仕切り線を基準に高さを決める
		if (applyOrthogonalKeepCenterFalseTighten() && horizontalRegionOffsets.length > 0 && savedHorizontalSeparatorsY != null && savedHorizontalSeparatorsY.length > 0 && getAutoResize()) {
			Rectangle2d innerUnion = getInnerContentUnionForTightenEligibility();
			if (innerUnion.getWidth() <= 0.0 || innerUnion.getHeight() <= 0.0) {
				double headerGap = getHeaderHeight() + AUTO_TIGHTEN_HEADER_GAP;
				// With no inner content, the size comes from the separators alone. The top is
				// never placed above the old top.
				tightenLocation.y = Math.max(oldBounds.y, savedHorizontalSeparatorsY[0] - headerGap);
				double innerFit = savedHorizontalSeparatorsY[savedHorizontalSeparatorsY.length - 1] + AUTO_TIGHTEN_HEADER_GAP - tightenLocation.y;
				newHeight = Math.max(getMinHeight(), innerFit);
				setHeight(newHeight);
			}
		}

		// 内部に図形がない場合は縦仕切り線を基準に幅を決める
		if (applyOrthogonalKeepCenterFalseTighten() && verticalRegionOffsets.length > 0 && savedVerticalSeparatorsX != null && savedVerticalSeparatorsX.length > 0 && getAutoResize()) {
			Rectangle2d innerUnion = getInnerContentUnionForTightenEligibility();
			if (innerUnion.getWidth() <= 0.0 || innerUnion.getHeight() <= 0.0) {
				// A left gap of 50 on both sides of the separator span. Separators at 200 and 300
				// give x 150 and width 200, unless the minimum width is larger.
				tightenLocation.x = savedVerticalSeparatorsX[0] - AUTO_TIGHTEN_LEFT_GAP;
				double rightFit = savedVerticalSeparatorsX[savedVerticalSeparatorsX.length - 1] + AUTO_TIGHTEN_LEFT_GAP - tightenLocation.x;
				newWidth = Math.max(getMinWidth(), rightFit);
				setWidth(newWidth);
			}
		}

		// Under toolbar centre-preserved sizing, if the content has not changed, the frame is not
		// allowed to shrink below its old size.
		if (shouldApplyToolbarCenterPreservedSizing() && freeResizeInnerUnionUnchanged && lastInnerBodyBlockForAutoresize != null
				&& !appendRegionResizePending) {
			if (newWidth < oldBounds.getWidth()) {
				setWidth(oldBounds.getWidth());
			}
			if (newHeight < oldBounds.getHeight()) {
				newHeight = oldBounds.getHeight();
				setHeight(newHeight);
			}
		} else if (shouldApplyToolbarCenterPreservedSizing() && freeResizeInnerUnionStable
				&& !appendRegionResizePending && (!hasInnerAreaForHeader || DiagramView.isAdjustingLayout())) {
			if (newWidth < oldBounds.getWidth()) {
				setWidth(oldBounds.getWidth());
			}
			if (newHeight < oldBounds.getHeight()) {
				newHeight = oldBounds.getHeight();
				setHeight(newHeight);
			}
		}
		applyOrthogonalRegionLayoutMinimumWhenKeepCenter();

		// When the centre is not preserved, width and height are set again here from the resize
		// size. The values reached by the blocks above are replaced, and only the minimums and the
		// slack-shrink suppression floor apply.
		if (!preserveGeometricCenterOnResize()) {
			double keepCenterFalseWidth = getResizeWidth();
			double keepCenterFalseHeight = getResizeHeight();
			if (PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed() && !appendRegionResizePending) {
				keepCenterFalseWidth = Math.max(keepCenterFalseWidth, oldBounds.getWidth());
				keepCenterFalseHeight = Math.max(keepCenterFalseHeight, oldBounds.getHeight());
			}
			setWidth(Math.max(getMinWidth(), keepCenterFalseWidth));
			setHeight(Math.max(getMinHeight(), keepCenterFalseHeight));
			newWidth = getWidth();
			newHeight = getHeight();
		}

		boolean freeResizeGeometricKeepCenterLayout = shouldApplyToolbarCenterPreservedSizing()
				&& getCompositeState().isOrthogonal() && (!freeResizeInnerUnionUnchanged || DiagramView.isAdjustingLayout());
		boolean preserveRegionStructureForAutoresize = shouldApplyToolbarCenterPreservedSizing()
				&& freeResizeInnerUnionStable && !appendRegionResizePending && !DiagramView.isAdjustingLayout()
				&& (innerRectForHeader.getWidth() <= 0.0 || innerRectForHeader.getHeight() <= 0.0);
		double[] newHorizontalSeparatorsY;
		double[] newVerticalSeparatorsX;
		// There are three ways to place separators. They can be restored to their saved absolute
		// positions and re-adjusted, the saved offsets can be reapplied unchanged, or the frame
		// can keep its centre before the absolute positions are restored.
		if (freeResizeGeometricKeepCenterLayout) {
			restoreOrthogonalRegionSeparatorOffsetsAfterResize(savedHorizontalSeparatorsY, savedVerticalSeparatorsX);
			adjustRegionOffsets();
			newHorizontalSeparatorsY = snapshotHorizontalSeparatorAbsY();
			newVerticalSeparatorsX = snapshotVerticalSeparatorAbsX();
		} else if (preserveRegionStructureForAutoresize) {
			if (savedHorizontalOffsets != null) {
				setHorizontalRegionOffsets(savedHorizontalOffsets, false);
			}
			if (savedVerticalOffsets != null) {
				setVerticalRegionOffsets(savedVerticalOffsets, false);
			}
			newHorizontalSeparatorsY = snapshotHorizontalSeparatorAbsY();
			newVerticalSeparatorsX = snapshotVerticalSeparatorAbsX();
		} else {
			keepCenter(oldBounds);
			restoreOrthogonalRegionSeparatorOffsetsAfterResize(savedHorizontalSeparatorsY, savedVerticalSeparatorsX);
			newHorizontalSeparatorsY = snapshotHorizontalSeparatorAbsY();
			newVerticalSeparatorsX = snapshotVerticalSeparatorAbsX();
		}

		tightenEmptyBottomHorizontalSeparatorForKeepCenterFalse();

		if (!preserveGeometricCenterOnResize()) {
			if (getAutoResize()) {
				if (getCompositeState().isOrthogonal()) {
					applyOrthogonalKeepCenterFalseOuterFrameTighten(newHorizontalSeparatorsY, newVerticalSeparatorsX);
					enforceMinimumOrthogonalRegionSeparatorOffsets();
					newHorizontalSeparatorsY = snapshotHorizontalSeparatorAbsY();
					newVerticalSeparatorsX = snapshotVerticalSeparatorAbsX();
				} else {
					applyNonOrthogonalKeepCenterFalseOuterFrameTighten();
				}
			} else {
				setLocation(getDefaultLocation());
				restoreOrthogonalRegionSeparatorOffsetsAfterResize(newHorizontalSeparatorsY, newVerticalSeparatorsX);
				enforceMinimumOrthogonalRegionSeparatorOffsets();
				setWidth(Math.max(getMinWidth(), getResizeWidth()));
				double manualGeometricHeight = getResizeHeight();
				double innerFloor = minOuterHeightForKeepCenterFalseAutoresize();
				setHeight(Math.max(getMinHeight(), Math.max(newHeight, Math.max(manualGeometricHeight, innerFloor))));
				newHorizontalSeparatorsY = snapshotHorizontalSeparatorAbsY();
				newVerticalSeparatorsX = snapshotVerticalSeparatorAbsX();
			}
			getWidth();
			getHeight();
		}

		if (getCompositeState().isOrthogonal() && (getAutoResize() || shouldApplyToolbarCenterPreservedSizing())) {
			applyOrthogonalRegionOuterBoundsMinimum();
			newHorizontalSeparatorsY = snapshotHorizontalSeparatorAbsY();
			newVerticalSeparatorsX = snapshotVerticalSeparatorAbsX();
		}
		if (preserveGeometricCenterOnResize()) {
			keepCenter(oldBounds);
			restoreOrthogonalRegionSeparatorOffsetsAfterResize(newHorizontalSeparatorsY, newVerticalSeparatorsX);
			if (autoresizeEnableTighten && getCompositeState().isOrthogonal()) {
				if (horizontalRegionOffsets.length > 0) {
					tightenEmptyBottomHorizontalSeparator(horizontalRegionOffsets, preserveGeometricCenterOnResize(), oldBounds);
				}
				if (verticalRegionOffsets.length > 0) {
					tightenEmptyRightVerticalSeparator(verticalRegionOffsets, preserveGeometricCenterOnResize(), oldBounds);
				}
				newHorizontalSeparatorsY = snapshotHorizontalSeparatorAbsY();
				newVerticalSeparatorsX = snapshotVerticalSeparatorAbsX();
			}
			if (shouldApplyToolbarCenterPreservedSizing()) {
				if (getCompositeState().isOrthogonal()) {
					applyOrthogonalOuterFrameTightenWhilePreservingSeparators(newHorizontalSeparatorsY, newVerticalSeparatorsX, oldBounds);
					newHorizontalSeparatorsY = snapshotHorizontalSeparatorAbsY();
					newVerticalSeparatorsX = snapshotVerticalSeparatorAbsX();
				} else {
					applyNonOrthogonalOuterFrameTightenWhenKeepCenter(oldBounds);
				}
				if (!getCompositeState().isOrthogonal()) {
					Rectangle2d internalBodyBlock = getInternalBodyBlockRect();
					if (internalBodyBlock.getWidth() > 0.0 && internalBodyBlock.getHeight() > 0.0) {
						enforceNonOrthogonalKeepCenterContainment(oldBounds, internalBodyBlock,
								resolveMinSubvertexPresentationLocY());
					}
				}
			}
		}
		// Gap corrections run after all sizing. Separators are then restored to the last snapshot,
		// so moving subvertices does not shift them.
		ensureSubverticesRespectHeaderGap(oldBounds);
		ensureSubverticesRespectLeftGap(oldBounds);
		restoreOrthogonalRegionSeparatorOffsetsAfterResize(newHorizontalSeparatorsY, newVerticalSeparatorsX);
		enforceMinimumOrthogonalRegionSeparatorOffsets();

		balanceTrailingEmptyRegionOnKeepCenterAppend(oldBounds);
		tightenFreeResizeOuterFrameToInternalBodyBlock(oldBounds, skipSmallOuterFrameClampForInnerShrink);
		adjustAttachedClients(oldBounds, getBoundsRect());
		resizeContainer();
		// When the outer frame is preserved for an inner shrink, the inner-union baseline and
		// subvertex count are left unchanged. The next resize still compares against the earlier
		// union. The connection point count is always updated.
		if (!skipSmallOuterFrameClampForInnerShrink) {
			lastInnerBodyBlockForAutoresize = snapshotInnerBodyBlockRect(innerRectForHeader);
			lastFreeResizeInnerSubvertexCount = freeResizeInnerCount;
		}
		lastConnectionPointCountForAutoresize = connectionPointSubCount;
		snapshotRegionContentRectsForAutoresize();
		appendRegionResizePending = false;
		DiagramView.setAdjustingLayout(oldEditingStateForRestore);
	}
}
