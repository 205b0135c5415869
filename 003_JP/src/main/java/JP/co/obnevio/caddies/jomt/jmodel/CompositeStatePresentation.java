package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Presentation of a composite state. It lays out orthogonal regions split by separator offsets and
 * tightens its outer frame when AUTO_RESIZE is on.
 */
public class CompositeStatePresentation extends StatePresentation implements ICompositeStatePresentation {

    static final long serialVersionUID = -2807843092999751621L;

    public static final double NAME_TOP_OFFSET = 5.0;

    public static final double NAME_BOTTOM_OFFSET = 3.0;

    public static final double ACTION_TOP_OFFSET = 3.0;

    public static final double ACTION_BOTTOM_OFFSET = 10.0;

    public static final double LINE_OFFSET = 0.0;

    /** INTERNALBODYBLOCK の上下（垂直方向）マージン */
    public static final double INTERNALBODYBLOCK_VERTICAL_OFFSET = 10.0;

    /** INTERNALBODYBLOCK の左右（水平方向）マージン */
    public static final double INTERNALBODYBLOCK_HORIZON_OFFSET = 10.0;

    /**
     * The cast relies on isValidModel accepting only UCompositeState models.
     */
    @Override
    public UCompositeState getCompositeState() {
        return (UCompositeState) getModel();
    }

    // 水平方向（縦に並ぶ）リージョンの分割線の Y 座標
    private double[] horizontalRegionOffsets = new double[0];

    /**
     * X positions of the vertical region separators, paired with the horizontal Y offsets above.
     */
    private double[] verticalRegionOffsets = new double[0];

    /** 直交リージョン1区画の既定高さ */
    private static final double DEFAULT_REGION_HEIGHT = 27.0;

    /** 直交リージョン1区画の既定幅 */
    private static final double DEFAULT_REGION_WIDTH = 50.0;

    /** 深度設定中かどうか（再入防止用）。 */
    private transient boolean settingDepth = false;

    /** AUTO_RESIZE 用に前回記録した内部ボディブロックの範囲。 */
    private transient Rectangle2d lastInnerBodyBlockForAutoresize;

    /** 縦直交リージョン別の前回の内容範囲。 */
    private transient Rectangle2d[] lastVerticalRegionContentRects;

    /** 横直交リージョン別の前回の内容範囲。 */
    private transient Rectangle2d[] lastHorizontalRegionContentRects;

    /** 縦直交リージョン別の前回の subvertex 数。 */
    private transient int[] lastVerticalRegionSubvertexCounts;

    /** 横直交リージョン別の前回の subvertex 数。 */
    private transient int[] lastHorizontalRegionSubvertexCounts;

    /** 自由サイズ時の内包 subvertex 数の前回値。 */
    private transient int lastFreeResizeInnerSubvertexCount = -1;

    /** AUTO_RESIZE 用に最後に確認した接続点の数。 */
    private transient int lastConnectionPointCountForAutoresize = -1;

    private transient boolean freezeNextOwnConnectionPointResize;

    /** 直交リージョンを新規に追加したときのリサイズ待ちフラグ。 */
    private transient boolean appendRegionResizePending;

    /** AUTO_RESIZE を false→true にした直後、次回レイアウトで外枠を詰めるためのフラグ。 */
    private transient boolean autoresizeEnableTightenPending;

    @Override
    public void setAutoResize(boolean autoResize) {
        // The flag is set only on a false→true change. It is read before the super call changes
        // getAutoResize().
        if (autoResize && !getAutoResize()) {
            autoresizeEnableTightenPending = true;
        }
        super.setAutoResize(autoResize);
    }

    @Override
    public boolean isValidModel(UModelElement elem) {
        if (elem instanceof UCompositeState) {
            if (super.isValidModel(elem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unions the content blocks of the orthogonal regions. Horizontal stripes win when both kinds
     * have more than one region. Regions with no positive-size content are skipped, and the
     * freshly constructed rectangle is returned as is when none remain.
     */
    private Rectangle2d unionOrthogonalRegionInnerContentBounds() {
        Rectangle2d result = new Rectangle2d();
        boolean hasContentBlock = false;
        if (getHorizontalRegionSize() > 1) {
            for (int i = 0; i < getHorizontalRegionSize(); i++) {
                // Region 0 uses the top-stripe variant because it sits directly under the header.
                Rectangle2d r = i == 0
                        ? getTopRegionStripeContentBlockRect(getHorizontalRegion(i).getSubvertexes())
                        : getRegionStripeContentBlockRect(getHorizontalRegion(i).getSubvertexes());
                if (r.getWidth() <= 0.0 || r.getHeight() <= 0.0) {
                    continue;
                }
                // The first block is copied rather than unified, so the starting rectangle's
                // origin never enters the union.
                if (!hasContentBlock) {
                    result.setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
                    hasContentBlock = true;
                } else {
                    unifyRect(result, r);
                }
            }
        } else if (getVerticalRegionSize() > 1) {
            for (int i = 0; i < getVerticalRegionSize(); i++) {
                Rectangle2d r = getRegionStripeContentBlockRect(getVerticalRegion(i).getSubvertexes());
                if (r.getWidth() <= 0.0 || r.getHeight() <= 0.0) {
                    continue;
                }
                if (!hasContentBlock) {
                    result.setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
                    hasContentBlock = true;
                } else {
                    unifyRect(result, r);
                }
            }
        }
        return result;
    }

    /**
     * 親外枠の AUTO_RESIZE タイト判定に使う内包コンテンツの矩形を返す。
     */
    private Rectangle2d getInnerContentUnionForTightenEligibility() {
        // Orthogonal states with several regions use the region union; otherwise the body block is
        // used. A non-orthogonal state with one region prefers that stripe's content when it is
        // non-empty.
        if (getCompositeState().isOrthogonal()) {
            if (getHorizontalRegionSize() > 1 || getVerticalRegionSize() > 1) {
                return unionOrthogonalRegionInnerContentBounds();
            }
            return getInternalBodyBlockRect();
        }
        if (getHorizontalRegionSize() == 1) {
            UCompositeState r0 = getHorizontalRegion(0);
            if (r0 != null) {
                Rectangle2d cb = getRegionStripeContentBlockRect(r0.getSubvertexes());
                if (cb.getWidth() > 0.0 && cb.getHeight() > 0.0) {
                    return cb;
                }
            }
        }
        return getInternalBodyBlockRect();
    }

    private boolean applyOrthogonalKeepCenterFalseTighten() {
        return getAutoResize() && !preserveGeometricCenterOnResize()
                && getCompositeState().isOrthogonal();
    }

    private double minOuterHeightForKeepCenterFalseAutoresize() {
        return minOuterHeightForKeepCenterFalseAutoresize(null);
    }

    /**
     * 外枠タイト時の外枠の最小高さを求める。
     *
     * @param horizontalRegionOffsetsForFrame タイト計算に使う水平分割線 Y。null / 空のときは内包矩形から求める。
     */
    private double minOuterHeightForKeepCenterFalseAutoresize(double[] horizontalRegionOffsetsForFrame) {
        // With separators supplied, the height must reach one default region height past the last
        // separator, measured from the current top. For example, top 100 and last separator 240
        // give max(getMinHeight(), 167).
        if (horizontalRegionOffsetsForFrame != null && horizontalRegionOffsetsForFrame.length > 0) {
            return Math.max(getMinHeight(),
                    horizontalRegionOffsetsForFrame[horizontalRegionOffsetsForFrame.length - 1]
                            + DEFAULT_REGION_HEIGHT - getMinY());
        }
        Rectangle2d cb = getInnerContentUnionForTightenEligibility();
        if (cb.getHeight() <= 0.0) {
            return getMinHeight();
        }
        // The height must reach the content bottom and also leave room for the header and the
        // vertical margin above the topmost subvertex. For example, top 100, subvertex Y 180,
        // header 20 gives at least 110.
        double h = cb.getMaxY() - getMinY();
        double minSubPresY = resolveMinSubvertexPresentationLocY();
        if (!Double.isNaN(minSubPresY)) {
            h = Math.max(h, minSubPresY - getMinY() + getHeaderHeight() + INTERNALBODYBLOCK_VERTICAL_OFFSET);
        }
        return Math.max(getMinHeight(), h);
    }

    /**
     * 直交かつ KC=false の AUTO_RESIZE 時に、内包コンテンツと分割線から外枠を詰める。
     *
     * @param horizontalRegionOffsetsForFrame 外枠タイトに使う水平分割線 Y
     * @param verticalRegionOffsetsForFrame   外枠タイトに使う垂直分割線 X
     */
    private void applyOrthogonalKeepCenterFalseOuterFrameTighten(double[] horizontalRegionOffsetsForFrame,
            double[] verticalRegionOffsetsForFrame) {
        if (!applyOrthogonalKeepCenterFalseTighten()) {
            return;
        }
        if (!getCompositeState().isOrthogonal()) {
            return;
        }
        Rectangle2d cb = getInnerContentUnionForTightenEligibility();
        // Returns only when the content has neither width nor height. Content with only one
        // positive dimension still adjusts that axis.
        if (cb.getWidth() <= 0.0 && cb.getHeight() <= 0.0) {
            return;
        }

        double newX = getMinX();
        double newY = getMinY();
        double newMaxX = getMaxX();
        double newMaxY = getMaxY();
        double candidateMinX = newX;
        double candidateMaxX = newMaxX;

        // 垂直分割線（列区切り）ベースで左右端を求める。
        if (verticalRegionOffsetsForFrame != null && verticalRegionOffsetsForFrame.length > 0) {
            // The left margin is at least one default region width. It widens so the first
            // region's content stays inside. For example, separator 300 and content X 220 give
            // margin 80 and left edge 220.
            double leftMargin = DEFAULT_REGION_WIDTH;
            UCompositeState firstRegion = getVerticalRegion(0);
            if (firstRegion != null) {
                Rectangle2d firstRegionCb = getRegionStripeContentBlockRect(firstRegion.getSubvertexes());
                if (firstRegionCb.getWidth() > 0.0) {
                    leftMargin = Math.max(leftMargin, verticalRegionOffsetsForFrame[0] - firstRegionCb.getX());
                }
            }
            candidateMinX = verticalRegionOffsetsForFrame[0] - leftMargin;
            candidateMaxX = cb.getMaxX();
            UCompositeState lastRegion = getVerticalRegion(getVerticalRegionSize() - 1);
            // An empty rightmost region still keeps one default width past the last separator.
            if (lastRegion != null
                    && getRegionStripeContentBlockRect(lastRegion.getSubvertexes()).getWidth() <= 0.0) {
                // 最右リージョンが空なら最終分割線＋既定幅まで確保する
                candidateMaxX = Math.max(candidateMaxX,
                        verticalRegionOffsetsForFrame[verticalRegionOffsetsForFrame.length - 1]
                                + DEFAULT_REGION_WIDTH);
            }
        } else if (cb.getWidth() > 0.0) {
            candidateMinX = cb.getMinX();
            candidateMaxX = cb.getMaxX();
        }
        // The horizontal edges change only when there is content width or a separator to measure
        // from.
        if (cb.getWidth() > 0.0
                || verticalRegionOffsetsForFrame != null && verticalRegionOffsetsForFrame.length > 0) {
            newX = candidateMinX;
            newMaxX = candidateMaxX;
        }

        // 水平分割線が無いときは内包コンテンツから上下端を求める。
        if (cb.getHeight() > 0.0
                && (horizontalRegionOffsetsForFrame == null || horizontalRegionOffsetsForFrame.length == 0)) {
            double minSubPresY = resolveMinSubvertexPresentationLocY();
            double contentTop = cb.getMinY();
            if (!Double.isNaN(minSubPresY)) {
                contentTop = Math.min(contentTop, minSubPresY);
            }
            newY = contentTop - getHeaderHeight();
            newMaxY = cb.getMaxY();
        }

        // 水平分割線（行区切り）ベースで上下端を求める。
        if (horizontalRegionOffsetsForFrame != null && horizontalRegionOffsetsForFrame.length > 0) {
            UCompositeState firstRegion = getHorizontalRegion(0);
            // The top margin is at least header plus one default region height, widened to keep
            // the first region's content below the frame top.
            double topMargin = getHeaderHeight() + DEFAULT_REGION_HEIGHT;
            if (firstRegion != null) {
                Rectangle2d firstRegionCb = getTopRegionStripeContentBlockRect(firstRegion.getSubvertexes());
                if (firstRegionCb.getHeight() > 0.0) {
                    topMargin = Math.max(topMargin, horizontalRegionOffsetsForFrame[0] - firstRegionCb.getY());
                }
            }
            newY = horizontalRegionOffsetsForFrame[0] - topMargin;

            UCompositeState lastRegion = getHorizontalRegion(getHorizontalRegionSize() - 1);
            if (lastRegion != null) {
                Rectangle2d lastRegionCb = getRegionStripeContentBlockRect(lastRegion.getSubvertexes());
                double bottom;
                // An empty bottom region keeps one default height past the last separator, and
                // still reaches below all content plus the vertical margin.
                if (lastRegionCb.getHeight() <= 0.0) {
                    // 子が一つも無い最下部リージョン → 最終水平線＋既定高さ
                    bottom = horizontalRegionOffsetsForFrame[horizontalRegionOffsetsForFrame.length - 1]
                            + DEFAULT_REGION_HEIGHT;
                    if (cb.getHeight() > 0.0) {
                        bottom = Math.max(bottom, cb.getMaxY() + INTERNALBODYBLOCK_VERTICAL_OFFSET);
                    }
                } else {
                    bottom = Math.max(lastRegionCb.getMaxY(),
                            horizontalRegionOffsetsForFrame[horizontalRegionOffsetsForFrame.length - 1]
                                    + DEFAULT_REGION_HEIGHT);
                }
                newMaxY = bottom;
            }
        }

        double newW = Math.max(getMinWidth(), newMaxX - newX);
        double newH = Math.max(getMinHeight(), newMaxY - newY);
        newW = Math.max(newW, getCompositeStateLabelMinWidth());
        // If a dimension would keep its size within 0.01 and the content already fits, the current
        // edges are kept. The frame then only moves when its size really changes or content sticks
        // out.
        final double eps = 0.01;
        if (Math.abs(newW - getWidth()) < eps && cb.getX() >= getMinX() - eps
                && cb.getMaxX() <= getMaxX() + eps) {
            newX = getMinX();
            newMaxX = getMaxX();
            newW = getWidth();
        }
        if (Math.abs(newH - getHeight()) < eps && cb.getY() >= getMinY() - eps
                && cb.getMaxY() <= getMaxY() + eps) {
            newY = getMinY();
            newMaxY = getMaxY();
            newH = getHeight();
        }
        // When slack shrinking is suppressed, any shrink in either direction cancels the whole
        // orthogonal tightening. Growth-only changes still go through.
        if (PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed()
                && (newW < getWidth() - eps || newH < getHeight() - eps)) {
            return;
        }
        if (Math.abs(newX - getMinX()) < eps && Math.abs(newY - getMinY()) < eps
                && Math.abs(newW - getWidth()) < eps && Math.abs(newH - getHeight()) < eps) {
            return;
        }

        // The location is set before the height is recomputed because the minimum-height helper
        // measures from getMinY(), which must already be the new top.
        setLocation(new Pnt2d(newX, newY));
        double finalHeight = Math.max(newH, minOuterHeightForKeepCenterFalseAutoresize(horizontalRegionOffsetsForFrame));
        setWidth(Math.max(newW, newMaxX - newX));
        setHeight(finalHeight);
        // Resizing the frame can shift the region separators, so the separator positions used for
        // this tightening are put back afterwards.
        restoreOrthogonalRegionSeparatorOffsetsAfterResize(
                horizontalRegionOffsetsForFrame, verticalRegionOffsetsForFrame);
    }

    /**
     * 単一リージョン（非直交）かつ KC=false の AUTO_RESIZE 時に、内包コンテンツに合わせて外枠を詰める。
     */
    private void applyNonOrthogonalKeepCenterFalseOuterFrameTighten() {
        if (!getAutoResize() || preserveGeometricCenterOnResize()) {
            return;
        }
        if (getCompositeState().isOrthogonal()) {
            return;
        }
        Rectangle2d cb = getInnerContentUnionForTightenEligibility();
        if (cb.getWidth() <= 0.0 && cb.getHeight() <= 0.0) {
            return;
        }
        double newX = getMinX();
        double newY = getMinY();
        double newMaxX = getMaxX();
        double newMaxY = getMaxY();
        if (cb.getWidth() > 0.0) {
            newX = cb.getMinX();
            newMaxX = cb.getMaxX();
        }
        if (cb.getHeight() > 0.0) {
            Rectangle2d body = getInternalBodyBlockRect();
            // The body block, when it has height, fixes both vertical edges. Otherwise the top is
            // placed header plus margin above the topmost subvertex.
            if (body.getHeight() > 0.0) {
                newY = body.getY();
                newMaxY = body.getMaxY();
            } else {
                double minSubPresY = resolveMinSubvertexPresentationLocY();
                if (!Double.isNaN(minSubPresY)) {
                    newY = minSubPresY - getHeaderHeight() - INTERNALBODYBLOCK_VERTICAL_OFFSET;
                } else {
                    newY = cb.getMinY();
                }
                newMaxY = cb.getMaxY();
            }
        }
        double newW = Math.max(getMinWidth(), newMaxX - newX);
        double newH = Math.max(getMinHeight(), newMaxY - newY);
        newW = Math.max(newW, getCompositeStateLabelMinWidth());
        final double eps = 0.01;
        if (Math.abs(newW - getWidth()) < eps && cb.getX() >= getMinX() - eps
                && cb.getMaxX() <= getMaxX() + eps) {
            newX = getMinX();
            newMaxX = getMaxX();
            newW = getWidth();
        }
        if (Math.abs(newH - getHeight()) < eps && cb.getY() >= getMinY() - eps
                && cb.getMaxY() <= getMaxY() + eps) {
            newY = getMinY();
            newMaxY = getMaxY();
            newH = getHeight();
        }
        // Under shrink suppression, the frame grows only toward the right or bottom, and only
        // where content overflows that side while its left or top edge is still inside. Any shrink
        // that remains is reverted to the current size.
        if (PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed()) {
            // はみ出した方向だけ広げ、縮める変更は行わない
            if (cb.getMinX() >= getMinX() - eps && cb.getMaxX() > getMaxX() + eps) {
                newX = getMinX();
                newMaxX = cb.getMaxX();
                newW = Math.max(getWidth(), newMaxX - newX);
            }
            if (cb.getMinY() >= getMinY() - eps && cb.getMaxY() > getMaxY() + eps) {
                newY = getMinY();
                newMaxY = cb.getMaxY();
                newH = Math.max(getHeight(), newMaxY - newY);
            }
            if (newW < getWidth() - eps) {
                newX = getMinX();
                newMaxX = getMaxX();
                newW = getWidth();
            }
            if (newH < getHeight() - eps) {
                newY = getMinY();
                newMaxY = getMaxY();
                newH = getHeight();
            }
        }
        if (Math.abs(newX - getMinX()) < eps && Math.abs(newY - getMinY()) < eps
                && Math.abs(newW - getWidth()) < eps && Math.abs(newH - getHeight()) < eps) {
            return;
        }
        setLocation(new Pnt2d(newX, newY));
        // This uses the new top set just above. The height never drops below the content-derived
        // minimum.
        double finalH = Math.max(newH, minOuterHeightForKeepCenterFalseAutoresize());
        double finalW = Math.max(newW, Math.max(newMaxX - newX, getCompositeStateLabelMinWidth()));
        setWidth(finalW);
        setHeight(finalH);
    }

    /**
     * 水平分割線オフセットから親外枠として必要な最小の高さを求める。
     * 最後のリージョンが親外枠からはみ出さないようにする
     */
    private double minOuterHeightForHorizontalRegionLayout(double composStateY) {
        if (horizontalRegionOffsets.length == 0) {
            return 0;
        }
        // composStateY cancels out, so the result is the last offset plus one default region
        // height. For example, a last offset of 120 gives 147.
        return composStateY
                + horizontalRegionOffsets[horizontalRegionOffsets.length - 1]
                + DEFAULT_REGION_HEIGHT - composStateY;
    }

    /**
     * 垂直分割線オフセットから親外枠として必要な最小の幅を求める。
     * 最後のリージョンが親外枠からはみ出さないようにする
     */
    private double minOuterWidthForVerticalRegionLayout(double composStateX) {
        if (verticalRegionOffsets.length == 0) {
            return 0;
        }
        return composStateX
                + verticalRegionOffsets[verticalRegionOffsets.length - 1]
                + DEFAULT_REGION_WIDTH - composStateX;
    }

    /**
     * 中心維持のサイズ調整を行う直交状態のときだけ、リージョン配置に必要な最小外枠サイズを確保する。
     */
    private void applyOrthogonalRegionLayoutMinimumWhenKeepCenter() {
        if (!shouldApplyToolbarCenterPreservedSizing()) {
            return;
        }

        if (!getCompositeState().isOrthogonal()) {
            return;
        }

        applyOrthogonalRegionOuterBoundsMinimum();
    }

    /**
     * 外枠が分割線オフセットから求めた最小サイズより小さい場合に最小サイズへ広げる。
     */
    private void applyOrthogonalRegionOuterBoundsMinimum() {
        // Only grows the frame; a larger frame is left as is.
        if (horizontalRegionOffsets.length > 0) {
            double requiredHeight = minOuterHeightForHorizontalRegionLayout(getMinY());
            if (getHeight() < requiredHeight) {
                setHeight(requiredHeight);
            }
        }

        if (verticalRegionOffsets.length > 0) {
            double requiredWidth = minOuterWidthForVerticalRegionLayout(getMinX());
            if (getWidth() < requiredWidth) {
                setWidth(requiredWidth);
            }
        }
    }

    /**
     * {@link #applyOrthogonalKeepCenterFalseTighten} と同じ条件のとき、空の最下段水平リージョンの境界を詰める。
     */
    private void tightenEmptyBottomHorizontalSeparatorForKeepCenterFalse() {
        if (!applyOrthogonalKeepCenterFalseTighten() || horizontalRegionOffsets.length == 0) {
            return;
        }
        tightenEmptyBottomHorizontalSeparator(horizontalRegionOffsets, false, null);
    }

    /**
     * 直交リージョン追加時、末尾の空リージョンの大きさを調整する。
     *
     * @param centerKeep null 以外かつ {@link #preserveGeometricCenterOnResize()} が true のとき中心維持に使う矩形
     */
    private void balanceTrailingEmptyRegionOnKeepCenterAppend(Rectangle2d centerKeep) {
        // Runs only while a region append is pending. This method does not clear the flag.
        if (!appendRegionResizePending) {
            return;
        }

        if (!shouldApplyToolbarCenterPreservedSizing()) {
            return;
        }

        if (!getCompositeState().isOrthogonal()) {
            return;
        }

        balanceTrailingEmptyHorizontalRegionOnKeepCenterAppend(centerKeep);
        balanceTrailingEmptyVerticalRegionOnKeepCenterAppend(centerKeep);
    }

    /**
     * 水平リージョン追加時、最下段の空区画が大きすぎる場合に境界を詰める。
     */
    private void balanceTrailingEmptyHorizontalRegionOnKeepCenterAppend(Rectangle2d centerKeep) {
        if (horizontalRegionOffsets.length == 0) {
            return;
        }

        UCompositeState trailingRegion = getHorizontalRegion(getHorizontalRegionSize() - 1);
        if (trailingRegion == null) {
            return;
        }

        // Only an empty trailing region is resized; one with content keeps its boundary.
        if (getRegionStripeContentBlockRect(
                trailingRegion.getSubvertexes()).getHeight() > 0.0) {
            return;
        }

        int lastBoundaryIndex = horizontalRegionOffsets.length - 1;
        // The boundary stays at least one default height below the previous separator, or below
        // the header when there is only one separator.
        double boundaryFloor = lastBoundaryIndex > 0
                ? horizontalRegionOffsets[lastBoundaryIndex - 1] + DEFAULT_REGION_HEIGHT
                : getHeaderHeight() + DEFAULT_REGION_HEIGHT;

        double proposedBoundary;
        Rectangle2d innerRect = getInternalBodyBlockRect();
        if (innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
            proposedBoundary = Math.max(boundaryFloor, innerRect.getMaxY() - getMinY());
        } else {
            // Without body content the boundary splits the height evenly. For example, height 300
            // with one separator gives 150, and with two separators the last goes to 200.
            proposedBoundary = Math.max(boundaryFloor,
                    getHeight() * (lastBoundaryIndex + 1) / (lastBoundaryIndex + 2));
        }

        // The height is set exactly, so the frame can shrink to the boundary plus one default
        // region height.
        double minOuterHeight = Math.max(getMinHeight(),
                proposedBoundary + DEFAULT_REGION_HEIGHT);

        // A copy is changed and then passed to the setter, so the field array is not edited in
        // place.
        double[] nextOffsets = horizontalRegionOffsets.clone();
        nextOffsets[lastBoundaryIndex] = proposedBoundary;
        setHorizontalRegionOffsets(nextOffsets, false);
        setHeight(minOuterHeight);

        // Re-centres on the given rectangle after the height change.
        if (centerKeep != null && preserveGeometricCenterOnResize()) {
            keepCenter(centerKeep);
        }
    }

}
