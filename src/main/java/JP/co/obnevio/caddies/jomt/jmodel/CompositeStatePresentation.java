/*
 * Sizes and lays out a composite state on a diagram. It keeps the dividers of orthogonal regions
 * as offsets from the frame's top or left edge, either stacked top to bottom or side by side, and
 * recomputes the outer frame in resize, which update calls whenever an observed object changes.
 * resize branches on three conditions: whether the geometric center is kept, whether AUTO_RESIZE
 * is on, and whether the state is orthogonal. It compares the current content with transient
 * snapshots from the previous pass to decide whether to freeze, grow or tighten the frame, then
 * refreshes those snapshots. The divider setters can shift the content of the region below or
 * right of a moved divider. The offsets are also stored into undo state, cloned, compared,
 * converted to strings and serialized, and deserialization resets the transient pass state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.RedoCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UndoCommand;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.stream.Collectors;

/**
 * Presentation of a composite state. It lays out orthogonal regions split by separator offsets and
 * tightens its outer frame when AUTO_RESIZE is on.
 *
 * 複合状態プレゼンテーション
 * コンポジット（合成?）状態のプレゼンテーションクラス。
 */
public class CompositeStatePresentation extends StatePresentation implements ICompositeStatePresentation {

    static final long serialVersionUID = -2807843092999751621L;

    /**
     * Padding above the name. getHeaderHeight, getDefaultHeight, the label minimum height and
     * getMultiHeight each sum NAME_TOP_OFFSET, the name height and NAME_BOTTOM_OFFSET, so changing
     * either value moves every child-clearance rule that uses the header.
     */
    public static final double NAME_TOP_OFFSET = 5.0;

    public static final double NAME_BOTTOM_OFFSET = 3.0;

    /**
     * ACTION_TOP_OFFSET and ACTION_BOTTOM_OFFSET pad the action block in getActionBlockHeight.
     * LINE_OFFSET is added between consecutive action lines and, being zero, adds nothing there
     * today.
     */
    public static final double ACTION_TOP_OFFSET = 3.0;

    public static final double ACTION_BOTTOM_OFFSET = 10.0;

    public static final double LINE_OFFSET = 0.0;

    /** INTERNALBODYBLOCK の上下（垂直方向）マージン */
    public static final double INTERNALBODYBLOCK_VERTICAL_OFFSET = 10.0;

    /** INTERNALBODYBLOCK の左右（水平方向）マージン */
    public static final double INTERNALBODYBLOCK_HORIZON_OFFSET = 10.0;

    /**
     * The cast relies on isValidModel, which accepts only UCompositeState models; most methods
     * below call this getter and dereference its result without a null check.
     */
    @Override
    public UCompositeState getCompositeState() {
        return (UCompositeState) getModel();
    }

    // 水平方向（縦に並ぶ）リージョンの分割線の Y 座標
    /**
     * 横仕切り線のY方向オフセット
     */
    /**
     * 直交領域の境界線の位置
     */
    private double[] horizontalRegionOffsets = new double[0];

    /**
     * 縦仕切り線のX方向オフセット
     */
    /**
     * 垂直方向の直交領域の境界線の位置
     */
    private double[] verticalRegionOffsets = new double[0];

    /** 直交リージョン1区画の既定高さ */
    private static final double DEFAULT_REGION_HEIGHT = 27.0;

    /** 直交リージョン1区画の既定幅 */
    private static final double DEFAULT_REGION_WIDTH = 50.0;

    /** 深度設定中かどうか（再入防止用）。 */
    /**
     * setDepth から自身の通知を行っている間だけ true になります。
     */
    private transient boolean settingDepth = false;

    /** AUTO_RESIZE 用に前回記録した内部ボディブロックの範囲。 */
    /** 直近のリサイズで計測した内部本文の和集合 */
     // 前回の autoresize 時の内部本体ブロック bounds
    private transient Rectangle2d lastInnerBodyBlockForAutoresize;

    /** 縦直交リージョン別の前回の内容範囲。 */
     // 前回の autoresize 時の水平分割子ステートの内容 bounds
    private transient Rectangle2d[] lastVerticalRegionContentRects;

    /** 横直交リージョン別の前回の内容範囲。 */
     // 前回の autoresize 時の直交分割子ステートの内容 bounds
    private transient Rectangle2d[] lastHorizontalRegionContentRects;

    /** 縦直交リージョン別の前回の subvertex 数。 */
     // 前回の autoresize 時の水平分割子ステート内サブ頂点数
    private transient int[] lastVerticalRegionSubvertexCounts;

    /** 横直交リージョン別の前回の subvertex 数。 */
     // 前回の autoresize 時の直交分割子ステート内サブ頂点数
    private transient int[] lastHorizontalRegionSubvertexCounts;

    /** 自由サイズ時の内包 subvertex 数の前回値。 */
    /** 前回 自由にリサイズ モードの autoresize 時のステート直下サブ頂点数 */
    private transient int lastFreeResizeInnerSubvertexCount = -1;

    /** AUTO_RESIZE 用に最後に確認した接続点の数。 */
    /** 前回の autoresize 時のステート直下のコネクションポイント数 */
    private transient int lastConnectionPointCountForAutoresize = -1;

    /**
     * 接続点の増減で外枠を据え置いた直後、次のリサイズでも外枠を据え置くためのフラグ。
     */
    private transient boolean freezeNextOwnConnectionPointResize;

    /** 直交リージョンを新規に追加したときのリサイズ待ちフラグ。 */
    /** リージョン追加に伴うリサイズが保留中であることを示す。 */
    /** 領域追加に伴う autoresize 待ちフラグ */
    private transient boolean appendRegionResizePending;

    /** AUTO_RESIZE を false→true にした直後、次回レイアウトで外枠を詰めるためのフラグ。 */
    /**
     * 次のリサイズで枠のタイト化を行うことを示す。
     */
    private transient boolean autoresizeEnableTightenPending;

    /**
     * Switching AUTO_RESIZE from off to on arms autoresizeEnableTightenPending. The next resize
     * reads it once and clears it: it disables the first-pass "already contains" shortcut and the
     * freeze of an unchanged frame, and triggers trimming of an empty trailing region under kept
     * center. Setting true when already true, or setting false, does not arm it.
     */
    @Override
    public void setAutoResize(boolean autoResize) {
        if (autoResize && !getAutoResize()) {
            autoresizeEnableTightenPending = true;
        }
        super.setAutoResize(autoResize);
    }

    /**
     * Both checks must pass, so a model that is not a UCompositeState is rejected before the
     * superclass is asked.
     */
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
     * Unions the content blocks of whichever split is active; stacked regions take precedence over
     * columns. Region 0 of a stacked split is measured with the header band added above its
     * content, other regions only with the 10 margin. With no split, or when no region has
     * content, the result stays an empty rectangle.
     */
    private Rectangle2d unionOrthogonalRegionInnerContentBounds() {
        Rectangle2d result = new Rectangle2d();
        boolean hasContentBlock = false;
        if (getHorizontalRegionSize() > 1) {
            for (int i = 0; i < getHorizontalRegionSize(); i++) {
                Rectangle2d r = i == 0
                        ? getTopRegionStripeContentBlockRect(getHorizontalRegion(i).getSubvertexes())
                        : getRegionStripeContentBlockRect(getHorizontalRegion(i).getSubvertexes());
                // Skipping empty regions keeps a zero-size block from seeding the union or
                // stretching it toward that block's coordinates.
                if (r.getWidth() <= 0.0 || r.getHeight() <= 0.0) {
                    continue;
                }
                // The first non-empty block seeds the result by copy, so the merge below never
                // starts from an empty target; later blocks widen it through unifyRect.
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
        // An orthogonal state with a real split measures the union of region blocks. An orthogonal
        // state that has no offsets yet falls back to the whole internal body block, which
        // includes the header band.
        if (getCompositeState().isOrthogonal()) {
            if (getHorizontalRegionSize() > 1 || getVerticalRegionSize() > 1) {
                return unionOrthogonalRegionInnerContentBounds();
            }
            return getInternalBodyBlockRect();
        }
        // With no horizontal offsets, region 0 is the state itself. Its direct subvertexes are
        // measured as a stripe, that is with a 10 margin but without the header band on top, and
        // that block is used when it has area.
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

    /**
     * True only under AUTO_RESIZE, without any kind of kept center, for an orthogonal state. Every
     * keep-center-false tightening step in resize, getResizeRect and the empty-bottom trimming is
     * gated on this one predicate.
     */
    private boolean applyOrthogonalKeepCenterFalseTighten() {
        return getAutoResize() && !preserveGeometricCenterOnResize()
                && getCompositeState().isOrthogonal();
    }

    /**
     * A null argument selects the content-derived floor, as opposed to the divider-derived one.
     */
    private double minOuterHeightForKeepCenterFalseAutoresize() {
        return minOuterHeightForKeepCenterFalseAutoresize(null);
    }

    /**
     * 外枠タイト時の外枠の最小高さを求める。
     *
     * @param horizontalRegionOffsetsForFrame タイト計算に使う水平分割線 Y。null / 空のときは内包矩形から求める。
     */
    private double minOuterHeightForKeepCenterFalseAutoresize(double[] horizontalRegionOffsetsForFrame) {
        // With absolute divider Ys, the floor is one DEFAULT_REGION_HEIGHT band below the last
        // divider, measured from the current top. For example, top 100 and last divider at 180
        // give 180 + 27 - 100 = 107, or 30 if that were smaller.
        if (horizontalRegionOffsetsForFrame != null && horizontalRegionOffsetsForFrame.length > 0) {
            return Math.max(getMinHeight(),
                    horizontalRegionOffsetsForFrame[horizontalRegionOffsetsForFrame.length - 1]
                            + DEFAULT_REGION_HEIGHT - getMinY());
        }
        // Without dividers, the floor reaches the bottom of the content union from the current
        // top. An empty union yields just getMinHeight, which is 30.
        Rectangle2d cb = getInnerContentUnionForTightenEligibility();
        if (cb.getHeight() <= 0.0) {
            return getMinHeight();
        }
        double h = cb.getMaxY() - getMinY();
        // The height must also reach the topmost child's offset from the top plus the header plus
        // 10. For example, top 0, a child at y 60 and header 20 give at least 60 + 20 + 10 = 90,
        // even if the union is shorter.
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
        // The call site in resize already checks orthogonality, so these guards only matter if
        // another caller is added.
        if (!applyOrthogonalKeepCenterFalseTighten()) {
            return;
        }
        if (!getCompositeState().isOrthogonal()) {
            return;
        }
        // Nothing can be fitted when the content union has no extent in either axis; the frame
        // stays as it is.
        Rectangle2d cb = getInnerContentUnionForTightenEligibility();
        if (cb.getWidth() <= 0.0 && cb.getHeight() <= 0.0) {
            return;
        }

        // Start from the current edges. Each axis is replaced only when there is content or a
        // divider list for it, so an axis without data keeps its frame.
        double newX = getMinX();
        double newY = getMinY();
        double newMaxX = getMaxX();
        double newMaxY = getMaxY();
        double candidateMinX = newX;
        double candidateMaxX = newMaxX;

        // 垂直分割線（列区切り）ベースで左右端を求める。
        if (verticalRegionOffsetsForFrame != null && verticalRegionOffsetsForFrame.length > 0) {
            // Left edge: at least DEFAULT_REGION_WIDTH left of the first divider, widened to reach
            // the first column's content. For example, first divider at x 200 with that content
            // starting at 120 gives margin 80 and a left edge of 120.
            double leftMargin = DEFAULT_REGION_WIDTH;
            UCompositeState firstRegion = getVerticalRegion(0);
            if (firstRegion != null) {
                Rectangle2d firstRegionCb = getRegionStripeContentBlockRect(firstRegion.getSubvertexes());
                if (firstRegionCb.getWidth() > 0.0) {
                    leftMargin = Math.max(leftMargin, verticalRegionOffsetsForFrame[0] - firstRegionCb.getX());
                }
            }
            candidateMinX = verticalRegionOffsetsForFrame[0] - leftMargin;
            // The right edge starts at the content union's right, which already includes the 10
            // margin from the stripe measurement.
            candidateMaxX = cb.getMaxX();
            UCompositeState lastRegion = getVerticalRegion(getVerticalRegionSize() - 1);
            if (lastRegion != null
                    && getRegionStripeContentBlockRect(lastRegion.getSubvertexes()).getWidth() <= 0.0) {
                // 最右リージョンが空なら最終分割線＋既定幅まで確保する
                candidateMaxX = Math.max(candidateMaxX,
                        verticalRegionOffsetsForFrame[verticalRegionOffsetsForFrame.length - 1]
                                + DEFAULT_REGION_WIDTH);
            }
        } else if (cb.getWidth() > 0.0) {
            // Without vertical dividers, the horizontal extent simply follows the content union.
            candidateMinX = cb.getMinX();
            candidateMaxX = cb.getMaxX();
        }
        // The candidates replace the current edges only if there is content width or a divider
        // list. Otherwise the current left and right stay, even though the candidates were
        // initialised from them.
        if (cb.getWidth() > 0.0
                || verticalRegionOffsetsForFrame != null && verticalRegionOffsetsForFrame.length > 0) {
            newX = candidateMinX;
            newMaxX = candidateMaxX;
        }

        // 水平分割線が無いときは内包コンテンツから上下端を求める。
        if (cb.getHeight() > 0.0
                && (horizontalRegionOffsetsForFrame == null || horizontalRegionOffsetsForFrame.length == 0)) {
            // The top sits one header above the higher of the union top and the topmost child
            // location, so the name band clears every child; the bottom is the union bottom.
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
            // Top edge: a header plus one band above the first divider, raised further if the
            // first stripe's content begins higher. For example, divider at 150 with header 20
            // gives a top of 150 - 47 = 103 unless that content starts above it.
            UCompositeState firstRegion = getHorizontalRegion(0);
            double topMargin = getHeaderHeight() + DEFAULT_REGION_HEIGHT;
            if (firstRegion != null) {
                Rectangle2d firstRegionCb = getTopRegionStripeContentBlockRect(firstRegion.getSubvertexes());
                if (firstRegionCb.getHeight() > 0.0) {
                    topMargin = Math.max(topMargin, horizontalRegionOffsetsForFrame[0] - firstRegionCb.getY());
                }
            }
            newY = horizontalRegionOffsetsForFrame[0] - topMargin;

            // The bottom is derived from the last stacked region. If that lookup returned null,
            // the bottom chosen by the earlier steps would stand.
            UCompositeState lastRegion = getHorizontalRegion(getHorizontalRegionSize() - 1);
            if (lastRegion != null) {
                Rectangle2d lastRegionCb = getRegionStripeContentBlockRect(lastRegion.getSubvertexes());
                double bottom;
                if (lastRegionCb.getHeight() <= 0.0) {
                    // 子が一つも無い最下部リージョン → 最終水平線＋既定高さ
                    bottom = horizontalRegionOffsetsForFrame[horizontalRegionOffsetsForFrame.length - 1]
                            + DEFAULT_REGION_HEIGHT;
                    if (cb.getHeight() > 0.0) {
                        bottom = Math.max(bottom, cb.getMaxY() + INTERNALBODYBLOCK_VERTICAL_OFFSET);
                    }
                } else {
                    // A populated bottom region ends at its content bottom, but never less than
                    // one band below the last divider.
                    bottom = Math.max(lastRegionCb.getMaxY(),
                            horizontalRegionOffsetsForFrame[horizontalRegionOffsetsForFrame.length - 1]
                                    + DEFAULT_REGION_HEIGHT);
                }
                newMaxY = bottom;
            }
        }

        // Clamp to the 40x30 minimum, then to the label width, so the name, stereotypes and shown
        // actions still fit across.
        double newW = Math.max(getMinWidth(), newMaxX - newX);
        double newH = Math.max(getMinHeight(), newMaxY - newY);
        newW = Math.max(newW, getCompositeStateLabelMinWidth());
        // When an axis is within 0.01 of its current size and the content already lies inside it,
        // that axis snaps back to the current frame. This keeps float noise from nudging the
        // location.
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
        // While shrinking slack is suppressed globally, any result narrower or shorter than now
        // aborts the whole tighten. The frame therefore only grows or stays in that mode.
        if (PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed()
                && (newW < getWidth() - eps || newH < getHeight() - eps)) {
            return;
        }
        // With no measurable change, returning here skips the setters and the divider restore
        // entirely.
        if (Math.abs(newX - getMinX()) < eps && Math.abs(newY - getMinY()) < eps
                && Math.abs(newW - getWidth()) < eps && Math.abs(newH - getHeight()) < eps) {
            return;
        }

        // The location is set first, because the height floor with dividers is computed relative
        // to getMinY and must see the new top.
        setLocation(new Pnt2d(newX, newY));
        double finalHeight = Math.max(newH, minOuterHeightForKeepCenterFalseAutoresize(horizontalRegionOffsetsForFrame));
        setWidth(Math.max(newW, newMaxX - newX));
        setHeight(finalHeight);
        // Moving the top or left changes what every offset means, so the absolute divider
        // positions supplied by the caller are re-expressed relative to the new frame.
        restoreOrthogonalRegionSeparatorOffsetsAfterResize(
                horizontalRegionOffsetsForFrame, verticalRegionOffsetsForFrame);
    }

    /**
     * 単一リージョン（非直交）かつ KC=false の AUTO_RESIZE 時に、内包コンテンツに合わせて外枠を詰める。
     */
    private void applyNonOrthogonalKeepCenterFalseOuterFrameTighten() {
        // Only free of kept center, only under AUTO_RESIZE and only for single-region states;
        // orthogonal states use the variant above.
        if (!getAutoResize() || preserveGeometricCenterOnResize()) {
            return;
        }
        if (getCompositeState().isOrthogonal()) {
            return;
        }
        // Empty content in both axes leaves the frame unchanged.
        Rectangle2d cb = getInnerContentUnionForTightenEligibility();
        if (cb.getWidth() <= 0.0 && cb.getHeight() <= 0.0) {
            return;
        }
        double newX = getMinX();
        double newY = getMinY();
        double newMaxX = getMaxX();
        double newMaxY = getMaxY();
        // The horizontal extent follows the content union, which includes the 10 margin on each
        // side.
        if (cb.getWidth() > 0.0) {
            newX = cb.getMinX();
            newMaxX = cb.getMaxX();
        }
        if (cb.getHeight() > 0.0) {
            // Vertically, the full internal body block is preferred because it already reserves
            // the header band above the children. Without it, the top is placed a header plus 10
            // above the topmost child, or at the union top.
            Rectangle2d body = getInternalBodyBlockRect();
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
        // The same clamps and snap-back as in the orthogonal variant, with the label width as a
        // further width floor.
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
            // Any remaining shrink is undone axis by axis, so under suppression this method only
            // ever grows the frame.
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
        // After moving the location, the height is floored by the content-derived minimum and the
        // width again by the label width. The width also covers the span between the chosen edges.
        setLocation(new Pnt2d(newX, newY));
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
        // Returns 0 with no dividers, otherwise the last offset plus DEFAULT_REGION_HEIGHT; the
        // composStateY terms cancel. For example, offsets {60,120} need a height of 147 whatever
        // argument is passed.
        if (horizontalRegionOffsets.length == 0) {
            return 0;
        }
        return composStateY
                + horizontalRegionOffsets[horizontalRegionOffsets.length - 1]
                + DEFAULT_REGION_HEIGHT - composStateY;
    }

    /**
     * 垂直分割線オフセットから親外枠として必要な最小の幅を求める。
     * 最後のリージョンが親外枠からはみ出さないようにする
     */
    private double minOuterWidthForVerticalRegionLayout(double composStateX) {
        // Column counterpart: returns 0 without dividers, otherwise the last offset plus
        // DEFAULT_REGION_WIDTH. For example, offsets {80,200} need a width of 250.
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
        // Applies only when this presentation's own keep-center flag is on. A diagram view that
        // keeps centers for all states does not trigger it.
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
        // Grows but never shrinks. The frame must reach one default band past the last divider in
        // each split direction; height and width are checked independently.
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
        // Passes doKeepCenter false, so this pass never recenters and only trims the empty bottom
        // region's divider and height.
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
        // Runs once after a region is appended: the add methods set the flag and resize clears it
        // at its end. It also requires toolbar keep center and an orthogonal state.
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
        // The stacked and column balancing only run when there are dividers in that direction; one
        // of the two is usually a no-op.
        if (horizontalRegionOffsets.length == 0) {
            return;
        }

        UCompositeState trailingRegion = getHorizontalRegion(getHorizontalRegionSize() - 1);
        if (trailingRegion == null) {
            return;
        }

        // A trailing region that already has content keeps its divider; only an empty one is
        // resized.
        if (getRegionStripeContentBlockRect(
                trailingRegion.getSubvertexes()).getHeight() > 0.0) {
            return;
        }

        // The last divider must stay one band below the previous divider, or a header plus one
        // band below the top if it is the only one. For example, a previous divider at 80 gives a
        // floor of 107.
        int lastBoundaryIndex = horizontalRegionOffsets.length - 1;
        double boundaryFloor = lastBoundaryIndex > 0
                ? horizontalRegionOffsets[lastBoundaryIndex - 1] + DEFAULT_REGION_HEIGHT
                : getHeaderHeight() + DEFAULT_REGION_HEIGHT;

        // With content, the divider moves to the content bottom. Without content, it takes an
        // equal share: with L+1 dividers the last sits at height·(L+1)/(L+2), for example 200 for
        // height 300 and two dividers.
        double proposedBoundary;
        Rectangle2d innerRect = getInternalBodyBlockRect();
        if (innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
            proposedBoundary = Math.max(boundaryFloor, innerRect.getMaxY() - getMinY());
        } else {
            proposedBoundary = Math.max(boundaryFloor,
                    getHeight() * (lastBoundaryIndex + 1) / (lastBoundaryIndex + 2));
        }

        // The frame is set to exactly one band below the new divider, at least 30, so a trailing
        // empty region that had grown too tall collapses to one band.
        double minOuterHeight = Math.max(getMinHeight(),
                proposedBoundary + DEFAULT_REGION_HEIGHT);

        double[] nextOffsets = horizontalRegionOffsets.clone();
        nextOffsets[lastBoundaryIndex] = proposedBoundary;
        // shiftRegions is false, so moving the divider does not drag any region's content along.
        setHorizontalRegionOffsets(nextOffsets, false);
        setHeight(minOuterHeight);

        // Recentring needs a reference rectangle and kept center; without it the frame grows or
        // shrinks at the bottom only.
        if (centerKeep != null && preserveGeometricCenterOnResize()) {
            keepCenter(centerKeep);
        }
    }

    /**
     * Column counterpart of the stacked balancing, using 50 as the column width instead of the
     * band height. For example, width 400 with one divider and no content puts the divider at 200
     * and sets the width to 250.
     */
    private void balanceTrailingEmptyVerticalRegionOnKeepCenterAppend(Rectangle2d centerPreserve) {
        if (verticalRegionOffsets.length == 0) {
            return;
        }
        UCompositeState lastRegion = getVerticalRegion(getVerticalRegionSize() - 1);
        if (lastRegion == null) {
            return;
        }
        Rectangle2d stripeBlock = getRegionStripeContentBlockRect(lastRegion.getSubvertexes());
        if (stripeBlock.getWidth() > 0) {
            return;
        }
        int lastSep = verticalRegionOffsets.length - 1;
        double minRight;
        if (lastSep > 0) {
            minRight = verticalRegionOffsets[lastSep - 1] + 50;
        } else {
            minRight = 50;
        }
        Rectangle2d bodyBlock = getInternalBodyBlockRect();
        double desired;
        if (bodyBlock.getWidth() > 0 && bodyBlock.getHeight() > 0) {
            desired = Math.max(minRight, bodyBlock.getMaxX() - getMinX());
        } else {
            int newRegions = verticalRegionOffsets.length + 1;
            desired = Math.max(minRight, getWidth() * (lastSep + 1) / newRegions);
        }
        double requiredMinWidth = Math.max(getMinWidth(), desired + 50);
        double[] newOffsets = verticalRegionOffsets.clone();
        newOffsets[lastSep] = desired;
        double[] offsetsArg = newOffsets;
        setVerticalRegionOffsets(offsetsArg, false);
        setWidth(requiredMinWidth);
        if (centerPreserve != null && preserveGeometricCenterOnResize()) {
            keepCenter(centerPreserve);
        }
    }

    /**
     * When the bottom stacked region is empty, pulls the last divider up to just below the content
     * and shrinks the height to one 27 band below it. A divider that would move down or stay put
     * is left alone.
     */
    private void tightenEmptyBottomHorizontalSeparator(double[] sep, boolean doKeepCenter, Rectangle2d centerPreserve) {
        if (sep == null || sep.length == 0) {
            return;
        }
        UCompositeState lastRegion = getHorizontalRegion(getHorizontalRegionSize() - 1);
        if (lastRegion == null) {
            return;
        }
        Rectangle2d stripeBlock = getRegionStripeContentBlockRect(lastRegion.getSubvertexes());
        if (stripeBlock.getHeight() > 0) {
            return;
        }
        // Without any content there is nothing to anchor the divider to, so the layout is kept.
        Rectangle2d bodyBlock = getInternalBodyBlockRect();
        if (bodyBlock.getWidth() <= 0 || bodyBlock.getHeight() <= 0) {
            return;
        }
        // The target is the larger of one band below the previous divider (or header plus 27 for
        // the only divider) and the content bottom measured from the top.
        double bot = getMinY();
        double[] newSep = sep.clone();
        int lastSep = newSep.length - 1;
        double bestS;
        if (lastSep > 0) {
            bestS = newSep[lastSep - 1] + 27;
        } else {
            bestS = getHeaderHeight() + 27;
        }
        double neededForLeaves = bodyBlock.getMaxY() - bot;
        double desired = Math.max(bestS, neededForLeaves);
        if (desired >= newSep[lastSep] - 0.01) {
            return;
        }
        newSep[lastSep] = desired;
        sep = newSep;
        // The one-argument setter shifts the content of the region below a moved divider unless
        // AUTO_RESIZE is on with kept center.
        setHorizontalRegionOffsets(sep);
        double requiredHeight = desired + 27;
        // The shrink is skipped while slack shrink is suppressed, leaving only the divider moved.
        // Recentring needs the flag, a rectangle and kept center together.
        if (getHeight() > requiredHeight + 0.01 && !PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed()) {
            setHeight(Math.max(getMinHeight(), requiredHeight));
            if (doKeepCenter && centerPreserve != null && preserveGeometricCenterOnResize()) {
                keepCenter(centerPreserve);
            }
        }
    }

    /**
     * Column counterpart of the empty-bottom trimming: uses 50 as the column width and the left
     * edge instead of the top.
     */
    private void tightenEmptyRightVerticalSeparator(double[] sep, boolean doKeepCenter, Rectangle2d centerPreserve) {
        if (sep == null || sep.length == 0) {
            return;
        }
        UCompositeState lastRegion = getVerticalRegion(getVerticalRegionSize() - 1);
        if (lastRegion == null) {
            return;
        }
        Rectangle2d stripeBlock = getRegionStripeContentBlockRect(lastRegion.getSubvertexes());
        if (stripeBlock.getWidth() > 0) {
            return;
        }
        Rectangle2d bodyBlock = getInternalBodyBlockRect();
        if (bodyBlock.getWidth() <= 0 || bodyBlock.getHeight() <= 0) {
            return;
        }
        double left = getMinX();
        double[] newSep = sep.clone();
        int lastSep = newSep.length - 1;
        double bestS;
        if (lastSep > 0) {
            bestS = newSep[lastSep - 1] + 50;
        } else {
            bestS = 50;
        }
        double neededForLeaves = bodyBlock.getMaxX() - left;
        double desired = Math.max(bestS, neededForLeaves);
        if (desired >= newSep[lastSep] - 0.01) {
            return;
        }
        newSep[lastSep] = desired;
        sep = newSep;
        setVerticalRegionOffsets(sep);
        double requiredWidth = desired + 50;
        if (getWidth() > requiredWidth + 0.01 && !PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed()) {
            setWidth(Math.max(getMinWidth(), requiredWidth));
            if (doKeepCenter && centerPreserve != null && preserveGeometricCenterOnResize()) {
                keepCenter(centerPreserve);
            }
        }
    }

    /**
     * Restores the spacing rules after other steps moved dividers. The first stacked divider must
     * be at least header plus 27 below the top and each next one 27 further down; columns start at
     * least 50 from the left and are 50 apart. For example, offsets {30,40} with header 20 become
     * {47,74}.
     */
    private void enforceMinimumOrthogonalRegionSeparatorOffsets() {
        if (!getCompositeState().isOrthogonal()) {
            return;
        }
        if (horizontalRegionOffsets.length > 0) {
            double[] h = horizontalRegionOffsets.clone();
            // The first divider has to clear the header by the same band minimum as later dividers.
            double minFirstH = getHeaderHeight() + 27;
            // Without center preservation the box grows upward, shifting every divider by the same amount.
            boolean pinVerticalTopAndKeepTopPaneHeight = preserveGeometricCenterOnResize();
            // The box grows upward by d and every offset increases by d, so each divider keeps its
            // absolute position while the top gains room.
            if (!pinVerticalTopAndKeepTopPaneHeight && h[0] < minFirstH - 0.01) {
                double d = minFirstH - h[0];
                setLocation(new Pnt2d(getMinX(), getMinY() - d));
                setHeight(getHeight() + d);
                for (int i = 0; i < h.length; i++) {
                    h[i] = h[i] + d;
                }
            }
            // After the shift, the spacing is enforced cumulatively from top to bottom, so one
            // raised divider can push all later ones down.
            h[0] = Math.max(h[0], minFirstH);
            for (int i = 1; i < h.length; i++) {
                h[i] = Math.max(h[i], h[i - 1] + 27);
            }
            // With kept center, shiftRegions is true, so the content of the region below a moved
            // divider follows it. Without kept center the content stays where it was.
            setHorizontalRegionOffsets(h, pinVerticalTopAndKeepTopPaneHeight);
        }
        if (verticalRegionOffsets.length > 0) {
            double[] v = verticalRegionOffsets.clone();
            boolean pinVerticalLeftAndKeepLeftPaneWidth = preserveGeometricCenterOnResize();
            // Same as the stacked case: the frame extends to the left by d and every column offset
            // grows by d, so dividers keep their absolute X.
            if (!pinVerticalLeftAndKeepLeftPaneWidth && v[0] < 50 - 0.01) {
                double d = 50 - v[0];
                setLocation(new Pnt2d(getMinX() - d, getMinY()));
                setWidth(getWidth() + d);
                for (int i = 0; i < v.length; i++) {
                    v[i] = v[i] + d;
                }
            }
            v[0] = Math.max(v[0], 50);
            for (int i = 1; i < v.length; i++) {
                v[i] = Math.max(v[i], v[i - 1] + 50);
            }
            // With kept center the columns right of a moved divider carry their content along.
            setVerticalRegionOffsets(v, pinVerticalLeftAndKeepLeftPaneWidth);
        }
    }

    /**
     * レジョンの変更に応じて再描画します。<p>
     */
    @Override
    public void update(Observable o, Object arg) {
        // Only a valid presentation responds. It resizes first, so the superclass update and
        // observers notified afterwards see the new geometry; the incoming argument is not
        // forwarded.
        if (isValid()) {
            resize();
            super.update(o, null);
            notifyObservers(null);
        }
    }

	/**
	 * Gaps used by the tightening blocks in resize: 27 is one stacked band, the same as
	 * DEFAULT_REGION_HEIGHT, and 50 is one column, the same as DEFAULT_REGION_WIDTH.
	 */
	private static final double AUTO_TIGHTEN_HEADER_GAP = 27;
	private static final double AUTO_TIGHTEN_LEFT_GAP = 50;

	/**
	 * Recomputes the frame after model or content changes. Steps in order: early exits, the
	 * deferred shortcut, header clearance, freezes when content is unchanged, region fitting and
	 * saving of divider positions, base sizing from getResizeRect, keep-center-false tightening,
	 * divider restore, final clearance, and storing of the snapshots for the next pass.
	 */
	@Override
	public void resize() {
		// suppressResize is inherited; when set, no geometry changes and no snapshots are taken.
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

		// oldBounds is the frame before this pass. Later steps recenter on it, compare sizes with
		// it and pass it to attached clients.
		Rectangle2d oldBounds = getBoundsRect();
		// The first pass after construction or load fills the transient baselines, so the
		// comparisons below have something to compare against.
		ensureAutoresizeTransientBaselineAfterLoad();
		// The enable-tighten request is read and cleared here, so it affects exactly one pass.
		boolean autoresizeEnableTighten = autoresizeEnableTightenPending;
		autoresizeEnableTightenPending = false;
		// The view's adjusting-layout flag may be set to true below. Every return from this point
		// on restores the value saved here.
		boolean oldEditingStateForRestore = DiagramView.isAdjustingLayout();
		// Deferred resizes only keep dividers at their absolute positions, apply the
		// divider-layout minimum and, without AUTO_RESIZE, fit the label and recenter. No
		// tightening happens and no snapshot is updated.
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

		// Header clearance is fixed before measuring, since it can raise the frame top or push
		// children down and so change the union read next.
		ensureSubverticesRespectHeaderGap(oldBounds);
		// If some region's content spills out of its band, the view is marked as adjusting layout.
		// Later branches test that flag to choose between keeping the old size and re-fitting
		// dividers.
		if (!isValidRegion()) {
			DiagramView.setAdjustingLayout(true);
		}

		// The content union is compared with the previous pass's snapshot to decide whether
		// anything inside changed.
		Rectangle2d innerRectForHeader = getInnerContentUnionForTightenEligibility();
		boolean hasInnerAreaForHeader = innerRectForHeader.getWidth() > 0.0 && innerRectForHeader.getHeight() > 0.0;
		// This count only feeds the free-resize shrink rule and its snapshot below.
		int freeResizeInnerCount = countFreeResizeInnerSubvertexes();
		// Unchanged means within 0.01 on every edge of the last snapshot; an absent or empty
		// snapshot never counts as unchanged.
		boolean freeResizeInnerUnionUnchanged = lastInnerBodyBlockForAutoresize != null
				&& innerBodyBlockRectsEqual(lastInnerBodyBlockForAutoresize, innerRectForHeader);
		// On a first pass with no snapshot, content that already fits the frame under centered
		// containment also counts as stable, unless AUTO_RESIZE was just switched on.
		boolean outerBoundsHaveSlackButInnerNot = lastInnerBodyBlockForAutoresize == null
				&& hasInnerAreaForHeader
				&& outerAlreadyContainsInnerUnion(oldBounds, innerRectForHeader) && !autoresizeEnableTighten;
		// 内部の和集合が前回から変わっていない、または初回で既に外枠に収まっている
		boolean freeResizeInnerUnionStable = freeResizeInnerUnionUnchanged || outerBoundsHaveSlackButInnerNot;
		// Decided before any geometry changes: in free-resize mode, whether shrinking content must
		// leave the outer frame as it was. The same value later decides whether the content
		// snapshots are refreshed.
		boolean skipSmallOuterFrameClampForInnerShrink = shouldPreserveFreeResizeOuterBoundsForInnerShrink(oldBounds,
				innerRectForHeader, freeResizeInnerCount);

		// Own connection points can appear or vanish without changing the content union, because
		// body measurement excludes them, so their count is tracked separately. -1 means there is
		// no baseline yet.
		int connectionPointSubCount = countOwnConnectionPointSubvertexes();
		boolean connectionPointSubCountChanged = lastConnectionPointCountForAutoresize >= 0
				&& lastConnectionPointCountForAutoresize != connectionPointSubCount;
		boolean connectionPointSubAppeared = lastConnectionPointCountForAutoresize < 0 && connectionPointSubCount > 0
				&& outerBoundsHaveSlackButInnerNot;
		// With stable content, a change in the own connection point count freezes the frame at its
		// old size for this pass and, through freezeNextOwnConnectionPointResize, for the
		// following pass too. A pending region append overrides both freezes.
		if (freeResizeInnerUnionStable) {
			// This is the second frozen pass: it consumes the freeze flag and refreshes all
			// snapshots.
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
			// This is the first frozen pass: it keeps the size and arms the follow-up freeze.
			if ((connectionPointSubCountChanged || connectionPointSubAppeared) && !appendRegionResizePending) {
				setWidth(oldBounds.getWidth());
				setHeight(oldBounds.getHeight());
				adjustAttachedClients(oldBounds, getBoundsRect());
				resizeContainer();
				lastInnerBodyBlockForAutoresize = snapshotInnerBodyBlockRect(innerRectForHeader);
				lastConnectionPointCountForAutoresize = connectionPointSubCount;
				freezeNextOwnConnectionPointResize = true;
				snapshotRegionContentRectsForAutoresize();
				appendRegionResizePending = false;
				DiagramView.setAdjustingLayout(oldEditingStateForRestore);
				return;
			}
		}

		// Dividers are first pushed so that region content fits its band; only then are their
		// absolute positions saved for later restores.
		adjustRegionOffsets();

		// リサイズ前の仕切り線の絶対座標を保存する
		double[] savedHorizontalSeparatorsY = null;
		double[] savedVerticalSeparatorsX = null;
		double[] savedHorizontalOffsets = null; // オフセットそのものも保存
		double[] savedVerticalOffsets = null;
		// Dividers are saved in two forms: absolute positions, which survive moves of the frame's
		// top or left, and raw offsets, which restore the structure unchanged.
		if (getCompositeState().isOrthogonal()) {
			if (horizontalRegionOffsets.length > 0) {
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

		// With kept center and unchanged content, the frame keeps its old size and center.
		// Exceptions: it is below the label minimum, or, under toolbar keep center, it has slack
		// it could shed.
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
		// The width is set before the height is computed, because getResizeRect reads the current
		// width.
		double newWidth = getResizeWidth();
		setWidth(newWidth);
		double newHeight = getResizeHeight();
		// Toolbar keep center grows the frame to the minimum that contains the content
		// symmetrically around the old center, then to the divider-layout minimum. The resulting
		// size is read back for the later steps.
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

		// Without kept center, while slack shrink is suppressed and no append is pending, neither
		// dimension may drop below its old value.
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
				// The required width runs from the current left edge to 10 past the body's right.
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

		// tightenLocation is a new working point. The blocks below update it as the assumed
		// top-left, but it is only used in their width and height arithmetic and is never applied
		// as the location.
		Pnt2d tightenLocation = getDefaultLocation();
		// The following blocks run only under AUTO_RESIZE without kept center, for an orthogonal
		// state with saved dividers. Each derives width or height from the saved absolute divider
		// positions and the live content, and later blocks may override earlier ones.
		if (applyOrthogonalKeepCenterFalseTighten() && horizontalRegionOffsets.length > 0 && savedHorizontalSeparatorsY != null && savedHorizontalSeparatorsY.length > 0 && getAutoResize()) {
			UCompositeState headerRegion = getHorizontalRegion(0);
			if (headerRegion != null) {
				Rectangle2d headerRegionStripe = getTopRegionStripeContentBlockRect(headerRegion.getSubvertexes());
				Rectangle2d innerRect = getInnerContentUnionForTightenEligibility();
				// Empty top region with content elsewhere: the assumed top goes a header plus one
				// band above the first divider. The height reaches the lower of one band past the
				// last divider and the body bottom; for example, first divider 200 and header 20
				// put the top at 153.
				if (headerRegionStripe.getHeight() <= 0.0 && innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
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
				// Empty bottom region: the height reaches one band below the body bottom. If the
				// top region has content, the assumed top is the union top.
				if (footerRegionStripe.getHeight() <= 0.0 && innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
					Rectangle2d internalBodyBlock = getInternalBodyBlockRect();
					UCompositeState footerRegion0 = getHorizontalRegion(0);
					if (footerRegion0 != null && getTopRegionStripeContentBlockRect(footerRegion0.getSubvertexes()).getHeight() > 0.0) {
						tightenLocation.y = innerRect.getY();
					}
					double footerBodyBottom = internalBodyBlock.getMaxY();
					// Writing into savedHorizontalSeparatorsY changes what the later blocks and
					// the divider restores treat as the last divider's absolute position.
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
				// Top populated and bottom empty: fit both axes from the union's top-left, with
				// the width at least the label width and the last divider moved to the body
				// bottom.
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
				// Empty left column: the left edge sits 50 left of the first divider. The width
				// reaches the farthest of 50 past the last divider, the right column's content and
				// the live content right.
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
				// Empty right column: measured from the old left edge, so the width reaches at
				// least 50 past the last divider. This block never narrows the width computed so
				// far.
				if (footerColumnStripe.getWidth() <= 0.0 && innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
					Rectangle2d internalBodyBlock = getInternalBodyBlockRect();
					tightenLocation.x = oldBounds.x;
					double footerBodyRight = savedVerticalSeparatorsX[savedVerticalSeparatorsX.length - 1];
					double tightenedRight = Math.max(internalBodyBlock.getMaxX(), footerBodyRight + AUTO_TIGHTEN_LEFT_GAP);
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
				// Both end columns populated: measured from the body's left edge, to the farther
				// of the body right and 50 past the last divider.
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

		// With more than one column and an empty right column, the width is recomputed against
		// whatever tightenLocation.x the earlier blocks left.
		if (applyOrthogonalKeepCenterFalseTighten() && verticalRegionOffsets.length > 0 && savedVerticalSeparatorsX != null && savedVerticalSeparatorsX.length > 0 && getVerticalRegionSize() > 1 && getAutoResize()) {
			UCompositeState footerRegion = getVerticalRegion(getVerticalRegionSize() - 1);
			if (footerRegion != null) {
				Rectangle2d footerColumnStripe = getRegionStripeContentBlockRect(footerRegion.getSubvertexes());
				Rectangle2d innerRect = getInnerContentUnionForTightenEligibility();
				if (footerColumnStripe.getWidth() <= 0.0 && innerRect.getWidth() > 0.0 && innerRect.getHeight() > 0.0) {
					double footerBodyRight = savedVerticalSeparatorsX[savedVerticalSeparatorsX.length - 1];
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
				// Taking the max keeps the assumed top at or below the old frame top.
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
				tightenLocation.x = savedVerticalSeparatorsX[0] - AUTO_TIGHTEN_LEFT_GAP;
				double rightFit = savedVerticalSeparatorsX[savedVerticalSeparatorsX.length - 1] + AUTO_TIGHTEN_LEFT_GAP - tightenLocation.x;
				newWidth = Math.max(getMinWidth(), rightFit);
				setWidth(newWidth);
			}
		}

		// Under toolbar keep center, the old size becomes a floor in two cases: the content is
		// unchanged since the last snapshot, or the content is stable and either has no area or
		// the view is adjusting layout. Neither applies while an append is pending.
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

		// Without kept center, the size is taken from getResizeRect once more, now that the blocks
		// above have changed width and height, under the same no-shrink rule as before.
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

		// Dividers settle one of three ways. Toolbar keep center for an orthogonal state whose
		// content changed, or while the view adjusts: restore the absolute positions and re-fit.
		// Stable and empty: restore the raw offsets. Otherwise: recenter on the old frame, then
		// re-express the saved absolute positions.
		boolean freeResizeGeometricKeepCenterLayout = shouldApplyToolbarCenterPreservedSizing()
				&& getCompositeState().isOrthogonal() && (!freeResizeInnerUnionUnchanged || DiagramView.isAdjustingLayout());
		boolean preserveRegionStructureForAutoresize = shouldApplyToolbarCenterPreservedSizing()
				&& freeResizeInnerUnionStable && !appendRegionResizePending && !DiagramView.isAdjustingLayout()
				&& (innerRectForHeader.getWidth() <= 0.0 || innerRectForHeader.getHeight() <= 0.0);
		double[] newHorizontalSeparatorsY;
		double[] newVerticalSeparatorsX;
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

		// Trims an empty bottom region before the keep-center-false frame tightening, so that
		// tightening sees the trimmed divider.
		tightenEmptyBottomHorizontalSeparatorForKeepCenterFalse();

		// Without kept center, AUTO_RESIZE tightens the frame to the content, with a separate path
		// for orthogonal states. Manual sizing moves to the default location and takes the largest
		// of the size so far, the resize height and the content floor.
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

		// Any orthogonal state under AUTO_RESIZE or toolbar keep center ends at least as large as
		// its divider layout requires.
		if (getCompositeState().isOrthogonal() && (getAutoResize() || shouldApplyToolbarCenterPreservedSizing())) {
			applyOrthogonalRegionOuterBoundsMinimum();
			newHorizontalSeparatorsY = snapshotHorizontalSeparatorAbsY();
			newVerticalSeparatorsX = snapshotVerticalSeparatorAbsX();
		}
		// Kept center: recenter on the old frame and put the dividers back at their absolute
		// positions. Then apply the one-shot enable-tighten trimming and, under toolbar keep
		// center, the tightening that preserves dividers.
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
		// The final clearance pass runs after the frame has settled. With kept center these calls
		// grow the frame symmetrically rather than moving children.
		ensureSubverticesRespectHeaderGap(oldBounds);
		ensureSubverticesRespectLeftGap(oldBounds);
		restoreOrthogonalRegionSeparatorOffsetsAfterResize(newHorizontalSeparatorsY, newVerticalSeparatorsX);
		enforceMinimumOrthogonalRegionSeparatorOffsets();

		balanceTrailingEmptyRegionOnKeepCenterAppend(oldBounds);
		// In free-resize mode for a single-region state, the frame either returns to the old
		// bounds, when the inner shrink must be preserved, or follows the body vertically.
		tightenFreeResizeOuterFrameToInternalBodyBlock(oldBounds, skipSmallOuterFrameClampForInnerShrink);
		adjustAttachedClients(oldBounds, getBoundsRect());
		resizeContainer();
		// When the old bounds were preserved, the content snapshot is not refreshed, so the next
		// pass still compares against the larger earlier content.
		if (!skipSmallOuterFrameClampForInnerShrink) {
			lastInnerBodyBlockForAutoresize = snapshotInnerBodyBlockRect(innerRectForHeader);
			lastFreeResizeInnerSubvertexCount = freeResizeInnerCount;
		}
		// The snapshots for the next pass are stored, and the append flag and the view's adjusting
		// state are reset last.
		lastConnectionPointCountForAutoresize = connectionPointSubCount;
		snapshotRegionContentRectsForAutoresize();
		appendRegionResizePending = false;
		DiagramView.setAdjustingLayout(oldEditingStateForRestore);
	}

    /**
     * 2つの内部本体ブロック bounds が実質同一かを判定します（誤差 0.01 を許容）。
     *
     * @param a 比較元
     * @param b 比較先
     * @return true: 同一とみなす
     */
    private static boolean innerBodyBlockRectsEqual(Rectangle2d a, Rectangle2d b) {
        // Any empty rectangle, even two empty ones, counts as different, so a missing or empty
        // snapshot never looks unchanged. Edges within 0.01 match; for example, x 10.004 against
        // 10.0 is equal.
        if (a == null || b == null) {
            return false;
        }
        if (a.getWidth() <= 0 || a.getHeight() <= 0 || b.getWidth() <= 0 || b.getHeight() <= 0) {
            return false;
        }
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
        // Copies the rectangle so later edits of the source do not alter the snapshot. Empty input
        // gives null, which resize treats as having no baseline.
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
        // Counts the direct subvertexes after connection points are removed, which is the same
        // filter that body measurement uses.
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
        // Applies only to free resize, that is AUTO_RESIZE off, with no pending append and with
        // content that has area.
        if (getAutoResize() || appendRegionResizePending || innerRect == null
                || innerRect.getWidth() <= 0 || innerRect.getHeight() <= 0) {
            return false;
        }
        // 子数が前回より減った場合は外枠を維持する
        if (!getAutoResize() && lastFreeResizeInnerSubvertexCount >= 0 && innerCount < lastFreeResizeInnerSubvertexCount) {
            return true;
        }
        // The frame is also kept when the new content lies within the last snapshot and is smaller
        // in some dimension; for example, a 100x80 snapshot and 90x80 content inside it.
        double tol = 0.01;
        boolean hasSnapshot = lastInnerBodyBlockForAutoresize != null;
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
        // Otherwise the frame is kept when it still contains the content and the children stay
        // clear of the header and the left margin.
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
        // Only for free resize with content; under AUTO_RESIZE the answer is always false.
        if (getAutoResize() || innerRect == null
                || innerRect.getWidth() <= 0 || innerRect.getHeight() <= 0) {
            return false;
        }
        double tol = 0.01;
        double minLocY = resolveMinSubvertexPresentationLocY();
        double minLocX = resolveMinSubvertexPresentationLocX();
        // Children must start at least a header plus 10 below the frame top and 10 right of its
        // left edge. For example, frame top 50 with header 20 allows a first child at y 80 or
        // lower.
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
        // Uses getSubvertexes(true), while body measurement uses getSubvertexes(false). Only
        // entries that are connection-point pseudostates are counted; a null list counts as none.
        int count = 0;
        List<?> subs = getCompositeState().getSubvertexes(true);
        if (subs == null) {
            return 0;
        }
        for (Object o : subs) {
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
        // Smallest top Y among own connection points whose first presentation is rectangular, or
        // NaN when there is none.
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
            Object p = presentations.get(0);
            if (!(p instanceof IRectPresentation)) {
                continue;
            }
            // 自身をサーバーとするコネクションポイントは除外する
            if (p instanceof IJomtPresentation) {
                IJomtPresentation jp = (IJomtPresentation) p;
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
        // Looks in stacked regions first, otherwise in columns, otherwise in the state's own
        // subvertexes, and keeps the smallest Y found.
        double minY = Double.POSITIVE_INFINITY;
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
        // Only orthogonal states take per-region snapshots; for other states the arrays are left
        // as they are.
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
        // A count of -1 marks a fresh or deserialized instance; once the count has been set, this
        // method does nothing.
        if (lastConnectionPointCountForAutoresize >= 0) {
            return;
        }
        lastConnectionPointCountForAutoresize = countOwnConnectionPointSubvertexes();
        Rectangle2d inner = getInnerContentUnionForTightenEligibility();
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
        // One count per column, in region order. A single column is the state itself, so its
        // direct subvertex count is stored.
        int size = getVerticalRegionSize();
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
        // A null region or a null subvertex list counts as zero.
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
        // Snapshot of each column's content stripe, copied so that later changes of the live
        // rectangle do not affect it.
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
        // A rectangle empty in both axes is stored as null. Comparing against it always reports a
        // change, while its size counts as 0 in the change measure.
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
        // A column that gained subvertexes is preferred over one that only changed geometrically.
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
        // Snapshots taken with a different region count are ignored. The region whose content
        // changed most, measured as the summed difference of width and height, is chosen; for
        // example, differences of 10 and 25 pick the second. A change of 0 never wins.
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
        // Same priority for stacked regions: a gain in subvertex count first, geometry second.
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
        // Region 0 is measured with the header band, exactly as when the snapshot was taken, so an
        // unchanged first region compares equal.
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
        // Picks the region with the largest increase in subvertex count; decreases are ignored and
        // ties keep the earlier index. For example, counts {2,3} becoming {4,5} give 0.
        int regionCount = vertical ? getVerticalRegionSize() : getHorizontalRegionSize();
        if (snapshots == null || snapshots.length != regionCount) {
            return -1;
        }
        int changedIndex = -1;
        int maxIncrease = 0;
        for (int i = 0; i < snapshots.length; i++) {
            UCompositeState r = vertical ? getVerticalRegion(i) : getHorizontalRegion(i);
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
        // Never freezes when the old frame is below the label minimum in either axis, so a frame
        // that is too small can still grow. It also never freezes without kept center.
        double tol = 0.01;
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
        // There is slack when the frame exceeds the centered containment minimum by more than 0.01
        // in an axis that has content.
        double minOuterWidth = minOuterWidthToContainInnerUnionWhenCenterPreserved(oldBounds);
        double minOuterHeight = minOuterHeightToContainInnerUnionWhenCenterPreserved(oldBounds);
        double tol = 0.01;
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
        // The half width is the distance from the old center to the farther content edge, so the
        // frame stays symmetric around that center. Single-region states also keep 10 clear of
        // each child; for example, center 200 and content 150..230 give half 50 and width 100.
        Rectangle2d inner = getInnerContentUnionForTightenEligibility();
        if (inner.getWidth() <= 0 || inner.getHeight() <= 0) {
            return 0.0;
        }
        double cx = oldBounds.getCenterX();
        double halfW = Math.max(cx - inner.getMinX(), inner.getMaxX() - cx);
        if (!getCompositeState().isOrthogonal()) {
            double minLocX = resolveMinSubvertexPresentationLocX();
            double maxRight = resolveMaxSubvertexPresentationMaxX();
            if (!Double.isNaN(minLocX)) {
                halfW = Math.max(halfW, cx - minLocX + 10.0);
            }
            if (!Double.isNaN(maxRight)) {
                halfW = Math.max(halfW, maxRight + 10.0 - cx);
            }
        }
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
        // Height counterpart; single-region states also keep a header plus 10 above the topmost
        // child. For example, center 200 and content 120..260 give half 80 and height 160.
        if (inner.getWidth() <= 0 || inner.getHeight() <= 0) {
            return 0.0;
        }
        double cy = oldBounds.getCenterY();
        double halfH = Math.max(cy - inner.getMinY(), inner.getMaxY() - cy);
        if (!getCompositeState().isOrthogonal()) {
            double minLocY = resolveMinSubvertexPresentationLocY();
            if (!Double.isNaN(minLocY)) {
                halfH = Math.max(halfH, cy - minLocY + getHeaderHeight() + 10.0);
            }
        }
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
        // Both minimums must be positive, and the frame must reach each of them within 0.01.
        if (inner.getWidth() <= 0 || inner.getHeight() <= 0) {
            return false;
        }
        double tol = 0.01;
        double reqW = minOuterWidthToContainInnerUnionWhenCenterPreserved(outer);
        double reqGlobalH = minOuterHeightToContainInnerUnionOnlyWhenCenterPreserved(outer, inner);
        return reqW > 0.0 && reqGlobalH > 0.0
            && outer.getWidth() >= reqW - tol
            && outer.getHeight() >= reqGlobalH - tol;
    }

	/**
	 * Single-region states measure the full internal body block, orthogonal states the region
	 * union. Unlike the variant that takes an inner rectangle, no extra child margins apply.
	 */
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
		double minH = 2d * Math.max(maxAbovePush, maxBelowPush);
		return Math.max(minH, getMinHeight());
	}

	/**
	 * The center is kept when this presentation asks for it, or when the diagram view keeps
	 * centers for this diagram.
	 */
	private boolean preserveGeometricCenterOnResize() {
		return shouldKeepCenter() || DiagramView.keepsCenter(getDiagram());
	}

	/**
	 * Depends only on this presentation's flag, so it implies preserveGeometricCenterOnResize but
	 * is not implied by it.
	 */
	private boolean shouldApplyToolbarCenterPreservedSizing() {
		return shouldKeepCenter();
	}

	/**
	 * Single-region states always pass. Otherwise each region's content stripe, with the header
	 * band for the first stacked region, must lie inside that region's bounds.
	 */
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
			// Empty stripes are skipped, so a region without children never fails the check.
			if (sub.getWidth() > 0 && !r.contains(sub)) {
				return false;
			}
		}

		return true;

	}

	/**
	 * The regions are the direct subvertexes that are composite states flagged as regions, in
	 * model order.
	 */
	private List getRegions() {
		return (List) getCompositeState().getSubvertexes(false).stream()
			.filter(o -> o instanceof UCompositeState && ((UCompositeState) o).isRegion())
			.map(o -> (UCompositeState) o)
			.collect(Collectors.toList());
	}

	@Override
	public void keepCenter(Rectangle2d bounds) {
		// Does nothing without kept center, or for a reference with zero width or height, so a
		// degenerate rectangle never moves the frame.
		if (!preserveGeometricCenterOnResize()) {
			return;
		}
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
			// Only the first n offsets are replaced, n being the length of the saved array;
			// offsets beyond it keep their values. shiftRegions is false, so no content moves; for
			// example, a saved Y of 250 with a new top of 200 becomes offset 50.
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
	 * Absolute divider Ys, or null when there are no dividers, which the restore methods treat as
	 * nothing to restore.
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

	/**
	 * Absolute divider Xs from the left edge, or null when there are no columns.
	 */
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

	/**
	 * Kept-center tightening for orthogonal states under AUTO_RESIZE. Candidate edges are mostly
	 * pulled inward from the current frame; the frame is then made symmetric around the pre-drag
	 * center, and the dividers are put back at their absolute positions.
	 */
	private void applyOrthogonalOuterFrameTightenWhilePreservingSeparators(
		double[] horizontalYsBeforeTighten, double[] verticalXsBeforeTighten, Rectangle2d boundsBeforeDrag) {
		if (!getAutoResize() || !getCompositeState().isOrthogonal()) {
			return;
		}

		double newX = getMinX();
		double newY = getMinY();
		double newMaxX = getMaxX();
		double newMaxY = getMaxY();

		// Top candidate: a header plus one band above the first divider, or higher to include the
		// first stripe's content. It is applied only if it moves the top down.
		if (horizontalYsBeforeTighten != null && horizontalYsBeforeTighten.length > 0) {
			UCompositeState r0 = getHorizontalRegion(0);
			double topInset = getHeaderHeight() + 27;
			if (r0 != null) {
				Rectangle2d sub0 = getTopRegionStripeContentBlockRect(r0.getSubvertexes());
				if (sub0.getHeight() > 0) {
					topInset = Math.max(topInset, horizontalYsBeforeTighten[0] - sub0.getY());
				}
			}
			double margin = 10;
			double topY = horizontalYsBeforeTighten[0] - topInset;
			if (topY > newY + 0.01) {
				newY = topY;
			}

			// Bottom candidate: one band below the last divider, or 10 below the bottom region's
			// content if that is lower. It is applied only if it moves the bottom up.
			UCompositeState rLast = getHorizontalRegion(getHorizontalRegionSize() - 1);
			if (rLast != null) {
				Rectangle2d subN = getRegionStripeContentBlockRect(rLast.getSubvertexes());
				if (subN.getHeight() <= 0) {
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

		// Without stacked dividers, the top sits a header plus 10 above the higher of the union
		// top and the topmost child, and the bottom 10 below the union; each only moves inward.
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

		// sideInset grows to how far the right column's content extends past the last divider, so
		// the right edge keeps that distance.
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
			// Without columns, the horizontal extent is taken straight from the body block, which
			// may move either edge inward or outward.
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

		// The pre-drag center anchors both axes. The sizes are raised to the centered containment
		// minimums and the label width.
		double centerXForWidth = boundsBeforeDrag.getCenterX();
		double centerYForHeight = boundsBeforeDrag.getCenterY();

		double minWToKeepInnerUnion = minOuterWidthToContainInnerUnionWhenCenterPreserved(boundsBeforeDrag);
		double minHToKeepInnerUnion = minOuterHeightToContainInnerUnionWhenCenterPreserved(boundsBeforeDrag);
		if (minWToKeepInnerUnion > 0) {
			w = Math.max(w, minWToKeepInnerUnion);
		}
		w = Math.max(w, getCompositeStateLabelMinWidth());
		if (minHToKeepInnerUnion > 0) {
			h = Math.max(h, minHToKeepInnerUnion);
		}

		boolean hasFixedVertical = verticalXsBeforeTighten != null && verticalXsBeforeTighten.length > 0;
		boolean hasFixedHorizontal = horizontalYsBeforeTighten != null && horizontalYsBeforeTighten.length > 0;

		// With fixed separators the frame is sized symmetrically around the center it had before the drag.
		if (hasFixedVertical) {
			// The width covers the candidate span and twice each side's distance from the center;
			// for example, center 200 and span 120..300 give a width of 200, from 100 to 300. It
			// is then slid so neither candidate edge is lost.
			double minWBetweenExternal = maxX - x;
			double spanWidth = Math.max(minWBetweenExternal, 2d * (maxX - centerXForWidth));
			spanWidth = Math.max(spanWidth, 2d * (centerXForWidth - x));
			if (minWToKeepInnerUnion > 0) {
				spanWidth = Math.max(spanWidth, minWToKeepInnerUnion);
			}
			spanWidth = Math.max(spanWidth, getCompositeStateLabelMinWidth());
			w = spanWidth;
			x = centerXForWidth - w / 2d;
			maxX = centerXForWidth + w / 2d;
			if (x > newX + 0.01) {
				x = newX;
				maxX = x + w;
			}
			if (maxX < newMaxX - 0.01) {
				maxX = newMaxX;
				x = maxX - w;
			}
		} else if (hasFixedHorizontal) {
			// With only stacked dividers, the width is simply centered on the old center.
			w = Math.max(w, getCompositeStateLabelMinWidth());
			x = centerXForWidth - w / 2d;
			maxX = centerXForWidth + w / 2d;
		}

		if (hasFixedHorizontal) {
			// The height is made symmetric around the old center in the same way as the width
			// above.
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
			h = Math.max(maxY - y, getMinHeight());
			if (minHToKeepInnerUnion > 0) {
				h = Math.max(h, minHToKeepInnerUnion);
			}
			y = centerYForHeight - h / 2d;
			maxY = centerYForHeight + h / 2d;
		} else {
			// Without dividers in either direction, the frame is centered only when the minimum
			// height exceeds the candidate span; otherwise the candidate top is kept.
			if (h > (maxY - y) + 0.01) {
				y = centerYForHeight - h / 2d;
				maxY = centerYForHeight + h / 2d;
			} else {
				y = newY;
				h = maxY - y;
			}
		}

		// Applied only on a change above 0.01. The dividers are restored both before and after
		// recentering, because keepCenter moves the top-left that offsets are measured from.
		if ((Math.abs(w - getWidth()) > 0.01) || Math.abs(h - getHeight()) > 0.01
				|| Math.abs(x - getMinX()) > 0.01 || Math.abs(y - getMinY()) > 0.01 ?
			true : false) {
			setLocation(new Pnt2d(x, y));
			setWidth(w);
			setHeight(h);

			restoreOrthogonalRegionSeparatorOffsetsAfterResize(horizontalYsBeforeTighten, verticalXsBeforeTighten);
			keepCenter(boundsBeforeDrag);
			restoreOrthogonalRegionSeparatorOffsetsAfterResize(horizontalYsBeforeTighten, verticalXsBeforeTighten);
		}
	}

	private void applyNonOrthogonalOuterFrameTightenWhenKeepCenter(Rectangle2d boundsBeforeDrag) {
		// Only single-region states under AUTO_RESIZE with toolbar keep center and with body
		// content.
		if (!getAutoResize() || !shouldApplyToolbarCenterPreservedSizing() || getCompositeState().isOrthogonal()) {
			return;
		}
		Rectangle2d body = getInternalBodyBlockRect();
		if (body.getWidth() <= 0 || body.getHeight() <= 0) {
			return;
		}
		// Symmetric half extents around the pre-drag center that cover the body, 10 beyond each
		// child horizontally and half the label size. They are applied only if one target is
		// smaller than now, and then both are set together.
		double cx = boundsBeforeDrag.getCenterX();
		double cy = boundsBeforeDrag.getCenterY();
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
		if (targetWidth < getWidth() - 0.01 || targetHeight < getHeight() - 0.01) {
			setWidth(targetWidth);
			setHeight(targetHeight);
			keepCenter(boundsBeforeDrag);
			enforceNonOrthogonalKeepCenterContainment(boundsBeforeDrag, body, resolveMinSubvertexPresentationLocY());
		}
	}

	// Grows the frame symmetrically around the kept center until the body and subvertexes fit again.
	private void enforceNonOrthogonalKeepCenterContainment(Rectangle2d bounds, Rectangle2d body, double subLimit) {
		if (!preserveGeometricCenterOnResize() || getCompositeState().isOrthogonal()) {
			return;
		}

		// Growth is doubled because keepCenter splits it between both sides; for example, a body
		// bottom 10 below the frame grows the height by 20.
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

		// The same doubling horizontally: each child must stay 10 inside the left and right edges,
		// and the body inside both.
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
	 * Topmost child location over all regions, ignoring connection points, or NaN when no child
	 * has a presentation.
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

	/**
	 * Leftmost child location, found with the same region order and NaN rule as the Y lookup
	 * above.
	 */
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

    /**
     * Rightmost child edge, meaning location x plus width, with the same region order; NaN when
     * none.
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
        return maxX == Double.NEGATIVE_INFINITY ? Double.NaN : maxX;
    }

    /**
     * Moves the content of every region in the active split, or of the state itself when it is not
     * split.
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
        // Without a reference, recentering uses the current bounds.
        ensureSubverticesRespectHeaderGap(null);
    }

    public void ensureSubverticesRespectHeaderGap(Rectangle2d oldBoundsRect) {
        // Children must start a header plus 10 below the top. For stacked regions, the first
        // region's top edge (the first divider minus 27) also counts as a child position when
        // higher, so the first band keeps header room even when empty.
        double headerBottomY = getMinY() + getHeaderHeight() + 10;
        double minSubY;
        if (getCompositeState().isOrthogonal() && getHorizontalRegionSize() > 1) {
            UCompositeState firstRegion = getHorizontalRegion(0);
            if (firstRegion == null) {
                return;
            }
            minSubY = minSubvertexPresentationLocY(firstRegion.getSubvertexes());
            double firstRegionTopY = getMinY() + getHorizontalRegionOffsets()[0] - 27;
            if (Double.isNaN(minSubY) || firstRegionTopY < minSubY) {
                minSubY = firstRegionTopY;
            }
        } else {
            minSubY = resolveMinSubvertexPresentationLocY();
        }
        // Own and child connection points only lower the relevant top when some child position
        // exists. A state with connection points but no other children never triggers the
        // adjustment.
        double minOwnCpY = resolveMinOwnConnectionPointPresentationLocY();
        double minChildCpY = resolveMinDirectChildConnectionPointPresentationLocY();
        double minTopRelevantY = minSubY;
        if (!Double.isNaN(minOwnCpY) && !Double.isNaN(minTopRelevantY) && minOwnCpY < minTopRelevantY) {
            minTopRelevantY = minOwnCpY;
        }
        if (!Double.isNaN(minChildCpY) && !Double.isNaN(minTopRelevantY) && minChildCpY < minTopRelevantY) {
            minTopRelevantY = minChildCpY;
        }
        if (!Double.isNaN(minTopRelevantY) && minTopRelevantY < headerBottomY - 0.01) {
            // Kept center: grow by twice the shortfall and recenter, so the top moves up by
            // exactly the shortfall; for example, a header bottom at 80 with a child at 70 grows
            // the height by 20.
            if (preserveGeometricCenterOnResize()) {
                double diff = headerBottomY - minTopRelevantY;
                Rectangle2d r = oldBoundsRect != null ? oldBoundsRect : getBoundsRect();
                setHeight(getHeight() + 2 * diff);
                keepCenter(r);
                return;
            }
            // ツールバーによる中心維持リサイズ中は、上端を広げずにサブバーテックスを下へ押し下げる。
            boolean allowVerticalPush = shouldExpandTopBorderForHeaderGap()
                    || !shouldApplyToolbarCenterPreservedSizing();
            // States with only columns, or without toolbar keep center, raise the top edge;
            // otherwise the children are pushed down and the frame grows by the same amount.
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
        ensureSubverticesRespectLeftGap(null);
    }

    public void ensureSubverticesRespectLeftGap(Rectangle2d oldBoundsRect) {
        // Ten units right of the left border.
        double leftBoundX = getMinX() + 10;
        double minSubX;
        // For columns, the first column's left edge (its divider minus 50) counts as a child
        // position when further left.
        if (getCompositeState().isOrthogonal() && getVerticalRegionSize() > 1) {
            UCompositeState firstRegion = getVerticalRegion(0);
            if (firstRegion == null) {
                return;
            }
            minSubX = minSubvertexPresentationLocX(firstRegion.getSubvertexes());
            double firstRegionLeftX = getMinX() + getVerticalRegionOffsets()[0] - 50;
            if (Double.isNaN(minSubX) || firstRegionLeftX < minSubX) {
                minSubX = firstRegionLeftX;
            }
        } else {
            minSubX = resolveMinSubvertexPresentationLocX();
        }

        // Only kept center reacts: the width grows by twice the shortfall around the reference
        // center. Without kept center nothing changes here.
        if (!Double.isNaN(minSubX) && minSubX < leftBoundX - 0.01) {
            if (preserveGeometricCenterOnResize()) {
                double diff = leftBoundX - minSubX;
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
        // True when there are column dividers but no stacked dividers.
        return hasVerticalRegion() && !hasHorizontalRegion();
    }

    private void expandTopBorderForHeaderGap(double minTopRelevantY, double headerBottomY) {
        // The top rises by the shortfall and the height grows by it, so the bottom stays put.
        // Stacked offsets grow by the same amount, so dividers keep their absolute Y and content
        // does not move.
        double shift = headerBottomY - minTopRelevantY;
        setLocation(new Pnt2d(getMinX(), getMinY() - shift));
        setHeight(getHeight() + shift);
        if (horizontalRegionOffsets.length > 0) {
            double[] offsets = horizontalRegionOffsets.clone();
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] += shift;
            }
            setHorizontalRegionOffsets(offsets, false);
        }
    }

    private void pushSubverticesBelowHeader(double minTopRelevantY, double headerBottomY) {
        // Content moves down by the shortfall and the frame grows by it, so the top stays put.
        double shift = headerBottomY - minTopRelevantY;
        moveAllRegionSubvertexes(new Vec2d(0, shift));
        setHeight(getHeight() + shift);
    }

    /**
     * 自動リサイズでも直交でもない複合状態の外枠を内部ボディブロックへ追従させる。
     * isCreate が true の場合は指定された矩形に合わせる。
     */
    private void tightenFreeResizeOuterFrameToInternalBodyBlock(Rectangle2d oldBoundsRect, boolean isCreate) {
        // Only free resize for single-region states.
        if (getAutoResize() || getCompositeState().isOrthogonal()) {
            return;
        }
        // isCreate is resize's inner-shrink preservation decision; when true, the frame returns
        // exactly to the bounds from the start of the pass.
        if (isCreate) {
            setLocation(new Pnt2d(oldBoundsRect.getX(), oldBoundsRect.getY()));
            setWidth(oldBoundsRect.getWidth());
            setHeight(oldBoundsRect.getHeight());
            return;
        }
        Rectangle2d bodyRect = getInternalBodyBlockRect();
        if (bodyRect.getWidth() <= 0 || bodyRect.getHeight() <= 0) {
            return;
        }
        // Kept center: the height is symmetric around the old center; for example, center 200 with
        // body 130..250 gives height 140 starting at 130.
        if (preserveGeometricCenterOnResize()) {
            double cy = oldBoundsRect.getCenterY();
            double halfExtent = Math.max(cy - bodyRect.getMinY(), bodyRect.getMaxY() - cy);
            double targetH = Math.max(getMinHeight(), halfExtent * 2);
            setLocation(new Pnt2d(getMinX(), cy - targetH / 2));
            setHeight(targetH);
            return;
        }
        // Otherwise the top and height follow the body block, while the width and left edge stay.
        setLocation(new Pnt2d(getMinX(), bodyRect.getMinY()));
        setHeight(Math.max(getMinHeight(), bodyRect.getHeight()));
    }
    
    /**
     * Smallest Y of the first presentation of each non-connection-point vertex; vertices without
     * presentations are ignored.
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
                // Only connection points whose first server is the child's first presentation
                // count, compared by identity.
                if (!(cpObj instanceof IRectPresentation) || !(cpObj instanceof IJomtPresentation)) {
                    continue;
                }
                IJomtPresentation jp = (IJomtPresentation) cpObj;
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
     * The right edge is location x plus the width of each vertex's first presentation.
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
        // Single-region states have no dividers to adjust.
        if (!getCompositeState().isOrthogonal()) {
            return;
        }
        // grow, meaning kept center, decides how overlap is resolved. With it, the content of the
        // regions above always moves with their dividers and the overlapping region's content is
        // never pushed.
        boolean grow = preserveGeometricCenterOnResize();
        // The regions that gained children or changed most since the last snapshot, or -1; they
        // protect the region just above from being moved.
        int changedHRegion = findChangedHorizontalRegionIndex(lastHorizontalRegionContentRects);
        int changedVRegion = findChangedVerticalRegionIndex(lastVerticalRegionContentRects);

        // 水平方向の直交領域のオフセットを調整する
        double[] offsets = getHorizontalRegionOffsets();
        if (offsets.length > 0) {
            double[] buf = new double[offsets.length];
            System.arraycopy(offsets, 0, buf, 0, offsets.length);
            // 下に伸びる
            for (int i = 0; i < offsets.length; i++) {
                // Downward pass: when a region's content bottom lies below its divider, that
                // divider and all later ones move down by the overflow, with shiftRegions true so
                // lower content moves too. For example, divider 100 with content bottom 112 moves
                // them all by 12.
                UCompositeState region = getHorizontalRegion(i);
                Rectangle2d contentRect = i == 0
                        ? getTopRegionStripeContentBlockRect(region.getSubvertexes())
                        : getRegionStripeContentBlockRect(region.getSubvertexes());
                if (contentRect.getHeight() <= 0) {
                    continue;
                }
                double dy = contentRect.getMaxY() - (getMinY() + getHorizontalRegionOffsets()[i]);
                if (dy > 0) {
                    for (int j = i; j < offsets.length; j++) {
                        buf[j] += dy;
                    }
                    setHorizontalRegionOffsets(buf, true);
                    // buf is refreshed from the stored offsets after each setter call, so it
                    // always mirrors them.
                    System.arraycopy(getHorizontalRegionOffsets(), 0, buf, 0, buf.length);
                }
            }
            System.arraycopy(getHorizontalRegionOffsets(), 0, buf, 0, buf.length);
            // Upward pass: for each region after the first whose content starts above its top
            // divider, that divider and all earlier ones move up by the overlap.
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
                if (dyBoundary > 0) {
                    for (int j = 0; j < i; j++) {
                        buf[j] -= dyBoundary;
                    }
                    setHorizontalRegionOffsets(buf, false);
                    // The earlier regions' content moves up with them. The only exception is the
                    // region directly above, when it is the changed one, i > 1 and the center is
                    // not kept.
                    for (int j = 0; j < i; j++) {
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
        // The same two passes for columns: right overflow pushes later dividers right, and left
        // overlap moves earlier dividers and their content left.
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

        // The first divider goes under the existing content, or a header plus one band below the
        // top when there is none. Later appends put the new divider at the current height, on the
        // bottom edge, and leave resize to balance the empty trailing region.
        double[] offsets = getHorizontalRegionOffsets();
        int oldHorizontalRegionOffsetsLength = offsets.length;
        // 既存のオフセット + 新規分１つ
        double[] newOffsets = new double[oldHorizontalRegionOffsetsLength + 1];
        if (oldHorizontalRegionOffsetsLength == 0) {
            // 新しく領域を追加する
            Rectangle2d bodyRect = getInternalBodyBlockRect(getCompositeState().getSubvertexes(false));
            if (bodyRect.getWidth() == 0 || bodyRect.getHeight() == 0) {
                // まだサブバーテックスがない場合、暫定的にオフセットを与える
                newOffsets[0] = getHeaderHeight() + DEFAULT_REGION_HEIGHT;
            } else {
                // サブバーテックスがある場合、その下端に境界を置く
                newOffsets[0] = bodyRect.getMaxY() - getMinY();
            }
        } else {
            System.arraycopy(offsets, 0, newOffsets, 0, oldHorizontalRegionOffsetsLength);
            newOffsets[oldHorizontalRegionOffsetsLength] = getHeight();
        }
        // The array length changes, so the setter shifts no content.
        setHorizontalRegionOffsets(newOffsets);
        appendRegionResizePending = true;
    }

	@Override
	public void addVerticalRegion(){
		
	    // Same for columns: the first divider sits at the content's right edge or 50 from the
	    // left, and later ones at the current width.
	    double[] offsets = this.getVerticalRegionOffsets();
	    int n = offsets.length;
	    double[] newOffsets = new double[n + 1];
	    if (n == 0) {
	        Rectangle2d bodyRect = this.getInternalBodyBlockRect(
	                this.getCompositeState().getSubvertexes(false));
	        if (bodyRect.getWidth() != 0 && bodyRect.getHeight() != 0) {
	            newOffsets[0] = bodyRect.getMaxX() - this.getMinX();
	        } else {
	            newOffsets[0] = 50;
	        }
	    } else {
	        System.arraycopy(offsets, 0, newOffsets, 0, n);
	        newOffsets[n] = this.getWidth();
	    }
	    this.setVerticalRegionOffsets(newOffsets);
	    this.appendRegionResizePending = true;

	}

	@Override
	public void addRegion(int index){
		
		// Index -1 means there is no target, and a state without dividers has no split to insert
		// into.
		if(index == -1){
			return;
		}
		// The old offsets are cloned before updating, so the shifts of the regions after the
		// insertion can be measured against them.
		double[] offsets = this.getRegionOffsets().clone();
		
		if(offsets.length == 0){
			return;
		}

		this.updateRegionOffsets(this.createAddedRegionOffsets(index, offsets));
		this.appendRegionResizePending = true;

		// Only the region content is moved here; the divider array was already replaced above.
		if(this.hasHorizontalRegion()){
			this.addHorizontalRegion(index, offsets);
		}else if (this.hasVerticalRegion()){
			this.addVerticalRegion(index, offsets);
		}
	}

	private void addHorizontalRegion(int index, double[] offsets) {

		// Regions after index+1 shift by the distance their top divider moved. For example, old
		// {50,100} with index 0 become {50,77,127}, so regions 2 and 3 move by 77-50 and 127-100,
		// 27 each.
		for (int i = 0; i < this.getHorizontalRegionSize(); i++) {

			if (i <= index + 1) {
				continue;
			}
			double dy = this.horizontalRegionOffsets[i - 1]
					- offsets[i - 2];
			UCompositeState region =
				this.getHorizontalRegion(i);
			if (region != null) {
				this.moveSubvertexes(new Vec2d(0, dy), region);
			}
		}
	}

	private void addVerticalRegion(int index, double[] offsets) {

		for (int i = 0; i < this.getVerticalRegionSize(); i++) {

			if (i <= index + 1) {
				continue;
			}
			double dx = this.verticalRegionOffsets[i - 1] -
					offsets[i - 2];
			UCompositeState region = this.getVerticalRegion(i);
			this.moveSubvertexes(new Vec2d(dx, 0), region);

		}
	}

	/**
	 * Offsets up to index are kept and each later one is the previous old offset plus one band.
	 * The inserted region is therefore 27 high and the regions after it keep their heights,
	 * shifted down by 27.
	 */
	private double[] createAddedRegionOffsets(int index, double[] offsets) {

		double[] newOffsets = new double[offsets.length + 1];
		for (int i = 0; i < newOffsets.length; ++i) {
			if (i <= index) {
				if (i == offsets.length) {
					newOffsets[i] = offsets[i - 1] + DEFAULT_REGION_HEIGHT;
				} else {
					newOffsets[i] = offsets[i];
				}
			} else {
				newOffsets[i] = offsets[i - 1] + DEFAULT_REGION_HEIGHT;
			}
		}
		return newOffsets;
	}

	@Override
	public void moveRegion(int fromIndex, int toIndex){

		// moved[i] holds the old index of the region now at position i, built by swapping two
		// entries of an identity list; for example, three regions with 0 and 2 swapped give
		// {2,1,0}.
		UCompositeState element = this.getCompositeState();
		if(element == null){
			return;
		}
		List<Integer> moved = new ArrayList<Integer>();
		for(int i = 0; i < element.getRegions().size(); ++i){
			moved.add(Integer.valueOf(i));
		}
		Collections.swap(moved, fromIndex, toIndex);

		double[] offsets = this.getRegionOffsets().clone();
		if(offsets.length == 0){
			return;
		}

		this.updateRegionOffsets(this.createMovedRegionOffsets(fromIndex, toIndex, moved, offsets));

		this.moveSubvertexesInRegion(moved, offsets);
	}

	private double[] createMovedRegionOffsets(
			int fromIndex,
			int toIndex, List<Integer> moved, double[] offsets) {

		// Only the dividers between the two swapped positions are rebuilt in order, each from the
		// old height of the region moved there. For example, header 20 and offsets {50,100},
		// swapping 0 and 1, give a new first divider at 20 + 50 = 70.
		double[] newOffsets = offsets.clone();
		int min = Math.min(fromIndex, toIndex);
		int max = Math.max(fromIndex, toIndex) - 1;
		for(int i = 0; i < newOffsets.length; ++i){
			if(i>=min && i<=max){
				this.setMovedRegionOffset(offsets, newOffsets, moved.get(i), i);
			}
		}
		return newOffsets;
	}

	private void moveSubvertexesInRegion(List<Integer> moved, double[] offsets) {

		UCompositeState element = this.getCompositeState();
		if(element == null){
			return;
		}
		// These are the updated offsets. The region at each position moves by its new top minus
		// the old top of the region now placed there.
		double[] newOffsets = this.getRegionOffsets();
		for(int i = 0; i < element.getRegions().size(); ++i){
			int index = moved.get(i).intValue();
			double firstOffset = (i == 0) ? this.getAdditionalSpan() : newOffsets[i - 1];
			double secondOffset =
				(index == 0) ? this.getAdditionalSpan() : offsets[index - 1];
			double dSpan = firstOffset - secondOffset;
			if(dSpan == 0){
				continue;
			}

			Vec2d delta;
			if(this.hasHorizontalRegion()){
				delta = new Vec2d(0, dSpan);
			}else{
				if(this.hasVerticalRegion()){
					delta = new Vec2d(dSpan, 0);
				}else{
					continue;
				}
			}
			this.moveSubvertexes(delta, element.getRegion(i));
		}
	}

	@Override
	public boolean hasHorizontalRegion(){
		// The size is offsets length plus one, so this is true exactly when stacked dividers
		// exist.
		return this.getHorizontalRegionSize() != 1;
	}

	@Override
	public boolean hasVerticalRegion(){
		return this.getVerticalRegionSize() != 1;
	}

	/**
	 * The first stacked region starts below the header; the first column starts at the left edge.
	 */
	private double getAdditionalSpan() {
		return this.hasHorizontalRegion() ? this.getHeaderHeight() : 0;
	}

	private void setMovedRegionOffset(
			double[] offsets, double[] newOffsets, int oldIndex, int newIndex) {

		if ( this.hasHorizontalRegion() ) {
			this.setMovedHorizontalRegionOffset(offsets, newOffsets, oldIndex, newIndex);
		} else {
			this.setMovedVerticalRegionOffset(offsets, newOffsets, oldIndex, newIndex);
		}
	}

	private void setMovedHorizontalRegionOffset(
			double[] offsets,
			double[] newOffsets, int oldIndex, int newIndex) {

		double dy;
		// The old height of a region: the first is measured from the header and the last to the
		// bottom of the frame.
		if ( oldIndex == 0 ) {
			dy = offsets[0] - this.getHeaderHeight();
		} else if ( oldIndex > offsets.length - 1 ) {
			dy = this.getBoundsRect().getHeight() -	offsets[oldIndex - 1];
		} else {
			dy = offsets[oldIndex] - offsets[oldIndex - 1];
		}
		newOffsets[newIndex] =
			((newIndex == 0) ? this.getHeaderHeight() : newOffsets[newIndex - 1]) + dy;

	}

	private void setMovedVerticalRegionOffset(
		double[] offsets, double[] newOffsets, int oldIndex, int newIndex) {

		double dx;
		// Column width: the first is measured from the left edge and the last to the right edge.
		if ( oldIndex == 0 ) {
			dx = offsets[0];
		} else if ( oldIndex > offsets.length - 1 ) {
			dx = this.getBoundsRect().getWidth() - offsets[oldIndex - 1];
		} else {
			dx = offsets[oldIndex] - offsets[oldIndex - 1];
		}
		newOffsets[newIndex] = ((newIndex == 0) ? 0 : newOffsets[newIndex - 1]) + dx;

	}

	@Override
	public double getHeaderHeight(){
		// Header band: 5 above, then the stereotypes, the name and 3 below. Actions are not
		// included, unlike in getDefaultHeight.
		return NAME_TOP_OFFSET + this.getStereotypesHeight() + this.getWrappedLabelHeight(this.getName()) + NAME_BOTTOM_OFFSET;
	}

	/**
	 * Under AUTO_RESIZE the name's text height is measured; in free resize the multi-line height
	 * is used. An empty or null name adds nothing.
	 */
	private double getWrappedLabelHeight(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		if (this.getAutoResize()) {
			return FontUtils.measureTextHeight(this.getFont(), text);
		}
		return this.getMultiLineHeight(text);
	}

	/**
	 * Under AUTO_RESIZE the whole text width is measured; in free resize the longest line is used.
	 */
	private double getLabelWidthForSizing(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		if (this.getAutoResize()) {
			return FontUtils.measureWidth(this.getFont(), text);
		}
		return FontUtils.measureMaxLineWidth(this.getFont(), text);
	}

	/**
	 * Free resize only: the height is at least the label block, and the width at least the width
	 * of the text "mm" in the current font.
	 */
	private void ensureFreeResizeLabelBounds() {

		if (this.getAutoResize()) {
			return;
		}
		double labelHeight = this.getMultiHeight();
		if (labelHeight > this.getHeight()) {
			this.setHeight(labelHeight);
		}

		double labelWidth = FontUtils.measureWidth(this.getFont(), "mm");
		if (this.getWidth() < labelWidth) {
			this.setWidth(labelWidth);
		}
	}

	@Override
	public Pnt2d getDefaultLocation() {

		// The top-left of getResizeRect, as a new point each call, so callers can change it
		// freely.
		Pnt2d defLocation = new Pnt2d();
		defLocation.set(this.getResizeRect().getX(), this.getResizeRect().getY());

		return defLocation;
	}

	@Override
	public double getMinWidth() {
		// The fixed 40x30 minimum is used by most clamps in this class.
		return 40.0;
	}

	@Override
	public double getMinHeight() {
		return 30.0;
	}

	@Override
	public double getMinResizeLeftWidth() {

		// With columns, the left edge may not move past the first column's content, or 50 left of
		// that column's right divider. Otherwise the body block's left applies, with at least 40.
		if (this.getVerticalRegionSize() > 1) {
			Rectangle2d contentRect =
				this.getRegionStripeContentBlockRect(
						this.getVerticalRegion(0).getSubvertexes());
			if (contentRect.getWidth() > 0) {
				return this.getMaxX() - contentRect.getX();
			}
			return this.getMaxX() - (this.getRegionBoundsRect(0).getMaxX() - 50);
		} else {
			Rectangle2d rect = this.getInternalBodyBlockRect();
			if (rect.getWidth() > 0) {
				double minResizeLeftWidth = this.getMaxX() - rect.getX();
				return Math.max(this.getMinWidth(), minResizeLeftWidth);
			}
		}
		return this.getMinWidth();
	}

	@Override
	public double getMinResizeUpHeight() {

		// With stacked regions, the top may not move past the first region's content or 50 above
		// its bottom.
		if ( this.getHorizontalRegionSize() > 1) {
			Rectangle2d contentRect =
				this.getTopRegionStripeContentBlockRect(
						this.getHorizontalRegion(0).getSubvertexes());
			if (contentRect.getHeight() > 0) {
				return this.getMaxY() - contentRect.getY();
			}
			return this.getMaxY() - (this.getRegionBoundsRect(0).getMaxY() -50);
		} else if (hasVerticalRegion()) {
			double minSubvertexLocY = this.resolveMinSubvertexPresentationLocY();
			for (int i = 0; i < this.getVerticalRegionSize(); i++) {
				UCompositeState region = this.getVerticalRegion(i);
				if (region != null) {
					List<?> presentations = region.getPresentations();
					if (presentations != null && !presentations.isEmpty()) {
						double locY = ((IStateVertexPresentation) presentations.get(0))
								.getLocation().y;
						if (Double.isNaN(minSubvertexLocY)) {
							minSubvertexLocY = locY;
						} else {
							minSubvertexLocY = Math.min(minSubvertexLocY, locY);
						}
					}
				}
			}
			if (!Double.isNaN(minSubvertexLocY)) {
				double minResizeUpHeight = this.getMaxY() - minSubvertexLocY + this.getHeaderHeight() + 10;
				return Math.max(this.getMinHeight(), minResizeUpHeight);
			}
		} else {
			Rectangle2d rect = this.getInternalBodyBlockRect();
			if (rect.getHeight() > 0) {
				double minResizeUpHeight = this.getMaxY() - rect.getY();
				return Math.max(this.getMinHeight(), minResizeUpHeight);
			}
		}
		
		// Without any constraint, the default height applies.
		return this.getDefaultHeight();
	}

	@Override
	public double getMinResizeRightWidth() {

		// With columns, the right edge must reach the last column's content, or else the
		// divider-layout minimum width.
		if (this.getVerticalRegionSize() > 1) {
			Rectangle2d contentRect =
				this.getRegionStripeContentBlockRect(
						this.getVerticalRegion(this.getVerticalRegionSize() - 1).getSubvertexes());
			if (contentRect.getWidth() > 0) {
				double minResizeRightWidth =
						contentRect.getMaxX() - this.getMinX();
				return Math.max(this.getMinWidth(), minResizeRightWidth);
			}
			return Math.max(this.getMinWidth(), this.minOuterWidthForVerticalRegionLayout(this.getMinX()));
		} else if (!this.getCompositeState().getSubvertexes(false).isEmpty()) {
				Rectangle2d rect = this.getInternalBodyBlockRect();
				if (rect.getWidth() > 0) {
					double minResizeRightWidth = (rect.getX() + rect.getWidth()) - this.getLocation().x;
					return Math.max(this.getMinWidth(), minResizeRightWidth);
				}
		}
		return this.getMinWidth();
	}

	@Override
	public double getMinResizeDownHeight() {

		// With stacked regions, the bottom must reach the last region's content; otherwise the
		// body block's bottom applies.
		if ( this.getHorizontalRegionSize() > 1) {
			Rectangle2d contentRect =
				this.getRegionStripeContentBlockRect(
						this.getHorizontalRegion(this.getHorizontalRegionSize() - 1).getSubvertexes());
			if ( contentRect.getHeight() > 0 ) {
				double minResizeRightHeight =
					contentRect.getMaxY() - this.getMinY();
				return Math.max(this.getMinHeight(), minResizeRightHeight);
			}
		} else {
			Rectangle2d rect = this.getInternalBodyBlockRect();
			if ( rect.getHeight() > 0 ) {
				double minResizeRightHeight =
					rect.getMaxY() - this.getMinY();
				return Math.max(this.getMinHeight(),
					minResizeRightHeight);
			}
		}
		return this.getDefaultHeight();
	}

	@Override
	public double getDefaultWidth() {

		// The widest of name, stereotypes and, when actions are shown, the longest action line,
		// plus 10 on each side. It is then at least the body width and 50 past the last column
		// divider; for example, a name 80 wide gives 100.
		double labelMinWidth = this.getLabelWidthForSizing(this.getName());

		double stereotypeMinWidth = this.getStereotypesWidth();
		labelMinWidth = Math.max(labelMinWidth, stereotypeMinWidth);

		if (this.allActionVisibility) {
			double actionMinWidth = this.getActionMaxWidth();
			labelMinWidth = Math.max(actionMinWidth, labelMinWidth);
		}
		labelMinWidth = 10.0 + labelMinWidth + 10.0;
		double contentMinWidth = this.getInternalBodyBlockRect().getWidth();
		double defaultWidth =  Math.max(labelMinWidth, contentMinWidth);

		int regionSize = this.getVerticalRegionSize();
		if ( regionSize > 1 ) {
			double offset = (this.getRegionBoundsRect(regionSize - 2).getMaxX() + 50)
				- this.getMinX();
			defaultWidth = Math.max(defaultWidth, offset);
		}

		return Math.max(defaultWidth, this.getMinWidth());
	}

	@Override
	public double getDefaultHeight() {

		// The label block plus the actions plus the stereotypes, at least the body height and one
		// band past the last stacked divider.
		double labelMinHeight = NAME_TOP_OFFSET + this.getWrappedLabelHeight(this.getName()) + NAME_BOTTOM_OFFSET;
		double actionMinHeight = 0;
		if ( this.allActionVisibility ) {
			actionMinHeight = this.getActionBlockHeight();
		}
		labelMinHeight = labelMinHeight
				+ actionMinHeight
				+ this.getStereotypesHeight();

		double contentMinHeight = this.getInternalBodyBlockRect().getHeight();
		double defaultHeight = Math.max(labelMinHeight, contentMinHeight);

		int regionSize = this.getHorizontalRegionSize();
		if ( regionSize > 1 ) {
			Rectangle2d lastRegionRect =
				this.getRegionBoundsRect(regionSize - 2);
			defaultHeight = Math.max(defaultHeight,
				lastRegionRect.getMaxY() +
				DEFAULT_REGION_HEIGHT - this.getMinY());
		}

		return Math.max(defaultHeight, this.getMinHeight());
	}

	/**
	 * Same label rule as getDefaultWidth but without content or columns, so it is the width needed
	 * for the text alone.
	 */
	private double getCompositeStateLabelMinWidth() {
		double labelMinWidth = this.getLabelWidthForSizing(this.getName());
		labelMinWidth = Math.max(labelMinWidth, this.getStereotypesWidth());
		if ( this.allActionVisibility ) {
			final double actionMinWidth = this.getActionMaxWidth();
			labelMinWidth = Math.max(actionMinWidth, labelMinWidth);
		}
        labelMinWidth = 10.0
                + labelMinWidth + 10.0;
        return Math.max(labelMinWidth, this.getMinWidth());
	}

	/**
	 * Same label rule as getDefaultHeight but without content or regions.
	 */
	private double getCompositeStateLabelMinHeight() {
		double labelMinHeight = NAME_TOP_OFFSET + this.getWrappedLabelHeight(this.getName()) + NAME_BOTTOM_OFFSET;
		double actionMinHeight = 0;
		if ( this.allActionVisibility ) {
			actionMinHeight = this.getActionBlockHeight();
		}
		labelMinHeight = labelMinHeight +
			actionMinHeight + this.getStereotypesHeight();
		return Math.max(labelMinHeight, this.getMinHeight());
	}

	protected double getActionBlockHeight(){

		double height = 0;
		if ( this.allActionVisibility ) {
			height += ACTION_TOP_OFFSET;
			List infoGroup = this.getAllActionInfos();
			for (int i = 0; i < infoGroup.size(); i++) {
				String statement = getDummyDrawingActionStr((String[])infoGroup.get(i));
				height += this.getWrappedLabelHeight(statement);
				if ( i != infoGroup.size() - 1 ) {
					height += LINE_OFFSET;
				}
			}
			height += ACTION_BOTTOM_OFFSET;
		}
		return height;
	}

	@Override
	public Rectangle2d getInternalBodyBlockRect() {

		// The direct subvertexes are measured with the header band above, then merged with each
		// region's stripe; region 0 of a stacked split includes the header.
		UCompositeState compositeState =
            this.getCompositeState();
        
		Rectangle2d rect = this.getInternalBodyBlockRect(
				compositeState.getSubvertexes(false));

        if ( this.getHorizontalRegionSize() > 1) {
            for (int i = 0; i < this.getHorizontalRegionSize(); i++) {
                Rectangle2d regionRect = i == 0
                    ? this.getTopRegionStripeContentBlockRect(
                            this.getHorizontalRegion(i).getSubvertexes())
                    : this.getRegionStripeContentBlockRect(
                            this.getHorizontalRegion(i).getSubvertexes());
                unifyRect(rect, regionRect);
            }
        } else if (this.getVerticalRegionSize() > 1) {
            for (int i = 0; i < this.getVerticalRegionSize(); i++) {
                Rectangle2d regionRect = this.getRegionStripeContentBlockRect(
                        this.getVerticalRegion(i).getSubvertexes());
                unifyRect(rect, regionRect);
            }
        }
        return rect;
	}

    private void unifyRect(Rectangle2d target, Rectangle2d source) {

        // An empty target is replaced by the source even if the source is also empty; otherwise an
        // empty source leaves the target unchanged.
        if (target.getWidth() ==0 || target.getHeight() == 0) {
            target.setRect(source.getX(), source.getY(), source.getWidth(), source.getHeight());
        } else if (source.getWidth() > 0 && source.getHeight() > 0) {
            double minX = Math.min(target.getX(), source.getX());
            double minY = Math.min(target.getY(), source.getY());
            double maxX = Math.max(
                    target.getX() + target.getWidth(),
                    source.getX() + source.getWidth());
            double maxY = Math.max(
                    target.getY() + target.getHeight(),
                    source.getY() + source.getHeight());
            target.setRect(minX, minY, maxX - minX, maxY - minY);
        }
    }

	protected List getSubVertexListForInternalBodyBlock(List subvertexes) {

		// Connection-point pseudostates are excluded from body measurement; a new list is
		// returned, so callers may change it.
		List candidates = new ArrayList();
		for (Object object : subvertexes) {
			if (object instanceof UPseudostate
					&& ((UPseudostate)object).isConnectionPoint()) {
				continue;
			}
			candidates.add(object);
		}
		return candidates;
	}

	private Rectangle2d getInternalBodyBlockRect(List subvertexes){
		// The full body block: 10 margin on each side plus the header band above.
		return this.getInternalBodyBlockRect(subvertexes, false, false);
	}

	private Rectangle2d getRegionStripeContentBlockRect(List subvertexes) {
		// A region stripe: 10 margin on each side, no header.
		return this.getInternalBodyBlockRect(subvertexes, true, false);
	}

	private Rectangle2d getTopRegionStripeContentBlockRect(List subvertexes) {
		// The first stacked region's stripe: 10 margin on each side plus the header above.
		return this.getInternalBodyBlockRect(subvertexes, true, true);
	}

	// Bounding box of the subvertex presentations (with attached entry/exit points) plus a margin;
	// the header height is added above unless only a non-top region stripe is measured.
	private Rectangle2d getInternalBodyBlockRect(
			List subvertexes, boolean boundsOnly, boolean firstRegionTopStripe){

		Rectangle2d result = new Rectangle2d();
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		List<?> elements = this.getSubVertexListForInternalBodyBlock(subvertexes);
		if ( !elements.isEmpty()) {
			Object[] elementArray = elements.toArray();
			for (int i = 0; i < elementArray.length; ++i) {
				List<?> subPresentations = ((UStateVertex)elementArray[i]).getPresentations();
				// A single vertex without presentations aborts the whole measurement and returns
				// an empty rectangle.
				if (subPresentations == null || subPresentations.size() == 0) {
					return result;
				}
				IStateVertexPresentation presentation =
					(IStateVertexPresentation)subPresentations.get(0);
				Pnt2d location = presentation.getLocation();
				if ( location.x < minX ) {
					minX = location.x;
				}
				if ( location.x + presentation.getWidth() > maxX ) {
					maxX = location.x + presentation.getWidth();
				}
				if ( location.y < minY ) {
					minY = location.y;
				}
				if ( location.y + presentation.getHeight() > maxY ) {
					maxY = location.y + presentation.getHeight();
				}
                // Entry and exit points attached to a child extend the box on the side of the
                // child's rectangle they sit on.
                Rectangle2d orgRect = presentation.getRect();
				for (Object client : presentation.getClients()) {
                    if ( (client instanceof IEntryPointPresentation)
                        || (client instanceof IExitPointPresentation)
                        ) {
                        if (client instanceof IRectPresentation) {
                            if (((IRectPresentation) client).isOnLeftLine(orgRect)) {
                                minX =Math.min(minX, ((IRectPresentation) client).getMinX());
                            } else if (((IRectPresentation) client).isOnRightLine(orgRect)) {
                                maxX = Math.max(maxX, ((IRectPresentation) client).getMaxX());
                            } else if (((IRectPresentation) client).isOnTopLine(orgRect)) {
                                minY = Math.min(minY, ((IRectPresentation) client).getMinY());
                            } else if (((IRectPresentation) client).isOnBottomLine(orgRect)) {
                                maxY = Math.max(maxY, ((IRectPresentation) client).getMaxY());
                            }
                        }
					}
				}
			}
			// A 10 margin is added on every side; for example, children spanning x 100..200 give
			// 90..210.
			minX = minX - 10.0;
			if (boundsOnly) {
				minY = minY - 10.0;
				if (firstRegionTopStripe) {
					minY -= this.getHeaderHeight();
				}
			} else {
				minY = minY - (this.getHeaderHeight() + 10.0);
			}
			result.setRect(minX, minY,
				(maxX + 10.0)
				- (minX), (maxY + 10.0)
				- (minY));
		}
		return result;
	}

    @Override
    public Rectangle2d getResizeRect() {
        // Proposes the frame for the next pass from the label minimum or default size, the content
        // and, in AUTO_RESIZE, the children and dividers.
        Rectangle2d bounds = getInternalBodyBlockRect();

        Pnt2d loc = getLocation();
        double w = getAutoResize() ? getDefaultWidth() : getWidth();
        double h;

        // Orthogonal keep-center-false tightening with dividers starts from the label height
        // alone; the divider logic below supplies the rest.
        if (applyOrthogonalKeepCenterFalseTighten()
                && (getHorizontalRegionSize() > 1 || getVerticalRegionSize() > 1)) {
            h = getCompositeStateLabelMinHeight();
        } else if (getAutoResize()) {
            h = getDefaultHeight();
        } else {
            h = Math.max(getMultiHeight(), getHeight());
        }

        int verticalRegionSize = getVerticalRegionSize();
        if (verticalRegionSize > 1) {
            // Leave room to the right of the last vertical region divider
            Rectangle2d region = getRegionBoundsRect(verticalRegionSize - 2);
            w = Math.max(w, region.getMaxX() + 50 - getMinX());
        }

        // Without content, the frame keeps its location and takes the base size.
        if (bounds.getWidth() == 0) {
            bounds.setRect(loc.x, loc.y, w, h);
        } else {
            // Free resize: the union of frame and content; single-region content also keeps 10
            // clear of the top.
            if (!getAutoResize()) {
                double loc_x = Math.min(loc.x, bounds.getX());
                double loc_y = !getCompositeState().isOrthogonal() ?
                        Math.min(loc.y, bounds.getY() - 10) : Math.min(loc.y, bounds.getY());

                double width = Math.max(
                        (loc.x + getWidth()), (bounds.getX() + bounds.getWidth()));
                double height = Math.max(
                        (loc.y + getHeight()), (bounds.getY() + bounds.getHeight()));

                width -= loc_x;
                height -= loc_y;
                width = Math.max(width, w);
                height = Math.max(height, h);

                bounds.setRect(loc_x, loc_y, width, height);

            } else {
                // AUTO_RESIZE: the horizontal extent also covers every child plus 10.
                double bxb = bounds.getX();
                double bdb = resolveMinSubvertexPresentationLocX();
                if (!Double.isNaN(bdb)) {
                    bxb = Math.min(bxb, bdb - 10);
                }

                double bxe = bounds.getMaxX();
                double bys = resolveMaxSubvertexPresentationMaxX();
                if (!Double.isNaN(bys)) {
                    bxe = Math.max(bxe, bys + 10);
                }

                double byb = bounds.getY();
                double bye = bounds.getMaxY();

                // Toolbar keep center: the largest overflow on each axis is applied to both sides,
                // centered on the current frame.
                if (shouldKeepCenter()) {
                    double baseBxb = bxb;
                    double baseBxe = bxe;
                    double baseByb = byb;
                    double baseBye = bye;
                    if (getCompositeState().isOrthogonal()) {
                        if (verticalRegionOffsets.length > 0) {
                            baseBxb = Math.min(
                                    baseBxb, loc.x + verticalRegionOffsets[0] - 50);
                            baseBxe = Math.max(
                                    baseBxe,
                                    loc.x + minOuterWidthForVerticalRegionLayout(loc.x));
                        }

                        if (horizontalRegionOffsets.length > 0) {
                            baseByb = Math.min(baseByb,
                                    loc.y
                                            + horizontalRegionOffsets[0]
                                            - (getHeaderHeight() + 27));
                            baseBye = Math.max(
                                    baseBye,
                                    loc.y + minOuterHeightForHorizontalRegionLayout(loc.y));
                        }
                    }
                    // For example, content 15 past the left and 5 past the right grows both sides
                    // by 15: the width by 30, and the left edge moves 15 left.
                    double oxr = Math.max(0, loc.x - baseBxb);
                    double oxs = Math.max(0, baseBxe - (loc.x + getWidth()));
                    double oyr = Math.max(0, loc.y - baseByb);
                    double oys = Math.max(0, baseBye - (loc.y + getHeight()));

                    oxr = Math.max(oxr, oxs);
                    oys = Math.max(oyr, oys);
                    double marginX = 2 * oxr;
                    w = Math.max(w, getWidth() + marginX);
                    double marginY = 2 * oys;
                    h = Math.max(h, getHeight() + marginY);

                    bounds.setRect(loc.x - marginX / 2, loc.y - marginY / 2, w, h);
                    return bounds;
                }
                // RectangleLayout fills r from the current frame, the content edges and the label
                // minimum, and the result's edges are read back.
                Rectangle2d r = new Rectangle2d();
                RectangleLayout.layout(
                        loc.x,
                        loc.y,
                        loc.x + getWidth(),
                        loc.y + getHeight(),
                        bxb,
                        byb,
                        bxe,
                        bye,
                        getCompositeStateLabelMinWidth(),
                        getCompositeStateLabelMinHeight(),
                        r);
                // From here on byb, bdb, bxe and bys hold the left, top, right and bottom of the result.
                byb = r.getX();
                bdb = r.getY();
                bxe = r.getMaxX();
                bys = r.getMaxY();

                // Orthogonal keep-center-false with shrinking allowed: the edges are recomputed
                // from the dividers and the content, depending on which end region holds content.
                if (applyOrthogonalKeepCenterFalseTighten()
                        && !PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed()) {
                    if (horizontalRegionOffsets.length > 0) {
                        UCompositeState topRegion = getHorizontalRegion(0);
                        UCompositeState bottomRegion =
                                getHorizontalRegion(getHorizontalRegionSize() - 1);
                        if (topRegion != null && bottomRegion != null) {
                            Rectangle2d topStripeContent =
                                    getTopRegionStripeContentBlockRect(topRegion.getSubvertexes());
                            Rectangle2d bottomStripeContent =
                                    getRegionStripeContentBlockRect(bottomRegion.getSubvertexes());
                            Rectangle2d inner = getInnerContentUnionForTightenEligibility();

                            // Both end regions populated: the top-left comes from the content
                            // union, and the bottom is the lower of the body bottom and one band
                            // past the last divider.
                            if (topStripeContent.getHeight() > 0
                                    && bottomStripeContent.getHeight() > 0) {
                                Rectangle2d b = getInternalBodyBlockRect();
                                byb = inner.getX();
                                bdb = inner.getY();
                                double geoBottom =
                                        loc.y
                                                + horizontalRegionOffsets[
                                                        horizontalRegionOffsets.length - 1]
                                                + 27.0d;
                                bys = Math.max(b.getMaxY(), geoBottom);
                            } else if (topStripeContent.getHeight() > 0
                                    && bottomStripeContent.getHeight() <= 0) {
                                // The bottom region is empty: extend below the current content
                                Rectangle2d b = getInternalBodyBlockRect();
                                byb = inner.getX();
                                bdb = inner.getY();
                                bys = b.getMaxY() + 27.0d;
                            } else if (topStripeContent.getHeight() <= 0) {
                                // Empty top region: the top lies a header plus one band above the
                                // first divider, never above the location. The bottom is the
                                // lowest of the body bottom, one band past the last divider and
                                // the layout minimum.
                                double prevTightTop
                                        = loc.y + horizontalRegionOffsets[0] - (getHeaderHeight() + 27.0d);
                                // The top edge never goes above the current location.
                                bdb = Math.max(loc.y, prevTightTop);
                                double geoBottom =
                                        loc.y
                                                + horizontalRegionOffsets[
                                                        horizontalRegionOffsets.length - 1]
                                                + 27.0d;
                                bys =
                                        Math.max(
                                                Math.max(getInternalBodyBlockRect().getMaxY(), geoBottom),
                                                loc.y + minOuterHeightForHorizontalRegionLayout(loc.y));
                            }
                        }
                    }
                    if (verticalRegionOffsets.length > 0) {
                        UCompositeState leftRegion = getVerticalRegion(0);
                        UCompositeState rightRegion = getVerticalRegion(getVerticalRegionSize() - 1);
                        if (leftRegion != null && rightRegion != null) {
                            Rectangle2d leftRegionStripeContent =
                                    getRegionStripeContentBlockRect(leftRegion.getSubvertexes());
                            Rectangle2d rightRegionStripeContent =
                                    getRegionStripeContentBlockRect(rightRegion.getSubvertexes());

                            // Both end columns populated: the left edge comes from the body, and
                            // the right is the farther of the body right and 50 past the last
                            // divider.
                            if (leftRegionStripeContent.getWidth() > 0
                                    && rightRegionStripeContent.getWidth() > 0) {
                                Rectangle2d b = getInternalBodyBlockRect();
                                byb = b.getX();
                                double geoRight =
                                        loc.x
                                                + verticalRegionOffsets[
                                                        verticalRegionOffsets.length - 1]
                                                + 50.0d;
                                bxe = Math.max(b.getMaxX(), geoRight);
                            } else if (leftRegionStripeContent.getWidth() > 0
                                    && rightRegionStripeContent.getWidth() <= 0) {
                                // The right region is empty: keep the left edge at or right of the location.
                                Rectangle2d b = getInternalBodyBlockRect();
                                byb = Math.max(loc.x, b.getX());
                                double geoRight =
                                        loc.x
                                                + verticalRegionOffsets[
                                                        verticalRegionOffsets.length - 1]
                                                + 50.0d;
                                bxe = Math.max(b.getMaxX(), geoRight);
                            } else if (leftRegionStripeContent.getWidth() <= 0) {
                                // Empty left column: the left edge lies 50 left of the first
                                // divider, and the right edge reaches the body, 50 past the last
                                // divider and the layout minimum.
                                double geoLeft = loc.x + verticalRegionOffsets[0];
                                double geoRight =
                                        loc.x
                                                + verticalRegionOffsets[
                                                        verticalRegionOffsets.length - 1];
                                byb = geoLeft - 50.0d;
                                bxe = Math.max(Math.max(getInternalBodyBlockRect().getMaxX(), geoRight + 50.0d),
                                        byb + minOuterWidthForVerticalRegionLayout(byb));
                            }
                        }

                        // Only vertical regions: fit the top and bottom edges to the inner content.
                        if (horizontalRegionOffsets.length == 0) {
                            Rectangle2d inner = getInnerContentUnionForTightenEligibility();
                            if (inner.getHeight() > 0) {
                                double childMinY = resolveMinSubvertexPresentationLocY();
                                double treeMinY = inner.getMinY();
                                if (!Double.isNaN(childMinY)) {
                                    treeMinY = Math.min(treeMinY, childMinY);
                                }
                                bdb = Math.max(
                                        bdb, treeMinY - getHeaderHeight());
                                bys = Math.max(bys, inner.getMaxY());
                            }
                        }
                    }
                }
                // The base size is a floor on the result.
                double nw = Math.max(bxe - byb, w);
                double nh = Math.max(bys - bdb, h);
                bounds.setRect(byb, bdb, nw, nh);
            }
        }
        return bounds;
    }

    protected double getMultiHeight() {
        // The label block, actions and stereotypes, at least the body height and one band past the
        // last stacked divider, and at least 30.
        double r =
                NAME_TOP_OFFSET
                        + getWrappedLabelHeight(getName())
                        + NAME_BOTTOM_OFFSET
                        + getActionBlockHeight()
                        + getStereotypesHeight();
        r = Math.max(r, getInternalBodyBlockRect().getHeight());
        int horizontalRegionSize = getHorizontalRegionSize();
        if (horizontalRegionSize > 1) {
            // Leave room below the last horizontal region divider
            Rectangle2d region = getRegionBoundsRect(horizontalRegionSize - 2);
            r = Math.max(r, region.getMaxY() + 27 - getMinY());
        }
        return Math.max(r, getMinHeight());
    }

    /**
     * プレゼンテーションの幅を返します。
     */
    @Override
    public double getResizeWidth() {
        // Width of getResizeRect, which may depend on the current width and location.
        return getResizeRect().getWidth();
    }

    /**
     * プレゼンテーションの高さを返します。
     */
    @Override
    public double getResizeHeight() {
        // Height of getResizeRect, computed afresh on each call.
        return getResizeRect().getHeight();
    }

    /**
     * アクションリストの最大幅を返します
     * 
     * @return アクションリストの最大幅
     */
    @Override
    public double getActionMaxWidth() {
        // The widest rendered action string: whole width under AUTO_RESIZE, longest line
        // otherwise.
        double ret = 0;
        double width = 0;
        List list = this.getAllActionInfos();
        for (int i = 0; i < list.size(); ++i) {
            width = 0;
            String tmp = CompositeStatePresentation.getDummyDrawingActionStr((String[]) list.get(i));
            if (this.getAutoResize()) {
                width = FontUtils.measureWidth(getFont(), tmp);
            } else {
                width = FontUtils.measureMaxLineWidth(getFont(), tmp);
            }
            if (width > ret) {
                ret = width;
            }
        }
        return ret;
    }

    /**
     * 持っているActionInfoのリストを返す
     * 
     * @return ActionInfoのリスト
     */
    @Override
    public List getAllActionInfos() {
        // Each entry is {trigger, guard, action}. Entry, do and exit come first, in that order,
        // with a null guard, then the internal transitions; the list is unmodifiable.
        UState sModel = (UCompositeState) model;
        List ret = new ArrayList(1);
        this.createEntryExitDoActionInfos(sModel, ret);
        // 内部遷移を設定
        List internals = sModel.getInternalTransition();
        String[] temp;
        for (int i = 0; i < internals.size(); i++) {
            temp = new String[3];
            UTransition uTrans = (UTransition) internals.get(i);
            if (uTrans.getTrigger() != null) {
                temp[0] = uTrans.getTrigger().getNameString();
            }
            if (uTrans.getGuard() != null) {
                temp[1] = uTrans.getGuard().getNameString();
            }
            if (uTrans.getEffect() != null) {
                temp[2] = uTrans.getEffect().getNameString();
            }
            ret.add(temp);
        }
        return Collections.unmodifiableList(ret);
    }

    /**
     * Adds only the actions that exist, so the list has 0 to 3 entries from here.
     */
    private static void createEntryExitDoActionInfos(UState cModel,
                                                     List ret) {
        // エントリーアクションを設定
        if (cModel.getEntry() != null) {
            String[] temp = new String[3];
            temp[0] = "entry";
            temp[1] = null;
            temp[2] = cModel.getEntry().getNameString();
            ret.add(temp);
        }
        // do/アクションを設定
        if (cModel.getDoActivity() != null) {
            String[] temp = new String[3];
            temp[0] = "do";
            temp[1] = null;
            temp[2] = cModel.getDoActivity().getNameString();
            ret.add(temp);
        }
        // 終了アクションを設定
        if (cModel.getExit() != null) {
            String[] temp = new String[3];
            temp[0] = "exit";
            temp[1] = null;
            temp[2] = cModel.getExit().getNameString();
            ret.add(temp);
        }
    }

    /**
     * 配置用のダミーアクション文字列を返します。<br>
     * entry / exit / do アクション、または内部遷移の情報から組み立てます。
     * 
     * @return　配置用のダミーアクション文字列
     */
    public static String getDummyDrawingActionStr(String[] strs) {
        // For example, {"evt","x>0","go"} gives "evt [x>0] / go", and {"entry",null,"init"} gives
        // "entry / init".
        String trigger = strs[0];
        String guard = strs[1];
        String action = strs[2];
        StringBuilder result = new StringBuilder();
        if (trigger != null) {
            result.append(trigger);
        }
        if (guard != null && !guard.equals("")) {
            result.append(" [");
            result.append(guard);
            result.append("]");
        }
        if (action != null && !action.equals("")) {
            result.append(" / ");
            result.append(action);
        }
        return result.toString();
    }
    
    /**
     * アクションの数を返します。
     */
    @Override
    public int getNumOfAction() {
        // Counts entry, exit and do when present, plus every internal transition.
        UCompositeState cModel = (UCompositeState) getModel();
        int tmp = 0;
        if (cModel.getEntry() != null) {
            tmp++;
        }
        if (cModel.getExit() != null) {
            tmp++;
        }
        if (cModel.getDoActivity() != null) {
            tmp++;
        }
        return tmp + cModel.getInternalTransition().size();
    }

    /**
     * 深さを設定します。
     * 
     */
    @Override
    public void setDepth(int depth) {
        // After the superclass stores the new depth, observers are notified while settingDepth is
        // true, so isSettingDepth lets them tell this notification apart.
        super.setDepth(depth);

        settingDepth = true;
        notifyObservers(null);
        settingDepth = false;

        // 関連の遷移プレゼンテーションの深さを設定
        UCompositeState cModel = getCompositeState();
        if (cModel == null) {
            return;
        }
        setTransitionDepth(cModel);
        // ノート接続の深さを設定
        setNoteAnchorDepth(cModel);

        // The children, in the order returned by getDeeperOrderedPresentations, get depths one,
        // two and so on below this one; for example, depth 10 gives 9, 8, 7.
        List subs = getSubVertexes();
        if (subs.isEmpty()) {
            return;
        }
        List pres = getPresentations(subs);
        List subPres = JomtPresentation.getDeeperOrderedPresentations(pres);

        for (int i = 0; i < subPres.size(); i++) {
            IJomtPresentation pre = (IJomtPresentation) subPres.get(i);

            pre.setDepth(getDepth() - (i + 1));

            UModelElement me = pre.getModel();
            // Composite children also notify their observers and refresh the depths of their
            // transitions and note anchors.
            if (me instanceof UCompositeState) {
                pre.notifyObservers(null);

                setTransitionDepth((UCompositeState) me);
                // ノート接続の深さを設定
                setNoteAnchorDepth((UCompositeState) me);
            }
        }
    }

    @Override
    public void setDepthDirectly(int depth) {
        // Sets the depth without notifying observers or touching children and transitions.
        super.setDepth(depth);
    }
    
    /**
     * @param subs
     * @return プレゼンテーションのリスト
     */
    private List getPresentations(List subs) {
        // The first presentation of each vertex is kept only if it is a state-vertex presentation.
        List ret = new ArrayList();
        for (int i = 0; i < subs.size(); i++) {
            UStateVertex sv = (UStateVertex) subs.get(i);
            if (sv.getPresentations().isEmpty()) {
                continue;
            }
            Object obj = sv.getPresentations().get(0);
            if (!PresentationUtil.isStateVertexPresentation(obj)) {
                continue;
            }
            ret.add((IJomtPresentation) obj);
        }
        return ret;
    }

    /**
     * モデル間のアンカーのdepthを設定します。
     */
    private void setNoteAnchorDepth(UModelElement cModel) {
        // Every note anchor in the diagram whose target's model is this model gets the model's
        // presentation depth.
        if (cModel.getPresentations().isEmpty()) {
            return;
        }
        IStateVertexPresentation pre =
            (IStateVertexPresentation) cModel.getPresentations().get(0);
        int depth = pre.getDepth();
        List list = pre.getDiagram().getPresentations();
        for (Object object : list) {
            if (object instanceof INoteAnchorPresentation) {
                INoteAnchorPresentation aPre =
                    (INoteAnchorPresentation) object;
                if (aPre.getTargetPresentation() == null) {
                    continue;
                }
                if (aPre.getTargetPresentation().getModel() == cModel) {
                    aPre.setDepth(depth);
                    aPre.notifyObservers(null);
                }
            }
        }
    }

    /**
     * 関連の遷移プレゼンテーションの深さを設定します。
     * 
     * @param cModel 複合状態モデル
     */
    @Override
    public void setTransitionDepth(UStateVertex cModel) {
        // Incoming and outgoing transitions are updated from the depth of the vertex's first
        // presentation.
        if (cModel.getPresentations().isEmpty()) {
            return;
        }
        IStateVertexPresentation pre =
            (IStateVertexPresentation) cModel.getPresentations().get(0);
        int depth = pre.getDepth();

        setIncomingsAndOutgoingsDepth(depth, cModel.getOutgoings());
        setIncomingsAndOutgoingsDepth(depth, cModel.getIncomings());
        return;
    }
    
    /**
     * 関連の遷移プレゼンテーションの深さを設定します。
     *
     * @param depth 深さの値
     * @param directions
     */
    @Override
    public void setIncomingsAndOutgoingsDepth(int depth, List directions) {
        if (directions.isEmpty()) {
            return;
        }
        Object[] dirs = directions.toArray();
        for (int i = 0; i < dirs.length; i++) {
            UTransition transition = (UTransition) dirs[i];
            List pres = transition.getPresentations();
            if (pres.isEmpty()) {
                continue;
            }
            ITransitionPresentation tp =
                (ITransitionPresentation) pres.get(0);
            // The depth only decreases here: a transition takes the smaller of its own depth and
            // the vertex's.
            tp.setDepth(Math.min(tp.getDepth(), depth));
            tp.notifyObservers(null);
        }
    }

    /**
     * 位置を移動します。
     * 
     * @param delta 移動量
     */
    @Override
    public void move(Vec2d delta) {
        // The children move with the frame by the same delta.
        super.move(delta);

        UCompositeState cModel = getCompositeState();
        moveSubvertexes(delta, cModel);
    }

    /**
     * 位置を移動します。
     * 
     * @param delta 移動量
     * @param cModel 複合状態モデル
     */
    private void moveSubvertexes(Vec2d delta, UCompositeState cModel) {
        // For orthogonal states, the children of the region states are collected and moved, while
        // other direct children are moved as they are. Each vertex's first presentation is moved.
        List subs = new ArrayList();
        if (cModel.isOrthogonal()) {
            for (Object object : cModel.getSubvertexes()) {
                if (object instanceof UCompositeState) {
                    UCompositeState comp =
                        (UCompositeState) object;
                    subs.addAll(comp.getSubvertexes());
                } else {
                    subs.add(object);
                }
            }
        } else {
            subs.addAll(cModel.getSubvertexes());
        }

        for (Object object : subs) {
            UStateVertex sv = (UStateVertex) object;
            List pre = sv.getPresentations();
            if (pre.isEmpty()) {
                continue;
            }
            IJomtPresentation jomtPre =
                (IJomtPresentation) pre.get(0);
            jomtPre.move(delta);
        }
    }

    private void readObject(ObjectInputStream aStream)
        throws IOException, ClassNotFoundException {

        // Offsets read as null become empty arrays, so the length-based logic works. Transient
        // pass state is reset; -1 makes the next resize rebuild its baselines.
        aStream.defaultReadObject();
        // リージョンオフセットを補正します。
        if (horizontalRegionOffsets == null) {
            horizontalRegionOffsets = new double[0];
        }
        if (verticalRegionOffsets == null) {
            verticalRegionOffsets = new double[0];
        }
        lastConnectionPointCountForAutoresize = -1;
        freezeNextOwnConnectionPointResize = false;
        appendRegionResizePending = false;
        autoresizeEnableTightenPending = false;
    }

    /**
     * 水平区画オフセットを設定します。
     * 
     */
    @Override
    public void setHorizontalRegionOffsets(double[] regions) {
        // Shifts the content of the region below each moved divider unless AUTO_RESIZE is on with
        // kept center.
        setHorizontalRegionOffsets(
                regions,
                !getAutoResize() || !preserveGeometricCenterOnResize());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHorizontalRegionOffsets(
        double[] horizontalRegionOffsets,
        boolean shiftRegions) {
        // Marks the observable as changed even if nothing moves. The array is stored as given, not
        // copied, so callers pass a fresh array.
        setChanged();
        double[] oldOffsets = this.horizontalRegionOffsets;
        // 水平区画の追加、削除をサポートするのでオフセットを上書きする
        this.horizontalRegionOffsets = horizontalRegionOffsets;

        // shiftRegions が true で区画数が変わらないときだけ、各区画の内容をオフセットの差分だけ移動する
        if (shiftRegions && oldOffsets.length == horizontalRegionOffsets.length) {
            // Region i+1 lies below divider i, so its content moves by that divider's change; for
            // example, a divider moving from 100 to 120 moves region i+1 down 20. Nothing moves
            // when the count changes.
            for (int i = 0; i < oldOffsets.length; i++) {
                double dy = horizontalRegionOffsets[i] - oldOffsets[i];
                moveSubvertexes(
                        new Vec2d(0.0, dy),
                        getHorizontalRegion(i + 1));
            }
        }
    }

    /**
     * 水平区画オフセットを返します。
     */
    @Override
    public double[] getHorizontalRegionOffsets() {
        return horizontalRegionOffsets;
    }

    /**
     * 垂直区画オフセットを設定します。
     * 
     */
    @Override
    public void setVerticalRegionOffsets(double[] verticalRegionOffsets) {
        // Same rule for columns: content shifts unless AUTO_RESIZE is on with kept center.
        setVerticalRegionOffsets(
                verticalRegionOffsets,
                !getAutoResize()
                        || !preserveGeometricCenterOnResize());
    }

	@Override
	public void setVerticalRegionOffsets(
		final double[] verticalRegionOffsets,
		final boolean diff)
	{
		// Column setter with the same contract: mark changed, store the array as given, then shift
		// each region right of a moved divider when diff is true.
		setChanged();
		final double[] oldOffsets = this.verticalRegionOffsets;
		this.verticalRegionOffsets = verticalRegionOffsets;
		if(!diff)
		{
			return;
		}
		if(oldOffsets.length == verticalRegionOffsets.length)
		{
			for(int i = 0; i < oldOffsets.length; i++)
			{
				final double diffs = verticalRegionOffsets[i] - oldOffsets[i];
				final UCompositeState moveTarget = getVerticalRegion(i + 1);
				final Vec2d diffsVector = new Vec2d(diffs, 0);
				moveSubvertexes(diffsVector, moveTarget);

			}
		}
	}

	@Override
	public void removeHorizontalRegionOffset(final int index)
	{
		// The index is clamped to the valid range; for example, {50,100,150} with index 5 drops
		// 150. The setter gets a shorter array, so no content moves.
		final double[] oldOffsets = getHorizontalRegionOffsets();
		if(oldOffsets.length == 0)
		{
			return;
		}
		int removeIndex = index;
		if(removeIndex < 0)
		{
			removeIndex = 0;
		}
		if(removeIndex >= oldOffsets.length)
		{
			removeIndex = oldOffsets.length - 1;
		}

		final double[] newOffsets = new double[oldOffsets.length - 1];
		System.arraycopy(oldOffsets, 0, newOffsets, 0, removeIndex);
		System.arraycopy(
			oldOffsets,
			removeIndex + 1,
			newOffsets,
			removeIndex,
			newOffsets.length - removeIndex);
		setHorizontalRegionOffsets(newOffsets);
	}

	@Override
	public void removeVerticalRegionOffset(final int index)
	{
		final double[] oldOffsets = getVerticalRegionOffsets();
		if(oldOffsets.length == 0)
		{
			return;
		}

		int removeIndex = index;
		if(removeIndex < 0)
		{
			removeIndex = 0;
		}
		if(removeIndex >= oldOffsets.length)
		{
			removeIndex = oldOffsets.length - 1;
		}

		final double[] newOffsets = new double[oldOffsets.length - 1];
		System.arraycopy(oldOffsets, 0, newOffsets, 0, removeIndex);
		System.arraycopy(
			oldOffsets,
			removeIndex + 1,
			newOffsets,
			removeIndex,
			newOffsets.length - removeIndex);
		setVerticalRegionOffsets(newOffsets);
	}

	@Override
	public double[] getRegionOffsets()
	{
		// Stacked dividers take precedence; without them the column array is returned, which may
		// be empty.
		if(hasHorizontalRegion())
		{
			return horizontalRegionOffsets;
		}
		return verticalRegionOffsets;
	}

	@Override
	public void updateRegionOffsets(final double[] offsets)
	{
		// With no dividers at all, nothing is updated.
		if(hasHorizontalRegion())
		{
			setHorizontalRegionOffsets(offsets);
		}
		else if(hasVerticalRegion())
		{
			setVerticalRegionOffsets(offsets);
		}
	}

	@Override
	public double[] getVerticalRegionOffsets()
	{
		return verticalRegionOffsets;
	}

	@Override
	public UCompositeState getHorizontalRegion(final int index)
	{
		// An out-of-range index gives null. A single region is the state itself; otherwise the
		// index-th direct subvertex is cast to a composite state.
		UCompositeState region = null;

		final int size = getHorizontalRegionSize();
		if(index >= 0 && index < size)
		{
			if(size == 1)
			{
				region = getCompositeState();
			}
			else
			{
				region = (UCompositeState) getCompositeState().getSubvertexes(false).get(index);
			}
		}

		return region;
	}

	@Override
	public int getHorizontalRegionSize()
	{
		// Offsets length plus one, so it is never less than 1.
		return getHorizontalRegionOffsets().length + 1;
	}

	@Override
	public UCompositeState getVerticalRegion(final int index)
	{
		UCompositeState region = null;

		final int size = getVerticalRegionSize();
		if(index >= 0 && index < size)
		{
			if(size == 1)
			{
				region = getCompositeState();
			}
			else
			{
				region = (UCompositeState) getCompositeState().getSubvertexes(false).get(index);
			}
		}

		return region;
	}

	@Override
	public int getVerticalRegionSize()
	{
		// Offsets length plus one; this is 1 with no columns.
		return verticalRegionOffsets.length + 1;
	}

	@Override
	public void restoreState(final Hashtable state)
	{
		// Offsets from a stored state are assigned directly; missing keys keep the current arrays.
		setChanged();

		Object value = state.get("horizontalRegionOffsets");
		if(value != null)
		{
			horizontalRegionOffsets = (double[]) value;
		}
		value = state.get("verticalRegionOffsets");
		if(value != null)
		{
			verticalRegionOffsets = (double[]) value;
		}

		super.restoreState(state);
	}

	@Override
	public void storeState(final Hashtable state)
	{
		// Clones are stored, so later edits of this presentation do not change the stored state.
		if(horizontalRegionOffsets != null)
		{
			state.put("horizontalRegionOffsets", horizontalRegionOffsets.clone());
		}
		if(verticalRegionOffsets != null)
		{
			state.put("verticalRegionOffsets", verticalRegionOffsets.clone());
		}
		super.storeState(state);
	}

	/**
	 * 上下の区切り線が取りうる上限のy座標を返します。
	 * 
	 * @param region
	 *            [in] 対象Region
	 * @return double 上限のy座標
	 */
	@Override
	public double getHorizontalRegionLineMaxY(final int region)
	{
		// Divider i may move down to the top of the content below it; with no such content, to 27
		// above the bottom of the frame or of the next region.
		final UCompositeState regionState =
			getHorizontalRegion(region + 1);
		final Rectangle2d bound =
			getRegionStripeContentBlockRect(regionState.getSubvertexes());
		if(bound.getHeight() == 0)
		{
			if(region == getHorizontalRegionOffsets().length - 1)
			{
				return getMaxY() - 27;
			}
			return getRegionBoundsRect(region + 1).getMaxY() - 27;
		}
		return bound.getMinY();
	}

	/**
	 * 上下の区切り線が取りうる下限のy座標を返します。
	 * 
	 * @param region
	 *            [in] 対象Region
	 * @return double 下限のy座標
	 */
	@Override
	public double getHorizontalRegionLineMinY(final int region)
	{
		// Divider i may move up to the bottom of the content above it; an empty region leaves one
		// band, or 50 for the top region.
		UCompositeState regionState = null;
		Rectangle2d bound = null;
		if(region == 0)
		{
			regionState = getHorizontalRegion(0);
			bound =
				getTopRegionStripeContentBlockRect(regionState.getSubvertexes());
			if(bound.getHeight() == 0)
			{
				return getMinY() + 50;
			}
			return bound.getMaxY();
		}
		regionState = getHorizontalRegion(region);
		bound = getRegionStripeContentBlockRect(regionState.getSubvertexes());

		if(bound.getHeight() == 0)
		{
			return getRegionBoundsRect(region - 1).getMaxY() + 27;
		}
		return bound.getMaxY();
	}

	/**
	 * 左右の区切り線が取りうる右限のx座標を返します。
	 * 
	 * @param region
	 *            [in] 対象Region
	 * @return double 右限のx座標
	 */
	@Override
	public double getVerticalRegionLineMaxX(final int region)
	{
		// A column divider may move right to the next column's content, or otherwise to 50 before
		// that column's right edge.
		final UCompositeState regionState = getVerticalRegion(region + 1);
		final Rectangle2d bound =
			getRegionStripeContentBlockRect(regionState.getSubvertexes());
		if(bound.getHeight() == 0)
		{
			if(region == getVerticalRegionOffsets().length - 1)
			{
				return getMaxX() - 50;
			}
			return getRegionBoundsRect(region + 1).getMaxX() - 50;
		}
		return bound.getMinX();
	}

	/**
	 * 左右の区切り線が取りうる左限のx座標を返します。
	 * 
	 * @param region
	 *            [in] 対象Region
	 * @return double 左限のx座標
	 */
	@Override
	public double getVerticalRegionLineMinX(final int region)
	{
		// A column divider may move left to its own column's content, or otherwise to 50 past that
		// column's left edge.
		final UCompositeState regionState = getVerticalRegion(region);
		final Rectangle2d bound =
			getRegionStripeContentBlockRect(regionState.getSubvertexes());
		if(bound.getHeight() == 0)
		{
			if(region == 0)
			{
				return getMinX() + 50;
			}
			return getRegionBoundsRect(region - 1).getMaxX() + 50;
		}
		return bound.getMaxX();
	}

	/**
	 * リージョンのバウンダリをとります。
	 * 子要素にかかわらず全体的なバウンダリをとります。
	 *
	 * @param region
	 *            対象Region
	 * @return Bounds
	 */
	@Override
	public Rectangle2d getRegionBoundsRect(final int region)
	{
		// Stacked regions span the full width between consecutive dividers, the first from the
		// frame top and the last to the bottom. For example, frame y 100 and offsets {60,120} give
		// region 1 at y 160, 60 high; an out-of-range index gives null.
		if(region < 0)
		{
			return null;
		}

		Rectangle2d rect = getBoundsRect();
		// 複数(Horizontal/Vertical)領域あり
		if(getHorizontalRegionSize() > 1)
		{
			final double[] offset = getHorizontalRegionOffsets();
			if(region == 0)
			{
				final double width = getWidth();
				final double height = offset[region];
				rect = new Rectangle2d(rect.x, rect.y, width, height);
			}
			else if(region > 0 && region < offset.length)
			{
				final double width = getWidth();
				final double height = offset[region] - offset[region - 1];
				rect =
					new Rectangle2d(rect.x, getMinY() + offset[region - 1], width, height);
			}
			else if(region == offset.length)
			{
				final double width = getWidth();
				final double height = getHeight() - offset[region - 1];
				rect =
					new Rectangle2d(rect.x, getMinY() + offset[region - 1], width, height);
			}
			else
			{
				rect = null;
			}
		}

		else
		{
			if(getVerticalRegionSize() > 1)
			{
				final double[] offset = getVerticalRegionOffsets();
				final double top = rect.y;
				final double height = getMaxY() - top;
				if(region == 0)
				{
					final double width = offset[region];
					rect = new Rectangle2d(rect.x, top, width, height);
				}
				else if(region > 0 && region < offset.length)
				{
					final double width = offset[region] - offset[region - 1];
					rect =
						new Rectangle2d(
							getMinX() + offset[region - 1],
							top,
							width,
							height);
				}
				else if(region == offset.length)
				{
					final double width = getWidth() - offset[region - 1];
					rect =
						new Rectangle2d(
							getMinX() + offset[region - 1],
							top,
							width,
							height);
				}
				else
				{
					rect = null;
				}
			}
			else
			{
				if(region == 0)
				{
					// Do Nothing . Not have Region State...
				}
				else
				{
					rect = null;
				}
			}
		}

		return rect;
	}

	@Override
	public void validate(JomtEntityStore store)
	{
		// Region checks run after the superclass's own validation.
		super.validate(store);
		validateRegions();
	}

	/**
	 * リージョンの有効性をチェックします。
	 */
	private void validateRegions()
	{
		// Orthogonal presentations need dividers in exactly one direction, and single-region ones
		// none; violations are reported through errorMsg.
		if(this.getCompositeState().isOrthogonal())
		{
			if(this.getHorizontalRegionSize() > 1)
			{
				if(this.getVerticalRegionSize() > 1)
				{
					errorMsg(
						this,
						"Orthogonal Composite State presentation can NOT have both horizontal and vertical regions");
				}
			}
			else if(this.getVerticalRegionSize() > 1)
			{
				// なんの問題もなし
			}
			else
			{
				errorMsg(
					this,
					"Orthogonal Composite State presentation should have horizontal or vertical regions");
			}
		}
		else
		{
			// Non Orthogonal => no region offsets
			if(this.getHorizontalRegionSize() == 1
				&& this.getVerticalRegionSize() == 1)
			{
				// なんの問題もなし
			}
			else
			{
				errorMsg(
					this,
					"Non Orthogonal Composite State presentation should NOT have regions");
			}
		}
	}

	@Override
	public String getHorizontalOffsetString()
	{
		return getOffsetString(getHorizontalRegionOffsets());
	}

	@Override
	public String getVerticalOffsetString()
	{
		return getOffsetString(getVerticalRegionOffsets());
	}

	private String getOffsetString(double[] offsets)
	{
		// Every value is followed by a comma; for example, {60.0,120.0} gives "60.0,120.0,".
		StringBuilder offsetString = new StringBuilder();

		for (double offset : offsets) {
			offsetString.append(String.valueOf(offset));
			offsetString.append(",");
		}

		return offsetString.toString();
	}

	public void setHorizontalOffsetString(String newOffstes)
	{
		double[] offsets = getOffsetString(newOffstes);
		setHorizontalRegionOffsets(offsets);
	}

	public void setVerticalOffsetString(String newOffstes)
	{
		double[] offsets = getOffsetString(newOffstes);
		setVerticalRegionOffsets(offsets);
	}

	private double[] getOffsetString(String offsetString)
	{
		double[] offsets;
		// A blank string means no dividers.
		if(offsetString.trim().equals(""))
		{
			offsets = new double[0];
		}
		else
		{
			// split drops the trailing empty field, so the string format written by
			// getOffsetString parses back to the same count.
			String[] offsetStrings = offsetString.split(",");
			offsets = new double[offsetStrings.length];
			for (int i = 0; i < offsetStrings.length; i++)
			{
				// A value that is not a number throws from Double.valueOf, and the setter is not
				// called.
				offsets[i] = Double.valueOf(offsetStrings[i]);
			}
		}
		return offsets;
	}

	/**
	 * Cloneメソッド。
	 * 
	 * @return Objectオブジェクト
	 */
	@Override
	public Object clone()
	{
		// shallow clone.
		CompositeStatePresentation o = (CompositeStatePresentation) super.clone();

		// make new double[] copies.
		double[] org = horizontalRegionOffsets;
		// Gives the clone its own offset arrays, so editing one presentation's dividers cannot
		// change the other's.
		double[] reg = new double[org.length];
		System.arraycopy(org, 0, reg, 0, reg.length);
		o.horizontalRegionOffsets = reg;

		org = verticalRegionOffsets;
		reg = new double[org.length];
		System.arraycopy(org, 0, reg, 0, reg.length);
		o.verticalRegionOffsets = reg;

		return o;
	}

	@Override
	public boolean attributesEqual(UPresentation other)
	{
		// Offsets must match exactly, with no tolerance, before the superclass attributes are
		// compared.
		if(!(other instanceof CompositeStatePresentation))
		{
			return false;
		}
		CompositeStatePresentation o = (CompositeStatePresentation) other;

		if(o.horizontalRegionOffsets.length != this.horizontalRegionOffsets.length)
		{
			return false;
		}
		for (int i = 0; i < this.horizontalRegionOffsets.length; i++)
		{
			if(o.horizontalRegionOffsets[i] != this.horizontalRegionOffsets[i])
			{
				return false;
			}
		}

		if(o.verticalRegionOffsets.length != this.verticalRegionOffsets.length)
		{
			return false;
		}
		for (int i = 0; i < this.verticalRegionOffsets.length; i++)
		{
			if(o.verticalRegionOffsets[i] != this.verticalRegionOffsets[i])
			{
				return false;
			}
		}
		return super.attributesEqual(o);
	}

	/**
	 * サイズが変更された場合、 EntryPoint、ExitPointは自動的に再配置します。
	 */
	@Override
	public void adjustAttachedClients(
		Rectangle2d base,
		Rectangle2d changed)
	{
		// After the superclass adjusts its clients, entry and exit points are repositioned from
		// the old bounds to the new ones.
		super.adjustAttachedClients(base, changed);
		for (Object client : getClients())
		{
			if(client instanceof IEntryPointPresentation)
			{
				((IEntryPointPresentation) client).adjustLocation(base, changed);
			}
			else if(client instanceof IExitPointPresentation)
			{
				((IExitPointPresentation) client).adjustLocation(base, changed);
			}
		}

		// 中心を保持しないリサイズでスラック縮小が抑制されている間は、
		// 自身のEntry/Exitを現在の境界に合わせ直す。
		if(!preserveGeometricCenterOnResize()
				&& PresentationUtil.isKeepCenterFalseContainerSlackShrinkSuppressed())
		{
			resnapOwnConnectionPointsToCurrentBorder();
		}
	}

	/**
	 * 本Stateの現在のboundsRectを基準に、自身のEntry/Exitを再配置する。
	 */
	private void resnapOwnConnectionPointsToCurrentBorder()
	{
		// Base and changed are both the current bounds, so each point is re-fitted to the frame as
		// it stands.
		final Rectangle2d current = getBoundsRect();
		for (final Object client : getClients())
		{
			if(client instanceof IEntryPointPresentation)
			{
				((IEntryPointPresentation) client).adjustLocation(current, current);
			}
			else if(client instanceof IExitPointPresentation)
			{
				((IExitPointPresentation) client).adjustLocation(current, current);
			}
		}
	}

	@Override
	public boolean isSettingDepth()
	{
		// True only during setDepth's own notification.
		return settingDepth;
	}

	@Override
	public double getDefaultHeaderWidth()
	{
		// Header width: the widest label part plus 10 on each side. Unlike getDefaultWidth, it
		// ignores content and the minimum width.
		double labelWidth = getLabelWidthForSizing(getName());
		// ステレオタイプの幅も考慮する。
		labelWidth = Math.max(labelWidth, getStereotypesWidth());
		if(allActionVisibility)
		{
			labelWidth = Math.max(getActionMaxWidth(), labelWidth);
		}
		int defaultEdgeWidth = 10;
		return defaultEdgeWidth + labelWidth + defaultEdgeWidth;
	}

	@Override
	public double getDefaultHeaderHeight()
	{
		// Label block plus actions plus stereotypes, without the content or minimum height.
		double labelHeight = NAME_TOP_OFFSET + getWrappedLabelHeight(getName()) + NAME_BOTTOM_OFFSET;
		double actionHeight = 0;
		if(allActionVisibility)
		{
			actionHeight = getActionBlockHeight();
		}
		return labelHeight + actionHeight + getStereotypesHeight();
	}

	@Override
	public int getMinDepth()
	{
		// The depth of the first presentation returned by getZOrderedPresentations for the
		// children, or this presentation's own depth when there are none.
		final List subVertexes = getSubVertexes();
		if(subVertexes.isEmpty())
		{
			return getDepth();
		}
		else
		{
			final IJomtPresentation pres =
				(IJomtPresentation) JomtPresentation.getZOrderedPresentations(
					getPresentations(subVertexes)).get(0);
			return pres.getDepth();
		}
	}

	private List getSubVertexes()
	{
		// Region states of orthogonal states are replaced by their children; other direct children
		// are added as they are.
		final List children = new ArrayList();

		final UCompositeState compositeState = getCompositeState();
		if(compositeState == null)
		{
			return children;
		}

		if(!compositeState.isOrthogonal())
		{
			children.addAll(compositeState.getSubvertexes());

			return children;
		}
		// 直交
		for (Object child : compositeState.getSubvertexes())
		{
			if(child instanceof UCompositeState)
			{
				children.addAll(((UCompositeState) child).getSubvertexes());
			}
			else if(child instanceof UStateVertex)
			{
				children.add((UStateVertex) child);
			}
		}

		return children;

	}
}
