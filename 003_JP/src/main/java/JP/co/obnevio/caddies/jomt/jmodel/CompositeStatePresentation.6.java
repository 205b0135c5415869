package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import java.util.List;

/**
 * 複合状態プレゼンテーション
 */
public class CompositeStatePresentation extends StatePresentation implements ICompositeStatePresentation {
    /**
     * 直交領域の境界線の位置
     */
    private double[] horizontalRegionOffsets = new double[0];

    /**
     * 垂直方向の直交領域の境界線の位置
     */
    private double[] verticalRegionOffsets = new double[0];

    /**
     * Not serialized, so this is null after the object is deserialized until it is set again.
     * adjustRegionOffsets passes it as is to findChangedVerticalRegionIndex.
     */
    private transient Rectangle2d[] lastVerticalRegionContentRects;

    /**
     * Not serialized, so this is null after deserialization. It is the horizontal counterpart
     * passed to findChangedHorizontalRegionIndex.
     */
    private transient Rectangle2d[] lastHorizontalRegionContentRects;

    /**
     * Set by addHorizontalRegion. It is transient, so a pending state does not survive
     * serialization.
     */
    private transient boolean appendRegionResizePending;

    /**
     * Right edge of the rightmost subvertex presentation. Horizontal regions take precedence over
     * vertical ones, and null regions are skipped. Returns NaN when no subvertex has a
     * presentation.
     */
    private double resolveMaxSubvertexPresentationMaxX() {
        double maxX = Double.NEGATIVE_INFINITY;
        if (hasHorizontalRegion()) {
            for (int i = 0; i < getHorizontalRegionSize(); i++) {
                UCompositeState r = getHorizontalRegion(i);
                if (r != null) {
                    double regionMax = maxSubvertexPresentationMaxX(r.getSubvertexes());
                    if (!Double.isNaN(regionMax)) {
                        maxX = Math.max(maxX, regionMax);
                    }
                }
            }
        } else if (hasVerticalRegion()) {
            for (int i = 0; i < getVerticalRegionSize(); i++) {
                UCompositeState r = getVerticalRegion(i);
                if (r != null) {
                    double regionMax = maxSubvertexPresentationMaxX(r.getSubvertexes());
                    if (!Double.isNaN(regionMax)) {
                        maxX = Math.max(maxX, regionMax);
                    }
                }
            }
        } else {
            double regionMax = maxSubvertexPresentationMaxX(getCompositeState().getSubvertexes(false));
            if (!Double.isNaN(regionMax)) {
                maxX = regionMax;
            }
        }
        // Maps the "nothing found" sentinel to NaN, so callers test with Double.isNaN instead of
        // comparing with infinity.
        return maxX == Double.NEGATIVE_INFINITY ? Double.NaN : maxX;
    }

    /**
     * Uses the same region precedence as resolveMaxSubvertexPresentationMaxX, so both always look
     * at the same set of subvertexes.
     */
    private void moveAllRegionSubvertexes(Vec2d v) {
        if (hasHorizontalRegion()) {
            for (int i = 0; i < getHorizontalRegionSize(); i++) {
                UCompositeState r = getHorizontalRegion(i);
                if (r != null) {
                    moveSubvertexes(v, r);
                }
            }
        } else if (hasVerticalRegion()) {
            for (int i = 0; i < getVerticalRegionSize(); i++) {
                UCompositeState r = getVerticalRegion(i);
                if (r != null) {
                    moveSubvertexes(v, r);
                }
            }
        } else {
            moveSubvertexes(v, getCompositeState());
        }
    }

    //--------------------------------------------------
    // サブバーテックスがヘッダエリアとかぶらないようにする
    //--------------------------------------------------
    public void ensureSubverticesRespectHeaderGap() {
        // A null old bounds means the current bounds are used as the center reference.
        ensureSubverticesRespectHeaderGap(null);
    }

    public void ensureSubverticesRespectHeaderGap(Rectangle2d oldBoundsRect) {
        // Ten units of clearance below the header. Example: minY 100 and header height 20 give
        // 130.
        double headerBottomY = getMinY() + getHeaderHeight() + 10;
        double minSubY;
        // With several horizontal regions, only the first stripe touches the header.
        if (getCompositeState().isOrthogonal() && getHorizontalRegionSize() > 1) {
            UCompositeState firstRegion = getHorizontalRegion(0);
            // A missing first region leaves the frame unchanged.
            if (firstRegion == null) {
                return;
            }
            minSubY = minSubvertexPresentationLocY(firstRegion.getSubvertexes());
            // Even an empty first stripe counts as occupying 27 units above its bottom boundary.
            // Example: minY 100 and offsets[0] 60 give 133.
            double firstRegionTopY = getMinY() + getHorizontalRegionOffsets()[0] - 27;
            if (Double.isNaN(minSubY) || firstRegionTopY < minSubY) {
                minSubY = firstRegionTopY;
            }
        } else {
            minSubY = resolveMinSubvertexPresentationLocY();
        }
        double minOwnCpY = resolveMinOwnConnectionPointPresentationLocY();
        double minChildCpY = resolveMinDirectChildConnectionPointPresentationLocY();
        double minTopRelevantY = minSubY;
        // Connection points can only lower an existing minimum. When there are no subvertexes
        // (NaN), the frame is not adjusted for connection points alone.
        if (!Double.isNaN(minOwnCpY) && !Double.isNaN(minTopRelevantY) && minOwnCpY < minTopRelevantY) {
            minTopRelevantY = minOwnCpY;
        }
        if (!Double.isNaN(minChildCpY) && !Double.isNaN(minTopRelevantY) && minChildCpY < minTopRelevantY) {
            minTopRelevantY = minChildCpY;
        }
        // The 0.01 tolerance stops rounding noise from triggering a resize.
        if (!Double.isNaN(minTopRelevantY) && minTopRelevantY < headerBottomY - 0.01) {
            if (preserveGeometricCenterOnResize()) {
                double diff = headerBottomY - minTopRelevantY;
                // When no old bounds are given, r is captured before setHeight, so keepCenter
                // works from the pre-growth frame. Height grows by twice the shortfall.
                Rectangle2d r = oldBoundsRect != null ? oldBoundsRect : getBoundsRect();
                setHeight(getHeight() + 2 * diff);
                keepCenter(r);
                return;
            }
            // ツールバーによる中心維持リサイズ中は、上端を広げずにサブバーテックスを下へ押し下げる。
            boolean allowVerticalPush = shouldExpandTopBorderForHeaderGap()
                    || !shouldApplyToolbarCenterPreservedSizing();
            if (allowVerticalPush) {
                expandTopBorderForHeaderGap(minTopRelevantY, headerBottomY);
            } else {
                pushSubverticesBelowHeader(minTopRelevantY, headerBottomY);
            }
        }
    }

    //--------------------------------------------------
    // サブバーテックスがボーダーラインとかぶらないようにする
    //--------------------------------------------------
    public void ensureSubverticesRespectLeftGap() {
        // A null old bounds means the current bounds are used as the center reference.
        ensureSubverticesRespectLeftGap(null);
    }

    public void ensureSubverticesRespectLeftGap(Rectangle2d oldBoundsRect) {
        // Despite its name this is an X value: ten units right of the left border.
        double leftBoundY = getMinX() + 10;
        double minSubX;
        if (getCompositeState().isOrthogonal() && getVerticalRegionSize() > 1) {
            UCompositeState firstRegion = getVerticalRegion(0);
            if (firstRegion == null) {
                return;
            }
            minSubX = minSubvertexPresentationLocX(firstRegion.getSubvertexes());
            // Fifty units is the same minimum region extent that vertical boundaries use elsewhere
            // in this class.
            double firstRegionTopY = getMinX() + getVerticalRegionOffsets()[0] - 50;
            if (Double.isNaN(minSubX) || firstRegionTopY < minSubX) {
                minSubX = firstRegionTopY;
            }
        } else {
            minSubX = resolveMinSubvertexPresentationLocX();
        }

        // The left gap is corrected only in center-preserving mode. Otherwise an overlap is left
        // as is.
        if (!Double.isNaN(minSubX) && minSubX < leftBoundY - 0.01) {
            if (preserveGeometricCenterOnResize()) {
                double diff = leftBoundY - minSubX;
                Rectangle2d r = oldBoundsRect != null ? oldBoundsRect : getBoundsRect();
                setWidth(getWidth() + 2 * diff);
                keepCenter(r);
            }
        }
    }

    /**
     * 垂直領域のみを持つ場合は、ヘッダーとの隙間を上端の拡張で確保する。
     */
    private boolean shouldExpandTopBorderForHeaderGap() {
        return hasVerticalRegion() && !hasHorizontalRegion();
    }

    /**
     * The top moves up and the height grows by the same shift, so the bottom edge stays put.
     * Offsets are relative to minY, so each gets the shift added to keep boundaries in place.
     * Example: shift 8 moves minY from 100 to 92 and offset 60 to 68, and the boundary stays at
     * 160.
     */
    private void expandTopBorderForHeaderGap(double minTopRelevantY, double headerBottomY) {
        double shift = headerBottomY - minTopRelevantY;
        setLocation(new Pnt2d(getMinX(), getMinY() - shift));
        setHeight(getHeight() + shift);
        if (horizontalRegionOffsets.length > 0) {
            // A copy is edited so the field is replaced only through the setter.
            double[] offsets = horizontalRegionOffsets.clone();
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] += shift;
            }
            setHorizontalRegionOffsets(offsets, false);
        }
    }

    /**
     * The top edge stays put. Contents move down by the shift and the height grows by the same
     * amount, keeping the bottom margin.
     */
    private void pushSubverticesBelowHeader(double minTopRelevantY, double headerBottomY) {
        double shift = headerBottomY - minTopRelevantY;
        moveAllRegionSubvertexes(new Vec2d(0, shift));
        setHeight(getHeight() + shift);
    }

    /**
     * 自動リサイズでも直交でもない複合状態の外枠を内部ボディブロックへ追従させる。
     * isCreate が true の場合は指定された矩形に合わせる。
     */
    private void tightenFreeResizeOuterFrameToInternalBodyBlock(Rectangle2d oldBoundsRect, boolean isCreate) {
        // Only free-resize, non-orthogonal states are tightened.
        if (getAutoResize() || getCompositeState().isOrthogonal()) {
            return;
        }
        // oldBoundsRect must be non-null here and in the center-preserving branch.
        if (isCreate) {
            setLocation(new Pnt2d(oldBoundsRect.getX(), oldBoundsRect.getY()));
            setWidth(oldBoundsRect.getWidth());
            setHeight(oldBoundsRect.getHeight());
            return;
        }
        Rectangle2d bodyRect = getInternalBodyBlockRect();
        // An empty body block leaves the frame untouched.
        if (bodyRect.getWidth() <= 0 || bodyRect.getHeight() <= 0) {
            return;
        }
        if (preserveGeometricCenterOnResize()) {
            double cy = oldBoundsRect.getCenterY();
            // Keeps the old vertical center and covers the farther body edge. Example: cy 200 and
            // a body from 150 to 230 give half extent 50, height 100 and top 150. X and width
            // never change here.
            double halfExtent = Math.max(cy - bodyRect.getMinY(), bodyRect.getMaxY() - cy);
            double targetH = Math.max(getMinHeight(), halfExtent * 2);
            setLocation(new Pnt2d(getMinX(), cy - targetH / 2));
            setHeight(targetH);
            return;
        }
        setLocation(new Pnt2d(getMinX(), bodyRect.getMinY()));
        setHeight(Math.max(getMinHeight(), bodyRect.getHeight()));
    }
    
    /**
     * Only each vertex's first presentation counts, and it must be an IStateVertexPresentation.
     * Returns NaN if none has a presentation.
     */
    private double minSubvertexPresentationLocY (List vertexes) {
        double minY = Double.POSITIVE_INFINITY;
        for (UStateVertex v : (List<UStateVertex>) getSubVertexListForInternalBodyBlock(vertexes)) {
            List presentations = v.getPresentations();
            if (presentations != null && !presentations.isEmpty()) {
                IStateVertexPresentation pres = (IStateVertexPresentation) presentations.get(0);
                minY = Math.min(minY, pres.getLocation().y);
            }
        }
        return minY == Double.POSITIVE_INFINITY ? Double.NaN : minY;
    }
    
    /**
     * 直属の子複合状態の接続点のうち、その子状態のプレゼンテーションを server とするものの最小 Y を返す。
     */
    private double minDirectChildConnectionPointPresentationLocY (List vertexes) {
        double minY = Double.POSITIVE_INFINITY;
        for (Object o : getSubVertexListForInternalBodyBlock(vertexes)) {
            if (!(o instanceof UCompositeState)) {
                continue;
            }
            UCompositeState child = (UCompositeState) o;
            List presentations = child.getPresentations();
            if (presentations == null || presentations.isEmpty()) {
                continue;
            }
            Object childPres = presentations.get(0);
            List subs = child.getSubvertexes(true);
            if (subs == null) {
                continue;
            }
            for (Object sub : subs) {
                if (!(sub instanceof UPseudostate)) {
                    continue;
                }
                UPseudostate cp = (UPseudostate) sub;
                if (!cp.isConnectionPoint()) {
                    continue;
                }
                List cpPresentations = cp.getPresentations();
                if (cpPresentations == null || cpPresentations.isEmpty()) {
                    continue;
                }
                Object cpObj = cpPresentations.get(0);
                if (!(cpObj instanceof IRectPresentation) || !(cpObj instanceof IJomtPresentation)) {
                    continue;
                }
                IJomtPresentation jp = (IJomtPresentation) cpObj;
                // The server count is checked first so that getServer(0) is never called on a
                // presentation without servers.
                Object server = jp.getServerNum() > 0 ? jp.getServer(0) : null;
                if (server != childPres) {
                    continue;
                }
                minY = Math.min(minY, ((IRectPresentation) cpObj).getMinY());
            }
        }
        return minY == Double.POSITIVE_INFINITY ? Double.NaN : minY;
    }

    private double minSubvertexPresentationLocX (List vertexes) {
        double minX = Double.POSITIVE_INFINITY;
        for (UStateVertex v : (List<UStateVertex>) getSubVertexListForInternalBodyBlock(vertexes)) {
            List presentations = v.getPresentations();
            if (presentations != null && !presentations.isEmpty()) {
                IStateVertexPresentation pres = (IStateVertexPresentation) presentations.get(0);
                minX = Math.min(minX, pres.getLocation().x);
            }
        }
        return minX == Double.POSITIVE_INFINITY ? Double.NaN : minX;
    }

    /**
     * The right edge is location x plus width.
     */
    private double maxSubvertexPresentationMaxX(List vertexes) {
        double maxX = Double.NEGATIVE_INFINITY;
        for (UStateVertex v : (List<UStateVertex>) getSubVertexListForInternalBodyBlock(vertexes)) {
            List presentations = v.getPresentations();
            if (presentations != null && !presentations.isEmpty()) {
                IStateVertexPresentation pres = (IStateVertexPresentation) presentations.get(0);
                maxX = Math.max(maxX, pres.getLocation().x + pres.getWidth());
            }
        }
        return maxX == Double.NEGATIVE_INFINITY ? Double.NaN : maxX;
    }
    //-------------------------------------------
    // 直交領域のオフセットが妥当な値になるようにする
    //-------------------------------------------
    private void adjustRegionOffsets() {
        if (!getCompositeState().isOrthogonal()) {
            return;
        }
        boolean grow = preserveGeometricCenterOnResize();
        // Computed before any offsets move, so comparisons use the content rects recorded on the
        // last pass.
        int changedHRegion = findChangedHorizontalRegionIndex(lastHorizontalRegionContentRects);
        int changedVRegion = findChangedVerticalRegionIndex(lastVerticalRegionContentRects);

        // 水平方向の直交領域のオフセットを調整する
        double[] offsets = getHorizontalRegionOffsets();
        if (offsets.length > 0) {
            double[] buf = new double[offsets.length];
            System.arraycopy(offsets, 0, buf, 0, offsets.length);
            // 下に伸びる
            for (int i = 0; i < offsets.length; i++) {
                UCompositeState region = getHorizontalRegion(i);
                // Region 0 uses the top-stripe rect. The other regions use the general stripe
                // rect.
                Rectangle2d contentRect = i == 0
                        ? getTopRegionStripeContentBlockRect(region.getSubvertexes())
                        : getRegionStripeContentBlockRect(region.getSubvertexes());
                if (contentRect.getHeight() <= 0) {
                    continue;
                }
                // Example: minY 100 and offset 80 put the boundary at 180. Content ending at 195
                // gives dy 15, and offsets i and all later ones grow by 15.
                double dy = contentRect.getMaxY() - (getMinY() + getHorizontalRegionOffsets()[i]);
                if (dy > 0) {
                    for (int j = i; j < offsets.length; j++) {
                        buf[j] += dy;
                    }
                    setHorizontalRegionOffsets(buf, true);
                    // buf is re-read after each set, so later iterations build on what was
                    // actually stored.
                    System.arraycopy(getHorizontalRegionOffsets(), 0, buf, 0, buf.length);
                }
            }
            System.arraycopy(getHorizontalRegionOffsets(), 0, buf, 0, buf.length);
            for (int i = 1; i < getHorizontalRegionSize(); i++) {
                UCompositeState region = getHorizontalRegion(i);
                Rectangle2d contentRect = getRegionStripeContentBlockRect(region.getSubvertexes());
                if (contentRect.getHeight() <= 0) {
                    continue;
                }
                offsets = getHorizontalRegionOffsets();
                double regionBoundaryY = offsets[i - 1];
                double regionTopY = getMinY() + regionBoundaryY;
                double dy = regionTopY - contentRect.getMinY();
                boolean contentEndsBeforeOffset = contentRect.getMinY() < regionTopY;
                if (!contentEndsBeforeOffset
                        && (changedHRegion < 0 || i != changedHRegion)) {
                    continue;
                }
                // Only regions whose content rises above their top boundary continue.
                if (!(dy > 0)) {
                    continue;
                }

                double minOffsetRelY;
                if (i == 1) {
                    minOffsetRelY = getHeaderHeight() + 27.0;
                } else {
                    minOffsetRelY = offsets[i - 2] + 27;
                }
                double prevBoundaryRel = minOffsetRelY;
                UCompositeState prevRegion = getHorizontalRegion(i - 1);
                Rectangle2d prevContentRect = (i - 1) == 0
                        ? getTopRegionStripeContentBlockRect(prevRegion.getSubvertexes())
                        : getRegionStripeContentBlockRect(prevRegion.getSubvertexes());
                if (prevContentRect.getHeight() > 0) {
                    prevBoundaryRel = Math.max(minOffsetRelY, prevContentRect.getMaxY() - getMinY());
                }

                // 不足分だけ手前の境界をすべて上へずらす
                double dyBoundary = dy;
                // All earlier boundaries and the contents of all earlier regions move up by the
                // overlap. Example: offsets [80,160] with region 2 content at minY+150 give dy 10
                // and offsets [70,150].
                if (dyBoundary > 0) {
                    for (int j = 0; j < i; j++) {
                        buf[j] -= dyBoundary;
                    }
                    setHorizontalRegionOffsets(buf, false);
                    for (int j = 0; j < i; j++) {
                        // Without center-preserving growth, the region just above keeps its
                        // content if it is the one that changed. Region 0 always moves.
                        boolean protectResizedPrev = i > 1 && j == i - 1 && j == changedHRegion;
                        if (grow || !protectResizedPrev) {
                            UCompositeState region2 = getHorizontalRegion(j);
                            Vec2d v = new Vec2d(0, -dyBoundary);
                            moveSubvertexes(v, region2);
                        }
                    }
                    System.arraycopy(getHorizontalRegionOffsets(), 0, buf, 0, buf.length);
                }
                dy -= dyBoundary;

                // 座標の絶対値不足分はサブ頂点を下に寄せる（中心維持リサイズ時は行わない）
                if (dy > 0 && !grow) {
                    Vec2d v = new Vec2d(0, dy);
                    moveSubvertexes(v, region);
                }
            }
        }

        // 垂直方向の直交領域のオフセットを調整する
        offsets = getVerticalRegionOffsets();
        // Vertical regions mirror the horizontal logic. Region 0 has no special stripe rect here.
        if (offsets.length > 0) {
            double[] buf = new double[offsets.length];
            System.arraycopy(offsets, 0, buf, 0, offsets.length);
            // 右に伸びる
            for (int i = 0; i < offsets.length; i++) {
                UCompositeState region = getVerticalRegion(i);
                Rectangle2d contentRect = getRegionStripeContentBlockRect(region.getSubvertexes());
                if (contentRect.getWidth() <= 0) {
                    continue;
                }
                // Example: minX 50 and offset 100 put the boundary at 150. Content reaching 170
                // gives dx 20 for this offset and all later ones.
                double dx = contentRect.getMaxX() - (getMinX() + getVerticalRegionOffsets()[i]);
                if (dx > 0) {
                    for (int j = i; j < offsets.length; j++) {
                        buf[j] += dx;
                    }
                    setVerticalRegionOffsets(buf, true);
                    System.arraycopy(getVerticalRegionOffsets(), 0, buf, 0, buf.length);
                }
            }
            System.arraycopy(getVerticalRegionOffsets(), 0, buf, 0, buf.length);
            for (int i = 1; i < getVerticalRegionSize(); i++) {
                UCompositeState region = getVerticalRegion(i);
                Rectangle2d contentRect = getRegionStripeContentBlockRect(region.getSubvertexes());
                if (contentRect.getWidth() <= 0) {
                    continue;
                }
                offsets = getVerticalRegionOffsets();
                double regionBoundaryX = offsets[i - 1];
                double regionLeftX = getMinX() + regionBoundaryX;
                double dx = regionLeftX - contentRect.getMinX();
                boolean contentEndsBeforeOffset = contentRect.getMinX() < regionLeftX;
                if (!contentEndsBeforeOffset
                        && (changedVRegion < 0 || i != changedVRegion)) {
                    continue;
                }
                if (!(dx > 0)) {
                    continue;
                }

                double minBoundaryRel = i == 1 ? 50.0 : offsets[i - 2] + 50.0;
                Rectangle2d prevContentRect = getRegionStripeContentBlockRect(getVerticalRegion(i - 1).getSubvertexes());
                if (prevContentRect.getWidth() > 0) {
                    minBoundaryRel = Math.max(minBoundaryRel, prevContentRect.getMaxX() - getMinX());
                }

                // 不足分だけ手前の境界をすべて左へずらす
                double dxBoundary = dx;
                if (dxBoundary > 0) {
                    for (int j = 0; j < i; j++) {
                        buf[j] -= dxBoundary;
                    }
                    setVerticalRegionOffsets(buf, false);
                    for (int j = 0; j < i; j++) {
                        boolean protectResizedPrev = i > 1 && j == i - 1 && j == changedVRegion;
                        if (grow || !protectResizedPrev) {
                            UCompositeState region2 = getVerticalRegion(j);
                            Vec2d v = new Vec2d(-dxBoundary, 0);
                            moveSubvertexes(v, region2);
                        }
                    }
                    System.arraycopy(getVerticalRegionOffsets(), 0, buf, 0, buf.length);
                }
                dx -= dxBoundary;

                // 座標の絶対値不足分はサブ頂点を右に寄せる（中心維持リサイズ時は行わない）
                if (dx > 0 && !grow) {
                    Vec2d v = new Vec2d(dx, 0);
                    moveSubvertexes(v, region);
                }
            }
        }
    }

    /**
     * 水平方向領域を追加する。
     */
    @Override
    public void addHorizontalRegion() {

        double[] offsets = getHorizontalRegionOffsets();
        int oldHorizontalRegionOffsetsLength = offsets.length;
        // 既存のオフセット + 新規分１つ
        double[] newOffsets = new double[oldHorizontalRegionOffsetsLength + 1];
        // The first boundary goes under the existing content. With no content it goes at header
        // height plus 27.
        if (oldHorizontalRegionOffsetsLength == 0) {
            // 新しく領域を追加する
            Rectangle2d bodyRect = getInternalBodyBlockRect(getCompositeState().getSubvertexes(false));
            if (bodyRect.getWidth() == 0 || bodyRect.getHeight() == 0) {
                // まだサブバーテックスがない場合、暫定的にオフセットを与える
                newOffsets[0] = getHeaderHeight() + 27.0;
            } else {
                // サブバーテックスがある場合、その下端に境界を置く
                newOffsets[0] = bodyRect.getMaxY() - getMinY();
            }
        } else {
            System.arraycopy(offsets, 0, newOffsets, 0, oldHorizontalRegionOffsetsLength);
            // An appended boundary starts at the frame's bottom edge, since offsets are relative
            // to minY.
            newOffsets[oldHorizontalRegionOffsetsLength] = getHeight();
        }
        setHorizontalRegionOffsets(newOffsets);
        appendRegionResizePending = true;
    }

}
