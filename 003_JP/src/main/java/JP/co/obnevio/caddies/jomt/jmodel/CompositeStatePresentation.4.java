package JP.co.obnevio.caddies.jomt.jmodel;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import java.util.List;

/**
 * 複合状態プレゼンテーション
 */
public class CompositeStatePresentation extends StatePresentation implements ICompositeStatePresentation {

    // 前回の autoresize 時の内部本体ブロック bounds
    private transient Rectangle2d lastInnerBodyBlockForAutoresize;

    // 前回の autoresize 時の水平分割子ステートの内容 bounds
    private transient Rectangle2d[] lastVerticalRegionContentRects;
    // 前回の autoresize 時の直交分割子ステートの内容 bounds
    private transient Rectangle2d[] lastHorizontalRegionContentRects;
    // 前回の autoresize 時の水平分割子ステート内サブ頂点数
    private transient int[] lastVerticalRegionSubvertexCounts;
    // 前回の autoresize 時の直交分割子ステート内サブ頂点数
    private transient int[] lastHorizontalRegionSubvertexCounts;

    /** 前回 自由にリサイズ モードの autoresize 時のステート直下サブ頂点数 */
    private transient int lastFreeResizeInnerSubvertexCount = -1;

    /** 前回の autoresize 時のステート直下のコネクションポイント数 */
    private transient int lastConnectionPointCountForAutoresize = -1;

    /** 領域追加に伴う autoresize 待ちフラグ */
    private transient boolean appendRegionResizePending;

    /**
     * 2つの内部本体ブロック bounds が実質同一かを判定します（誤差 0.01 を許容）。
     *
     * @param a 比較元
     * @param b 比較先
     * @return true: 同一とみなす
     */
    private static boolean innerBodyBlockRectsEqual(Rectangle2d a, Rectangle2d b) {
        if (a == null || b == null) {
            return false;
        }
        // A rect with no area never matches, even another empty one. Callers therefore treat an
        // empty or missing snapshot as changed.
        if (a.getWidth() <= 0 || a.getHeight() <= 0 || b.getWidth() <= 0 || b.getHeight() <= 0) {
            return false;
        }
        // Example: x values 10.004 and 10.0 count as equal, but 10.02 and 10.0 do not.
        double tol = 0.01;
        return Math.abs(a.getX() - b.getX()) < tol
            && Math.abs(a.getY() - b.getY()) < tol
            && Math.abs(a.getWidth() - b.getWidth()) < tol
            && Math.abs(a.getHeight() - b.getHeight()) < tol;
    }

    /**
     * 内部本体ブロック bounds のスナップショットを作成します。
     *
     * @param r 元の bounds
     * @return スナップショット（無効な場合は null）
     */
    private static Rectangle2d snapshotInnerBodyBlockRect(Rectangle2d r) {
        // Returns null rather than an empty rect, so that callers' "has snapshot" checks stay
        // false.
        if (r == null || r.getWidth() <= 0 || r.getHeight() <= 0) {
            return null;
        }
        return new Rectangle2d(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /**
     * 自由リサイズの autoresize 用にステート直下のサブ頂点数を返します。
     *
     * @return サブ頂点数
     */
    private int countFreeResizeInnerSubvertexes() {
        return getSubVertexListForInternalBodyBlock(getCompositeState().getSubvertexes(false)).size();
    }

    /**
     * 自由リサイズ時に、内部本体ブロックの縮小に対して外枠を維持すべきか判定します。
     *
     * @param oldBounds 現在の外枠
     * @param innerRect 内部本体ブロック
     * @param innerCount 現在のステート直下サブ頂点数
     * @return true: 外枠を維持
     */
    private boolean shouldPreserveFreeResizeOuterBoundsForInnerShrink(
            Rectangle2d oldBounds, Rectangle2d innerRect, int innerCount) {
        // Only free-resize mode applies. While a region append is pending, or the inner rect has
        // no area, the caller gets false and resizes normally.
        if (getAutoResize() || appendRegionResizePending || innerRect == null
                || innerRect.getWidth() <= 0 || innerRect.getHeight() <= 0) {
            return false;
        }
        // 子数が前回より減った場合は外枠を維持する
        if (!getAutoResize() && lastFreeResizeInnerSubvertexCount >= 0 && innerCount < lastFreeResizeInnerSubvertexCount) {
            return true;
        }
        double tol = 0.01;
        boolean hasSnapshot = lastInnerBodyBlockForAutoresize != null;
        // Example: snapshot (0,0,100,50) and inner (5,5,80,40) is inside and shrunk, so the outer
        // frame is kept. Each edge allows a 0.01 tolerance.
        boolean strictlyInside = hasSnapshot
            && innerRect.getX() >= lastInnerBodyBlockForAutoresize.getX() - tol
            && innerRect.getY() >= lastInnerBodyBlockForAutoresize.getY() - tol
            && innerRect.getMaxX() <= lastInnerBodyBlockForAutoresize.getMaxX() + tol
            && innerRect.getMaxY() <= lastInnerBodyBlockForAutoresize.getMaxY() + tol;
        boolean bodyShrunk = hasSnapshot
            && (innerRect.getWidth() < lastInnerBodyBlockForAutoresize.getWidth() - tol
                || innerRect.getHeight() < lastInnerBodyBlockForAutoresize.getHeight() - tol);
        if (hasSnapshot && strictlyInside && bodyShrunk) {
            return true;
        }
        // Neither the count rule nor the snapshot rule applied, so the decision falls back to
        // whether the current frame already holds the children.
        return outerBoundsAlreadyContainsFreeResizeInnerContent(oldBounds, innerRect);
    }

    /**
     * 自由リサイズ時に、現在のステート外枠が内部本体ブロックを既に包含しているか判定します。
     *
     * @param oldBounds 現在の外枠
     * @param innerRect 内部本体ブロック
     * @return true: 外枠をそのまま維持すべき
     */
    private boolean outerBoundsAlreadyContainsFreeResizeInnerContent(
            Rectangle2d oldBounds, Rectangle2d innerRect) {
        if (getAutoResize() || innerRect == null
                || innerRect.getWidth() <= 0 || innerRect.getHeight() <= 0) {
            return false;
        }
        double tol = 0.01;
        double minLocY = resolveMinSubvertexPresentationLocY();
        double minLocX = resolveMinSubvertexPresentationLocX();
        // Children must clear the header plus a 10-unit margin. Example: frame y=100 and header 20
        // give 130, and a child at 129.995 still passes within the tolerance.
        double minTopAllowed = oldBounds.getY() + getHeaderHeight() + 10.0;
        double minLeftAllowed = oldBounds.getX() + 10.0;
        // サブ頂点が無い（NaN）場合も条件を満たすとみなす
        boolean childrenAtOrBelowHeaderMin = Double.isNaN(minLocY)
            || minLocY >= minTopAllowed - tol;
        boolean childrenAtOrRightOfLeftMin = Double.isNaN(minLocX)
            || minLocX >= minLeftAllowed - tol;
        boolean innerInsideOuter = innerRect.getX() >= oldBounds.getX() - tol
            && innerRect.getY() >= oldBounds.getY() - tol
            && innerRect.getMaxX() <= oldBounds.getMaxX() + tol
            && innerRect.getMaxY() <= oldBounds.getMaxY() + tol;
        return childrenAtOrBelowHeaderMin && childrenAtOrRightOfLeftMin && innerInsideOuter;
    }

    /**
     * ステート直下に置かれたコネクションポイント擬似状態の数を返します。
     *
     * @return コネクションポイント数
     */
    private int countOwnConnectionPointSubvertexes() {
        int count = 0;
        List<?> subs = getCompositeState().getSubvertexes(true);
        if (subs == null) {
            return 0;
        }
        for (Object o : subs) {
            // Only pseudostates whose isConnectionPoint() is true are counted.
            if (o instanceof UPseudostate && ((UPseudostate) o).isConnectionPoint()) {
                count++;
            }
        }
        return count;
    }

    /**
     * ステート直下に置かれたコネクションポイントの presentation 最小 Y 座標を返します。
     *
     * @return 最小 Y、存在しない場合は NaN
     */
    private double resolveMinOwnConnectionPointPresentationLocY() {
        // POSITIVE_INFINITY marks "nothing found" and becomes NaN on return, so callers test with
        // isNaN.
        double minY = Double.POSITIVE_INFINITY;
        List<?> subs = getCompositeState().getSubvertexes(true);
        if (subs == null) {
            return Double.NaN;
        }
        for (Object o : subs) {
            if (!(o instanceof UPseudostate)) {
                continue;
            }
            UPseudostate ps = (UPseudostate) o;
            if (!ps.isConnectionPoint()) {
                continue;
            }
            List<?> presentations = ps.getPresentations();
            if (presentations == null || presentations.isEmpty()) {
                continue;
            }
            // Only the first presentation of each connection point is measured.
            Object p = presentations.get(0);
            if (!(p instanceof IRectPresentation)) {
                continue;
            }
            // 自身をサーバーとするコネクションポイントは除外する
            if (p instanceof IJomtPresentation) {
                IJomtPresentation jp = (IJomtPresentation) p;
                // Skipped when this presentation is the first server of that connection point.
                if (jp.getServerNum() > 0 && jp.getServer(0) == this) {
                    continue;
                }
            }
            minY = Math.min(minY, ((IRectPresentation) p).getMinY());
        }
        return minY == Double.POSITIVE_INFINITY ? Double.NaN : minY;
    }

    /**
     * 分割領域（領域が無い場合はステート直下）の子頂点にあるコネクションポイント擬似状態の
     * presentation 最小 Y 座標を返します。
     *
     * @return 最小 Y、存在しない場合は NaN
     */
    private double resolveMinDirectChildConnectionPointPresentationLocY() {
        double minY = Double.POSITIVE_INFINITY;
        // Horizontal regions take precedence. Vertical regions are read only when there are no
        // horizontal ones, and direct subvertices only when neither kind exists.
        if (hasHorizontalRegion()) {
            for (int i = 0; i < getHorizontalRegionSize(); i++) {
                UCompositeState r = getHorizontalRegion(i);
                if (r == null) continue;
                double ym = minDirectChildConnectionPointPresentationLocY(r.getSubvertexes());
                if (!Double.isNaN(ym)) minY = Math.min(minY, ym);
            }
        } else if (hasVerticalRegion()) {
            for (int i = 0; i < getVerticalRegionSize(); i++) {
                UCompositeState r = getVerticalRegion(i);
                if (r == null) continue;
                double ym = minDirectChildConnectionPointPresentationLocY(r.getSubvertexes());
                if (!Double.isNaN(ym)) minY = Math.min(minY, ym);
            }
        } else {
            double ym = minDirectChildConnectionPointPresentationLocY(
                    getCompositeState().getSubvertexes(false));
            if (!Double.isNaN(ym)) minY = ym;
        }
        return minY == Double.POSITIVE_INFINITY ? Double.NaN : minY;
    }

    /**
     * autoresize の前に直交領域内のサブ頂点 bounds をスナップショットします。
     * 直交領域の子ステートがリサイズされたことを検知するために使用します。
     */
    private void snapshotRegionContentRectsForAutoresize() {
        // For a non-orthogonal state the region snapshots keep whatever values they already held.
        if (getCompositeState().isOrthogonal()) {
            lastVerticalRegionContentRects = snapshotVerticalRegionContentRects();
            lastHorizontalRegionContentRects = snapshotHorizontalRegionContentRects();
            lastVerticalRegionSubvertexCounts = snapshotVerticalRegionSubvertexCounts();
            lastHorizontalRegionSubvertexCounts = snapshotHorizontalRegionSubvertexCounts();
        }
    }

    /**
     * ロード直後など transient baseline が未設定の場合に補完します。
     */
    private void ensureAutoresizeTransientBaselineAfterLoad() {
        // A non-negative count means the baseline was already captured. Only the initial -1 lets
        // these captures run.
        if (lastConnectionPointCountForAutoresize >= 0) {
            return;
        }
        lastConnectionPointCountForAutoresize = countOwnConnectionPointSubvertexes();
        Rectangle2d inner = getInnerContentUnionForTightenEligibility();
        // If the content union has no area, any earlier inner snapshot is left unchanged.
        if (inner.getWidth() > 0 && inner.getHeight() > 0) {
            lastInnerBodyBlockForAutoresize = snapshotInnerBodyBlockRect(inner);
        }
        snapshotRegionContentRectsForAutoresize();
    }

    /**
     * 水平分割子ステートごとのサブ頂点数をスナップショットします。
     *
     * @return インデックス順のサブ頂点数配列
     */
    private int[] snapshotVerticalRegionSubvertexCounts() {
        int size = getVerticalRegionSize();
        // Arrays are sized to the region count at snapshot time. The finders reject any other
        // length.
        int[] counts = new int[size];
        for (int i = 0; i < size; i++) {
            counts[i] = countRegionSubvertexes(getVerticalRegion(i));
        }
        return counts;
    }

    /**
     * 直交分割子ステートごとのサブ頂点数をスナップショットします。
     *
     * @return インデックス順のサブ頂点数配列
     */
    private int[] snapshotHorizontalRegionSubvertexCounts() {
        int size = getHorizontalRegionSize();
        int[] counts = new int[size];
        for (int i = 0; i < size; i++) {
            counts[i] = countRegionSubvertexes(getHorizontalRegion(i));
        }
        return counts;
    }

    /**
     * 分割子ステートのサブ頂点数を返します。
     *
     * @param region 分割子ステート
     * @return サブ頂点数
     */
    private static int countRegionSubvertexes(UCompositeState region) {
        if (region == null) {
            return 0;
        }
        List<?> subs = region.getSubvertexes();
        return subs != null ? subs.size() : 0;
    }

    /**
     * 水平分割のストライプ領域内の子ブロック bounds をスナップショットします。
     *
     * @return インデックス順の bounds 配列
     */
    private Rectangle2d[] snapshotVerticalRegionContentRects() {
        int size = getVerticalRegionSize();
        Rectangle2d[] rects = new Rectangle2d[size];
        for (int i = 0; i < size; i++) {
            Rectangle2d rect = getRegionStripeContentBlockRect(getVerticalRegion(i).getSubvertexes());
            rects[i] = copyRegionContentRect(rect);
        }
        return rects;
    }

    /**
     * 直交分割のストライプ領域内の子ブロック bounds をスナップショットします。
     *
     * @return インデックス順の bounds 配列（0 番目は上端領域用の算出）
     */
    private Rectangle2d[] snapshotHorizontalRegionContentRects() {
        int size = getHorizontalRegionSize();
        Rectangle2d[] rects = new Rectangle2d[size];
        for (int i = 0; i < size; i++) {
            Rectangle2d rect;
            // Index 0 uses the top-region computation. The comparison loop uses the same split, so
            // snapshot and current values stay comparable.
            if (i == 0) {
                rect = getTopRegionStripeContentBlockRect(getHorizontalRegion(i).getSubvertexes());
            } else {
                rect = getRegionStripeContentBlockRect(getHorizontalRegion(i).getSubvertexes());
            }
            rects[i] = copyRegionContentRect(rect);
        }
        return rects;
    }

    /**
     * 領域内容 rect をスナップショット用にコピーします。
     *
     * @param rect 元の rect
     * @return コピー（無効な場合は null）
     */
    private static Rectangle2d copyRegionContentRect(Rectangle2d rect) {
        // Null only when both width and height are non-positive. A zero-width but tall rect is
        // still copied.
        if (rect == null || (rect.getWidth() <= 0 && rect.getHeight() <= 0)) {
            return null;
        }
        return new Rectangle2d(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * スナップショットと比較して、変化の大きい水平分割子ステートのインデックスを返します。
     *
     * @param snapshots 以前のスナップショット
     * @return 変化のあった領域のインデックス（0 始まり、未検出は -1）
     */
    private int findChangedVerticalRegionIndex(Rectangle2d[] snapshots) {
        // A rise in child count is checked before geometry, so a region that gained children wins
        // over one that only moved or resized.
        int byCount = findChangedRegionIndexFromSubvertexCount(lastVerticalRegionSubvertexCounts, true);
        if (byCount >= 0) {
            return byCount;
        }
        return findChangedVerticalRegionIndexFromRects(snapshots);
    }

    /**
     * 位置／サイズのスナップショット差分から変化の大きい水平分割子ステートのインデックスを返します。
     *
     * @param snapshots 以前のスナップショット
     * @return 変化のあった領域のインデックス（0 始まり、未検出は -1）
     */
    private int findChangedVerticalRegionIndexFromRects(Rectangle2d[] snapshots) {
        // The snapshot is indexed by region. If regions were added or removed since it was taken,
        // no index is reported.
        if (snapshots == null || snapshots.length != getVerticalRegionSize()) {
            return -1;
        }
        int changedIndex = -1;
        double maxChange = 0.0;
        for (int i = 0; i < snapshots.length; i++) {
            Rectangle2d cur = getRegionStripeContentBlockRect(getVerticalRegion(i).getSubvertexes());
            if (innerBodyBlockRectsEqual(snapshots[i], cur)) {
                continue;
            }
            // Example: snapshot 100x50 and current 120x45 give a change of 25. A null snapshot
            // counts as size 0. With strict ">", ties keep the lower index.
            double change = Math.abs(cur.getWidth() - (snapshots[i] != null ? snapshots[i].getWidth() : 0.0))
                    + Math.abs(cur.getHeight() - (snapshots[i] != null ? snapshots[i].getHeight() : 0.0));
            if (change > maxChange) {
                maxChange = change;
                changedIndex = i;
            }
        }
        return changedIndex;
    }

    /**
     * スナップショットと比較して、変化の大きい直交分割子ステートのインデックスを返します。
     *
     * @param snapshots 以前のスナップショット
     * @return 変化のあった領域のインデックス（0 始まり、未検出は -1）
     */
    private int findChangedHorizontalRegionIndex(Rectangle2d[] snapshots) {
        int byCount = findChangedRegionIndexFromSubvertexCount(lastHorizontalRegionSubvertexCounts, false);
        if (byCount >= 0) {
            return byCount;
        }
        return findChangedHorizontalRegionIndexFromRects(snapshots);
    }

    /**
     * 位置／サイズのスナップショット差分から変化の大きい直交分割子ステートのインデックスを返します。
     *
     * @param snapshots 以前のスナップショット
     * @return 変化のあった領域のインデックス（0 始まり、未検出は -1）
     */
    private int findChangedHorizontalRegionIndexFromRects(Rectangle2d[] snapshots) {
        if (snapshots == null || snapshots.length != getHorizontalRegionSize()) {
            return -1;
        }
        int changedIndex = -1;
        double maxChange = 0.0;
        for (int i = 0; i < snapshots.length; i++) {
            Rectangle2d cur;
            if (i == 0) {
                cur = getTopRegionStripeContentBlockRect(getHorizontalRegion(i).getSubvertexes());
            } else {
                cur = getRegionStripeContentBlockRect(getHorizontalRegion(i).getSubvertexes());
            }
            if (innerBodyBlockRectsEqual(snapshots[i], cur)) {
                continue;
            }
            double change = Math.abs(cur.getWidth() - (snapshots[i] != null ? snapshots[i].getWidth() : 0.0))
                    + Math.abs(cur.getHeight() - (snapshots[i] != null ? snapshots[i].getHeight() : 0.0));
            if (change > maxChange) {
                maxChange = change;
                changedIndex = i;
            }
        }
        return changedIndex;
    }

    /**
     * 分割子ステートのサブ頂点数の増加から変化したインデックスを推定します。
     *
     * @param snapshots 以前のサブ頂点数配列
     * @param vertical true: 水平分割（左右）、false: 直交分割（上下）
     * @return 変化のあった領域のインデックス（0 始まり、未検出は -1）
     */
    private int findChangedRegionIndexFromSubvertexCount(int[] snapshots, boolean vertical) {
        int regionCount = vertical ? getVerticalRegionSize() : getHorizontalRegionSize();
        if (snapshots == null || snapshots.length != regionCount) {
            return -1;
        }
        int changedIndex = -1;
        int maxIncrease = 0;
        for (int i = 0; i < snapshots.length; i++) {
            UCompositeState r = vertical ? getVerticalRegion(i) : getHorizontalRegion(i);
            // Only increases count. A region that lost children gives a negative change and is
            // ignored. Example: [2,3] becoming [2,5] returns 1.
            int change = countRegionSubvertexes(r) - snapshots[i];
            if (change > maxIncrease) {
                maxIncrease = change;
                changedIndex = i;
            }
        }
        return maxIncrease > 0 ? changedIndex : -1;
    }

    /**
     * 内部が変化していないときに外枠を古いサイズのまま維持すべきか判定します。
     *
     * @param oldBounds 現在のステート外枠
     * @return true: 外枠サイズを維持
     */
    private boolean shouldFreezeOuterFrameWhenInnerUnchanged(Rectangle2d oldBounds) {
        double tol = 0.01;
        // Below the label minimum the frame is never frozen, so it can grow back to that minimum.
        boolean approachingLabelMin = oldBounds.getWidth() < getCompositeStateLabelMinWidth() - tol
                || oldBounds.getHeight() < getCompositeStateLabelMinHeight() - tol;
        if (approachingLabelMin) {
            return false;
        }
        if (!preserveGeometricCenterOnResize()) {
            return false;
        }
        // 中心維持のサイズ調整が有効な場合は、縮める余地が無いときのみ維持する
        if (shouldApplyToolbarCenterPreservedSizing()) {
            // With center-preserving sizing, the frame is frozen only when neither axis has slack.
            return !outerFrameHasShrinkableSlackForKeepCenter(oldBounds);
        }
        return true;
    }

    /**
     * 外枠が、中心を維持したまま内部ユニオンを包含する最小サイズより大きく、縮める余地があるか判定します。
     *
     * @param oldBounds 現在の外枠
     * @return true: 幅または高さに縮小の余地がある
     */
    private boolean outerFrameHasShrinkableSlackForKeepCenter(Rectangle2d oldBounds) {
        double minOuterWidth = minOuterWidthToContainInnerUnionWhenCenterPreserved(oldBounds);
        double minOuterHeight = minOuterHeightToContainInnerUnionWhenCenterPreserved(oldBounds);
        double tol = 0.01;
        // A zero minimum means there is no valid inner union, so that axis never reports slack.
        return (minOuterWidth > 0.0 && oldBounds.getWidth() > minOuterWidth + tol)
                || (minOuterHeight > 0.0 && oldBounds.getHeight() > minOuterHeight + tol);
    }

    /**
     * 中心を維持したまま内部ユニオンを包含できる最小の外枠幅を返します。
     *
     * @param oldBounds 現在の外枠（幾何中心を基準とする）
     * @return 最小幅（内部ユニオンが無効な場合は 0）
     */
    private double minOuterWidthToContainInnerUnionWhenCenterPreserved(Rectangle2d oldBounds) {
        Rectangle2d inner = getInnerContentUnionForTightenEligibility();
        if (inner.getWidth() <= 0 || inner.getHeight() <= 0) {
            return 0.0;
        }
        double cx = oldBounds.getCenterX();
        // The half width is measured from the current center to the farther inner edge. Example:
        // cx=100 and inner x 40..130 give a half width of 60, so the width is 120.
        double halfW = Math.max(cx - inner.getMinX(), inner.getMaxX() - cx);
        if (!getCompositeState().isOrthogonal()) {
            double minLocX = resolveMinSubvertexPresentationLocX();
            double maxRight = resolveMaxSubvertexPresentationMaxX();
            if (!Double.isNaN(minLocX)) {
                // For a non-orthogonal state, children also need a 10-unit margin on the left and
                // right.
                halfW = Math.max(halfW, cx - minLocX + 10.0);
            }
            if (!Double.isNaN(maxRight)) {
                halfW = Math.max(halfW, maxRight + 10.0 - cx);
            }
        }
        // Never below getMinWidth().
        return Math.max(2.0 * halfW, getMinWidth());
    }

    /**
     * 中心を維持したまま、指定の内部ユニオンを包含できる最小の外枠高さを返します。
     *
     * @param oldBounds 現在の外枠（幾何中心を基準とする）
     * @param inner 内部ユニオン
     * @return 最小高さ（内部ユニオンが無効な場合は 0）
     */
    private double minOuterHeightToContainInnerUnionOnlyWhenCenterPreserved(Rectangle2d oldBounds,
            Rectangle2d inner) {
        if (inner.getWidth() <= 0 || inner.getHeight() <= 0) {
            return 0.0;
        }
        double cy = oldBounds.getCenterY();
        double halfH = Math.max(cy - inner.getMinY(), inner.getMaxY() - cy);
        if (!getCompositeState().isOrthogonal()) {
            double minLocY = resolveMinSubvertexPresentationLocY();
            if (!Double.isNaN(minLocY)) {
                // The top child must sit below the header plus a 10-unit margin. This is measured
                // from the center, so the total height grows by twice that amount.
                halfH = Math.max(halfH, cy - minLocY + getHeaderHeight() + 10.0);
            }
        }
        // Never below getMinHeight().
        return Math.max(2.0 * halfH, getMinHeight());
    }

    /**
     * 外枠が、中心を維持したまま内部ユニオンを既に包含しているか判定します。
     *
     * @param outer 現在の外枠
     * @param inner 内部ユニオン
     * @return true: 包含している
     */
    private boolean outerAlreadyContainsInnerUnion(Rectangle2d outer, Rectangle2d inner) {
        if (inner.getWidth() <= 0 || inner.getHeight() <= 0) {
            return false;
        }
        double tol = 0.01;
        double reqW = minOuterWidthToContainInnerUnionWhenCenterPreserved(outer);
        double reqGlobalH = minOuterHeightToContainInnerUnionOnlyWhenCenterPreserved(outer, inner);
        // A zero requirement means the union is invalid, so the result is false rather than
        // "contained".
        return reqW > 0.0 && reqGlobalH > 0.0
            && outer.getWidth() >= reqW - tol
            && outer.getHeight() >= reqGlobalH - tol;
    }

}
