/*
 * Geometry helpers that route a two-ended relation line with right-angle (orthogonal) bends
 * between a source and a target rectangle. The two line-shape setters read a shape string from
 * AppContext.preferences, swap curve shapes for straight ones on ER subtype relations, and store
 * it through StyleSupport. For either right-angle shape, setConstraint then brackets the bends
 * with the end points and snaps each bend to a corner with makeNewPoints and getOptimizedPoint.
 * getAdjustedRightAnglePoints squares the first and last segments, drops a lone needless bend with
 * optimizeThroughPnts, and builds new bends from the rectangles' overlap when none remain. All
 * interval tests include both edges.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 直角指定線用のユーティリティクラス。
 */
public class RightAngleUtil {

    /** 点が直線上に並んでいると判断する基準の誤差. */
    private static final double STRAIGHT_DOT = 2.0;

    /**
     * 矩形同士がＸ座標で重なっているかを判断します。
     *
     * @param srcRect
     *            矩形１
     * @param tarRect
     *            矩形２
     * @return 矩形１、矩形２がＸ座標で重なっている場合は true、そうでない場合は false
     */
    public static boolean isOverlapXCoordinate(final Rectangle2d srcRect,
            final Rectangle2d tarRect) {
        // Four checks are needed because one interval can lie wholly inside the other. With src x
        // 2..5 and tar x 0..10, tar's edges 0 and 10 miss src, but src.x = 2 falls inside tar, so
        // the result is true. Edges that only touch count: 0..10 and 10..20 overlap.
        if (isOverlapXCoordinate(srcRect, tarRect.x)) {
            return true;
        }
        if (isOverlapXCoordinate(srcRect, tarRect.x + tarRect.width)) {
            return true;
        }
        if (isOverlapXCoordinate(tarRect, srcRect.x)) {
            return true;
        }
        if (isOverlapXCoordinate(tarRect, srcRect.x + srcRect.width)) {
            return true;
        }
        return false;
    }

    /**
     * 矩形同士がＹ座標で重なっているかを判断します。
     *
     * @param srcRect
     *            矩形１
     * @param tarRect
     *            矩形２
     * @return 矩形１、矩形２がＹ座標で重なっている場合は true、そうでない場合は false
     */
    public static boolean isOverlapYCoordinate(final Rectangle2d srcRect,
            final Rectangle2d tarRect) {
        // Same four edge tests as the X version, applied to the y interval and height.
        if (isOverlapYCoordinate(srcRect, tarRect.y)) {
            return true;
        }
        if (isOverlapYCoordinate(srcRect, tarRect.y + tarRect.height)) {
            return true;
        }
        if (isOverlapYCoordinate(tarRect, srcRect.y)) {
            return true;
        }
        if (isOverlapYCoordinate(tarRect, srcRect.y + srcRect.height)) {
            return true;
        }
        return false;
    }

    /**
     * 矩形上の点に基づいた座標(0,0)-(1,1)に変換した後の座標を返します。
     *
     * @param endRect
     *            端点の接続先矩形
     * @param endPnt
     *            端点座標
     * @return 座標(0,0)-(1,1)に変換した後の座標
     */
    public static double getNewEndX(final Rectangle2d endRect,
            final Pnt2d endPnt) {

        // Maps the point onto the rectangle's width, with 0 at the left edge and 1 at the right.
        // For x = 100, width = 50 and point x = 125 the result is 0.5. Points outside the
        // rectangle give values below 0 or above 1.
        return (endPnt.x - endRect.x) / endRect.width;
    }

    /**
     * 矩形上の点に基づいた座標(0,0)-(1,1)に変換した後の座標を返します。
     *
     * @param endRect
     *            端点の接続先矩形
     * @param endPnt
     *            端点座標
     * @return 座標(0,0)-(1,1)に変換した後の座標
     */
    public static double getNewEndY(final Rectangle2d endRect,
            final Pnt2d endPnt) {

        // Same mapping on the vertical axis: 0 at rect.y and 1 at rect.y + height.
        return (endPnt.y - endRect.y) / endRect.height;
    }

    /**
     * 矩形内のＸ座標と交わっているかを判断します。<br>
     * X1 <= X2 <= X3 成立の式
     *
     * @param srcRect
     *            Ｘ座標１& Ｘ座標３
     * @param pnt
     *            点２
     * @return 判定結果
     */
    public static boolean isOverlapXCoordinate(final Rectangle2d srcRect,
            final Pnt2d pnt) {
        return isOverlapXCoordinate(srcRect, pnt.x);
    }

    /**
     * 矩形と点のＹ座標が交わっているかを判断します。<br>
     * Y1 <= Y2 <= Y3 成立の式
     *
     * @param srcRect
     *            Ｙ座標１& Ｙ座標３
     * @param pnt
     *            点２
     * @return 判定結果
     */
    public static boolean isOverlapYCoordinate(final Rectangle2d srcRect,
            final Pnt2d pnt) {
        return isOverlapYCoordinate(srcRect, pnt.y);
    }

    /**
     * 矩形内のＸ座標と交わっているかを判断します。<br>
     * X1 <= X2 <= X3 成立の式
     *
     * @param srcRect
     *            Ｘ座標１& Ｘ座標３
     * @param x2
     *            Ｘ座標２
     * @return 判定結果
     */
    public static boolean isOverlapXCoordinate(final Rectangle2d srcRect,
            final double x2) {
        // Inclusive on both ends, so a value exactly on either edge counts as inside.
        if (srcRect.x <= x2 && srcRect.x + srcRect.width >= x2) {
            return true;
        }
        return false;
    }

    /**
     * 矩形のＹ座標と交わっているかを判断します。<br>
     * Y1 <= Y2 <= Y3 成立の式
     *
     * @param srcRect
     *            Ｙ座標１& Ｙ座標３
     * @param y2
     *            Ｙ座標２
     * @return 判定結果
     */
    public static boolean isOverlapYCoordinate(final Rectangle2d srcRect,
            final double y2) {
        if (srcRect.y <= y2 && srcRect.y + srcRect.height >= y2) {
            return true;
        }
        return false;
    }

    /**
     * 関連のソース側とターゲット側の矩形を使って経由点を最適化します。
     *
     * @param srcRel
     *            顕在化要素
     * @param srcPoints
     *            経由点
     * @return 最適化後の経由点
     */
    public static Pnt2d[] optimizeThroughPnts(
            final IBinaryRelationPresentation srcRel, final Pnt2d[] srcPoints) {
        // Takes both rectangles from the relation itself.
        return optimizeThroughPnts(srcPoints, srcRel.getSourceRect(),
                srcRel.getTargetRect());
    }

    /**
     * 経由点が１つだけの場合に、不要であれば除去します。<br>
     * その点が baseRect と tarRect の両方とＸ座標で交わっているか、
     * 両方とＹ座標で交わっている場合は除去します。
     *
     * @param configPoints
     *            配置で指定されている経由点
     * @param baseRect
     *            配置に関連する基点側(関係でいうソース側)矩形
     * @param tarRect
     *            配置に関連する対点側(関係でいうターゲット側)矩形
     * @return 除去した場合は空の配列、それ以外の場合は configPoints
     */
    public static Pnt2d[] optimizeThroughPnts(final Pnt2d[] configPoints,
            final Rectangle2d baseRect, final Rectangle2d tarRect) {
        // Only a single bend is ever removed. Arrays of any other length come back as the same
        // instance, unchanged.
        if (configPoints.length == 1) {
            final Pnt2d pnt = configPoints[0];
            // && binds tighter than ||. The bend goes if one vertical line at its x crosses both
            // rectangles, or one horizontal line at its y does, because then a straight segment
            // can join them without it.
            if (isOverlapXCoordinate(baseRect, pnt)
                    && isOverlapXCoordinate(tarRect, pnt)
                    || isOverlapYCoordinate(baseRect, pnt)
                    && isOverlapYCoordinate(tarRect, pnt)) {
                return new Pnt2d[0];
            }
        }
        return configPoints;
    }

    /**
     * ３点が直線に近いかを返します。<br>
     * ３点を含む矩形の幅または高さが <code>STRAIGHT_DOT</code> 未満かを判断します。
     *
     * @param pnt1
     *            指定点１
     * @param tarX
     *            指定点２
     * @param pnt2
     *            指定点３
     * @return 直線に近ければtrue、そうでない場合はfalse
     */
    public static boolean isStraightLine(final Pnt2d pnt1, final Pnt2d tarX,
            final Pnt2d pnt2) {

        // Starts from a zero-size box at pnt1; Rectangle2D.add grows it to cover each further
        // point.
        final Rectangle2D bound = new Rectangle2D.Double(pnt1.x, pnt1.y, 0, 0);
        bound.add(tarX);
        bound.add(pnt2);

        // Nearly vertical or nearly horizontal. For (0,0), (1,50), (0,100) the width is 1 < 2, so
        // the result is true.
        return (bound.getWidth() < STRAIGHT_DOT)
                || (bound.getHeight() < STRAIGHT_DOT);
    }

    /**
     * 水平かを判断します。
     *
     * @param pnt1
     *            指定点１
     * @param pnt2
     *            指定点２
     * @return 水平かどうか
     */
    public static boolean isHorizontalLine(final Pnt2d pnt1, final Pnt2d pnt2) {

        final Rectangle2D bound = new Rectangle2D.Double(pnt1.x, pnt1.y, 0, 0);
        bound.add(pnt2);

        // For (0,0) and (100,1.5) the box height is 1.5, under the 2-unit tolerance, so the pair
        // counts as horizontal.
        if (bound.getHeight() < STRAIGHT_DOT) {
            return true;
        }
        return false;
    }

    /**
     * 垂直かを判断します。
     *
     * @param pnt1
     *            指定点１
     * @param pnt2
     *            指定点２
     * @return 垂直かどうか
     */
    public static boolean isVerticalLine(final Pnt2d pnt1, final Pnt2d pnt2) {

        final Rectangle2D bound = new Rectangle2D.Double(pnt1.x, pnt1.y, 0, 0);
        bound.add(pnt2);

        // Same 2-unit tolerance, applied to the box width.
        if (bound.getWidth() < STRAIGHT_DOT) {
            return true;
        }
        return false;
    }

    /**
     * 直角指定線の条件で必要となるポイントを作成します。<br>
     * 必要となるポイントがあるためここで作成します。
     *
     * @param rel
     *            対象顕在化要素
     */
    public static void setConstraint(final IBinaryRelationPresentation rel) {

        // With no bends there is nothing to snap, so only the constraint flag is set.
        final Pnt2d[] thropoints = rel.getPoints();
        if (thropoints.length < 1) {
            rel.setRightAngleConstraint(true);
            return;
        }

        // The self-relation path needs the concrete BinaryRelationPresentation, so rel must be
        // that class here or the cast fails.
        if (isCreateSelfRelation(rel)) {
            ((BinaryRelationPresentation) rel).setSelfRelationPoints(thropoints);
        } else {
            // The end points are added so that every bend has a neighbour on each side.
            // makeNewPoints snaps the bends and leaves these two ends out of its result.
            final Pnt2d[] newPoints = new Pnt2d[thropoints.length + 2];
            newPoints[0] = rel.getSourceEndPnt();
            for (int i = 0; i < thropoints.length; i++) {
                newPoints[i + 1] = thropoints[i];
            }
            newPoints[newPoints.length - 1] = rel.getTargetEndPnt();

            final Pnt2d[] resultPoints = makeNewPoints(newPoints);
            rel.setPoints(resultPoints);
        }
        // Set on both branches, after the points are written.
        rel.setRightAngleConstraint(true);
    }

    /**
     * 自己参照の関係を作成する場合を判断します。<br>
     * <br>
     * 判断方針は以下のとおりです。 ソースとターゲットに異なる顕在化が設定済みの場合は false を返します。
     * それ以外で経由点が全て同じ場合、自己参照として扱います。<br>
     *
     * @param rel
     *            対象顕在化要素
     * @return 自己参照を作成する場合、true を返します。
     */
    public static boolean isCreateSelfRelation(
            final IBinaryRelationPresentation rel) {

        // Only two distinct non-null presentations rule out a self relation. If either one is
        // null, the decision falls to the points.
        final IUPresentation sourcePres = rel.getSourcePresentation();
        final IUPresentation targetPres = rel.getTargetPresentation();
        if (sourcePres != null && targetPres != null) {
            if (sourcePres != targetPres) {
                return false;
            }
        }
        final Pnt2d[] points = rel.getPoints();
        Pnt2d tempPoint = null;
        // True when every point equals the first by equals. An empty or single-point array also
        // yields true.
        for (final Pnt2d point : points) {
            if (tempPoint == null) {
                tempPoint = point;
            } else {
                if (!tempPoint.equals(point)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 直角指定の条件で指定された端点と経由点から新たに経由点を作成します。<br>
     * 端点は結果に含みません。重複した点は除去します。<br>
     *
     * @param orgPoints
     *            対象点
     * @return 加工結果
     */
    public static Pnt2d[] makeNewPoints(final Pnt2d[] orgPoints) {

        // Works on a copy, so the caller's array slots are not replaced.
        final Pnt2d[] newPoints = new Pnt2d[orgPoints.length];
        for (int i = 0; i < orgPoints.length; i++) {
            newPoints[i] = orgPoints[i];
        }

        // 新点座標の設定
        for (int i = 1; i < newPoints.length - 1; i++) {
            Pnt2d leftPoint = null;
            Pnt2d rightPoint = null;
            // Orders the neighbours by x so that getOptimizedPoint receives the leftmost one as
            // pnt1. With equal x, the previous point comes first.
            if (newPoints[i - 1].x > newPoints[i + 1].x) {
                leftPoint = newPoints[i + 1];
                rightPoint = newPoints[i - 1];
            } else {
                leftPoint = newPoints[i - 1];
                rightPoint = newPoints[i + 1];
            }
            // Example: neighbours (0,0) and (100,100) with a bend at (20,80). The candidates are
            // (0,100) and (100,0); the line is y = x, 80 > 20, so the bend becomes (0,100).
            newPoints[i] = getOptimizedPoint(newPoints[i], leftPoint, rightPoint);
        }

        // 重複したものを削除.
        final List<Pnt2d> refinedList = new ArrayList<Pnt2d>();
        // Skips index 0 and the last index to drop the end points. Only consecutive duplicates are
        // removed: [A,B,B,A] becomes [A,B,A].
        for (int i = 1; i < newPoints.length - 1; i++) {
            final Pnt2d pnt = newPoints[i];
            if (refinedList.isEmpty()
                    || !refinedList.get(refinedList.size() - 1).equals(pnt)) {
                refinedList.add(pnt);
            }
        }
        return refinedList.toArray(new Pnt2d[0]);
    }

    /**
     * 直角指定線の条件で指定された基準の２点から新たに新点座標を作成します。<br>
     * 候補は x1y2 と x2y1 の２点です。<br>
     * pnt1 と pnt2 とを結ぶ直線に対する基準点の位置で候補を選びます。<br>
     * 基準点が x1y2, x2y1 のどれかと一致している場合は基準点をそのまま返します。<br>
     *
     * @param basePoint
     *            基準点
     * @param pnt1
     *            座標系となる参考点
     * @param pnt2
     *            座標系となる参考点
     * @return 新点座標
     */
    public static Pnt2d getOptimizedPoint(final Pnt2d basePoint,
            final Pnt2d pnt1, final Pnt2d pnt2) {
        // These are the two other corners of the axis-aligned box spanned by pnt1 and pnt2. A bend
        // at either one gives a horizontal and a vertical segment.
        final Pnt2d pointx1y2 = new Pnt2d(pnt1.x, pnt2.y);
        final Pnt2d pointx2y1 = new Pnt2d(pnt2.x, pnt1.y);

        // A point already at a corner is returned as the same instance.
        if (pointx1y2.equals(basePoint) || pointx2y1.equals(basePoint)) {
            return basePoint;
        }

        // Line through the two points as y = a·x + b. If pnt1 equals pnt2, a is NaN and the else
        // branch runs, but both candidates then equal that point, so the result is the same.
        final double a = ((pnt2.y - pnt1.y) / (pnt2.x - pnt1.x));
        final double b = pnt1.y - a * pnt1.x;

        // Equal x gives an infinite slope. x1y2 then sits at pnt2's position.
        if (Double.isInfinite(a)) {
            return pointx1y2;
        } else if (a > 0) {
            // Returns the corner on the same side of the line as basePoint: with a > 0, x1y2 lies
            // above it. A point exactly on the line gets x2y1.
            if (basePoint.y > a * basePoint.x + b) {
                return pointx1y2;
            } else {
                return pointx2y1;
            }
        } else {
            // With a ≤ 0, x1y2 lies on or below the line, so ties go to x1y2. With a = 0 both
            // corners lie on the line and the bend lands on pnt1 or pnt2.
            if (basePoint.y <= a * basePoint.x + b) {
                return pointx1y2;
            } else {
                return pointx2y1;
            }
        }
    }

    /**
     * 初期設定の線形状を設定します。
     *
     * @param rel
     *            対象関連
     */
    public static void setInitialLineShape(
            final IBinaryRelationPresentation rel) {
        // Without loaded preferences the relation is left untouched.
        if (AppContext.preferences == null) {
            return;
        }

        String lineShape = AppContext.preferences.getLineShape();
        // Only ER subtype relations have curve shapes replaced. Every other type keeps the
        // preference value as is.
        if (rel instanceof IERSubtypeRelationshipPresentation) {
            lineShape = excludeCurve(lineShape);
        }

        setLineShape(rel, lineShape);
    }

    /**
     * システムプロパティ中に記述されたプロパティに従って、 線形状を設定します。
     *
     * @param rel
     *            対象関連
     */
    public static void setLineShapeSynWithSystemProperty(
            final IBinaryRelationPresentation rel) {
        if (AppContext.preferences == null) {
            return;
        }

        // Same flow as setInitialLineShape; only the source of the shape string differs.
        String lineShape = AppContext.preferences
                .getProperty("uml.class_diagram.line_shape.selected");
        if (rel instanceof IERSubtypeRelationshipPresentation) {
            lineShape = excludeCurve(lineShape);
        }

        setLineShape(rel, lineShape);
    }

    /**
     * ER のサブタイプ関係に対して線形状に curve が指定された場合は line に置き換えます。
     */
    private static String excludeCurve(final String org) {
        // Any other value, null included, is returned unchanged, because the equals calls are made
        // on the literals.
        if ("curve".equals(org)) {
            return "line";
        } else if ("curve_right_angle".equals(org)) {
            return "line_right_angle";
        } else {
            return org;
        }
    }

    /**
     * Stores the shape under "line.shape" first, then makes the points orthogonal only for the two
     * right-angle shapes. Other shapes set the style alone and leave the constraint flag as it
     * was.
     */
    private static void setLineShape(
            final IBinaryRelationPresentation rel, final String lineShape) {
        StyleSupport.setValueWithSetChanged(rel, "line.shape", lineShape);

        boolean isRightAngle = false;
        if ("line_right_angle".equals(lineShape)) {
            isRightAngle = true;
        } else if ("curve_right_angle"
                .equals(lineShape)) {
            isRightAngle = true;
        }
        if (isRightAngle) {
            setConstraint(rel);
        }
    }

    /**
     * 直角指定にする参照線の座標を調整します。
     *
     * @param oldPoints
     *            直角指定前の参照座標
     * @param oldSrcRect
     *            始点の矩形
     * @param oldTarRect
     *            終点の矩形
     * @return 直角指定にするために使用する座標
     */
    public static Pnt2d[] getAdjustedRightAnglePoints(
            final Pnt2d[] oldPoints, final Rectangle2d oldSrcRect,
            final Rectangle2d oldTarRect) {
        // oldPoints holds the end points first and last, with bends between; it needs at least two
        // entries or copyOfRange throws. points aliases the caller's array, and thrus is a shallow
        // copy. thrus[0] and points[1] are therefore one object, so each pair of assignments below
        // changes a single Pnt2d, which the caller also sees.
        final Pnt2d[] points = oldPoints;
        final Pnt2d[] thrus = Arrays.copyOfRange(oldPoints, 1, oldPoints.length - 1);

        // Squares the first segment when it is neither vertical nor horizontal. If the next
        // segment is closer to horizontal, the first becomes vertical. Example: (0,0), (10,20),
        // (100,25): the second segment's angle is about 3.09 rad, above 3π/4, so it is horizontal
        // and the bend becomes (0,20).
        if ((points.length > 2 && points[0].x != points[1].x) && (points[0].y != points[1].y)) {

            if (isAngleCloserToHorizontal(points[1], points[2])) {
                thrus[0].x = points[0].x;
                points[1].x = points[0].x;
            } else {
                thrus[0].y = points[0].y;
                points[1].y = points[0].y;
            }
        }
        // Mirrors the block above for the last segment, judged by the segment before it. With one
        // bend, both blocks adjust that same point.
        if ((points.length > 2 && points[points.length - 1].x != points[points.length - 2].x)
                && (points[points.length - 1].y != points[points.length - 2].y)) {
            if (isAngleCloserToHorizontal(points[points.length - 2], points[points.length - 3])) {
                thrus[thrus.length - 1].x = points[points.length - 1].x;
                points[points.length - 2].x = points[points.length - 1].x;
            } else {
                thrus[thrus.length - 1].y = points[points.length - 1].y;
                points[points.length - 2].y = points[points.length - 1].y;
            }
        }

        // Returns thrus itself unless a single bend can be dropped.
        Pnt2d[] newPoints = optimizeThroughPnts(thrus, oldSrcRect,
                oldTarRect);
        final int last = points.length - 1;

        // New bends are built only when none remain and the end points are more than 2 units apart
        // on both axes.
        if (newPoints.length == 0
                && !RightAngleUtil.isHorizontalLine(points[0], points[last])
                && !RightAngleUtil.isVerticalLine(points[0], points[last])) {
            // Rectangles overlapping in x are stacked, so the route is vertical, horizontal,
            // vertical through the gap's middle. Example: src y 0..40, tar y 100..140 gives y =
            // (40+100)/2 = 70 for both bends.
            if (RightAngleUtil.isOverlapXCoordinate(oldSrcRect, oldTarRect)) {
                newPoints = new Pnt2d[2];
                if (oldSrcRect.getMaxY() < oldTarRect.getMaxY()) {
                    newPoints[0] = new Pnt2d(points[0].x,
                            (oldSrcRect.getMaxY() + oldTarRect.getMinY())
                            / 2);
                } else {
                    newPoints[0] = new Pnt2d(points[0].x,
                            (oldTarRect.getMaxY() + oldSrcRect.getMinY())
                            / 2);
                }
                newPoints[1] = new Pnt2d(points[last].x, newPoints[0].y);
            } else if (RightAngleUtil.isOverlapYCoordinate(oldSrcRect, oldTarRect)) {
                newPoints = new Pnt2d[2];
                if (oldSrcRect.getMaxX() < oldTarRect.getMaxX()) {
                    newPoints[0] = new Pnt2d((oldSrcRect.getMaxX() + oldTarRect.getMinX())
                            / 2, points[0].y);
                } else {
                    newPoints[0] = new Pnt2d((oldTarRect.getMaxX() + oldSrcRect.getMinX())
                            / 2, points[0].y);
                }
                newPoints[1] = new Pnt2d(newPoints[0].x, points[last].y);

            } else {
                // With no overlap on either axis, a single L bend goes below or above the start
                // point, at the end point's height.
                final Pnt2d newPnt = new Pnt2d(points[0].x, points[last].y);
                newPoints = new Pnt2d[1];
                newPoints[0] = newPnt;
            }
        }

        return newPoints;
    }

    /**
     * atan2(1,1) is π/4 and atan2(1,-1) is 3π/4. Nothing shown reassigns them.
     */
    private static double verticalMinAngle = Math.atan2(1, 1);
    private static double verticalMaxAngle = Math.atan2(1, -1);

    /**
     * 2点を接続したときの線分の角度が水平に近ければtrue、垂直に近ければfalseを返す
     * @param startPoint 始点
     * @param endPoint 終点
     * @return 接続線の角度判定結果
     */
    public static boolean isAngleCloserToHorizontal(Pnt2d startPoint, Pnt2d endPoint) {
        // abs folds the angle into 0..π. A segment counts as horizontal within 45° of 0 or π;
        // exactly 45° or 135° counts as vertical. Example: dx = 10, dy = 3 gives about 0.29 rad,
        // so the result is true. Coincident points give 0 and also return true.
        double angle = Math.abs(Math.atan2(startPoint.y - endPoint.y, startPoint.x - endPoint.x));
        return angle > verticalMaxAngle || verticalMinAngle > angle;

    }
}
