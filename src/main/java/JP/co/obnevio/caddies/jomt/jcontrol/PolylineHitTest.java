/*
 * Static hit tests on polylines given as point arrays, with no shared state. They pick the point
 * nearest a position within a radius, by default half the DrawingSettings handle size. They map a
 * hit on a relation's outer points back to its full point list. They find the first segment that
 * crosses a small square around a position, or the segment at least distance. They also check
 * whether a three-point bend has matching angles.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import unnamed.DrawingSettings;

/**
 * ポリライン形状のデータに対する、指定された位置のヒットテストを行うユーティリティクラスです。
 */
public class PolylineHitTest {

    /**
     * 配列中で指定された位置から半径r以内で一番近い位置に合致する点を返します。
     * 複数ある場合は一番近い点を返します。
     * 範囲外は -1 を返します。
     */
    public static int findNearestPointWithin(
        Pnt2d targetPos,
        Pnt2d[] array,
        double r) {

        // The test is on squared distances against r² + 1, so with r = 4 a point at squared
        // distance 16.5 still counts. The result stays -1 when nothing is under the threshold or
        // when the array is null.
        int result = -1;
        double minDistSquare = (r * r) + 1;
        if (array != null) {
            double curDistSquare;
            double distSquare = minDistSquare;
            Pnt2d linePos;

            for (int i = 0; i < array.length; i++) {
                linePos = array[i];
                curDistSquare = linePos.distanceSq(targetPos);
                // The comparison is strict, so of several points at the same distance the one with
                // the lowest index is kept.
                if (curDistSquare < minDistSquare && curDistSquare < distSquare) {
                    distSquare = curDistSquare;
                    result = i;
                }

            }
        }
        return result;
    }

    /**
     * 配列中で指定された位置から getHandleSize() / 2 以内で一番近い位置に合致する点を返します。
     * 複数ある場合は一番近い点を返します。
     * 範囲外は -1 を返します。
     */
    public static int findNearestPoint(
        Pnt2d targetPos,
        Pnt2d[] array) {

        return findNearestPointWithin(targetPos, array, DrawingSettings.getHandleSize() / 2);
    }

    /**
     * 指定された位置に最も近い関連点の一つを返します。
     * 範囲外は -1 を返します。
     */
    public static int findNearestPointOnRelation(
        Pnt2d targetPos, IBinaryRelationPresentation rp) {

        int pointIndex = -1;
        Pnt2d[] allPoints = rp.getAllPoints();
        Pnt2d[] outerPoints = rp.getOuterPoints();
        // A hit on the first outer point keeps index 0, and a hit on the last maps to the last
        // index of allPoints, so ends are reported in allPoints numbering. A miss or an inner
        // outer point falls back to a search of allPoints. With 4 outer and 7 total points, a hit
        // on outer point 3 returns 6.
        if (outerPoints != null) {
            pointIndex = findNearestPoint(targetPos, outerPoints);
            if (pointIndex == 0 || pointIndex == outerPoints.length - 1) {
                if (pointIndex == outerPoints.length - 1) {
                    pointIndex = allPoints.length - 1;
                }
            } else {
                pointIndex = findNearestPoint(targetPos, allPoints);
            }
        } else {
            pointIndex = findNearestPoint(targetPos, allPoints);
        }
        return pointIndex;
    }

    /**
     * 指定された位置に一番近いポリラインのインデックス値を返します。
     * インデックス値は始点からセグメントが連結された順番で 0 から開始します。
     * 範囲外は -1 を返します。
     */
    public static int findSegmentHit(Pnt2d targetPosition, Pnt2d[] allPoses) {

        // The position is widened to a 10 by 10 square centred on it. The first segment that
        // crosses the square is returned, not the nearest one. Arrays with fewer than two points
        // give -1.
        Rectangle2d rect = new Rectangle2d(
            targetPosition.x - 5, targetPosition.y - 5, 10, 10);
        Line2d line;
        for (int i = 0; i < allPoses.length - 1; i++) {
            line = new Line2d(allPoses[i], allPoses[i + 1]);
            if (line.intersects(rect)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 指定されたポリラインが対称のエルボーであるか検査します。
     * 対称エルボーとは、線分を折り曲げた形の内、二つのセグメントの角度が等しい形状のことを指します。
     * @return true: 対称エルボー, false: 左右非対称
     */
    public static boolean isSymmetricElbow(Pnt2d[] allPoints) {
        // Only three-point polylines can pass. Each segment angle is atan2 of the earlier point
        // minus the later one. The result is true when both angles are on the same side (both at
        // most 0, or both above 0) and their magnitudes differ by under 0.2 radians. For example
        // 0.5 and 0.65 pass, while 0.5 and 0.75 fail.
        if (allPoints.length == 3) {
            double distY1 = allPoints[0].y - allPoints[1].y;
            double distX1 = allPoints[0].x - allPoints[1].x;

            double distY2 = allPoints[1].y - allPoints[2].y;
            double distX2 = allPoints[1].x - allPoints[2].x;

            double tan1 = Math.atan2(distY1, distX1);
            double tan2 = Math.atan2(distY2, distX2);

            if ((tan1 <= 0.0 && tan2 > 0.0)
                || (tan1 > 0.0 && tan2 <= 0.0)) {
                return false;
            }

            if (Math.abs(Math.abs(tan1) - Math.abs(tan2)) < 0.200000) {
                return true;
            }
        }
        return false;
    }

    /**
     * 直線セグメントの始点から0の番号を付けたときの、指定された位置に一番近いセグメントの番号を返します。
     */
    public static int findClosestSegment(Pnt2d p, Pnt2d[] points) {

        // At least two points are needed. Segment 0 is the starting best, and a later segment
        // replaces it only when it is strictly closer, so ties keep the lower index.
        int index = 0;
        double distance = new Line2d(points[0], points[1]).ptSegDist(p);
        for (int i = 1; i < points.length - 1; i++) {
            double segmentDistance = new Line2d(points[i], points[i + 1]).ptSegDist(p);
            if (segmentDistance < distance) {
                index = i;
                distance = segmentDistance;
            }
        }

        return index;
    }
}
