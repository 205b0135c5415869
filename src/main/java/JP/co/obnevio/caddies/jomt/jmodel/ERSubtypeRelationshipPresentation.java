/*
 * Manages an ER subtype relationship drawn as a right-angled generalization line that passes
 * vertically through a small label rectangle, the subtype marker. The label is held in one field
 * and linked back through its composite parent; its size comes from the diagram notation ("IDEF1X"
 * or other) and the model's conclusive flag. updatePointsForRect routes the line from the super
 * entity down through the label's top and bottom edges to the sub entity, and
 * updatePointsForRightAngle repairs an existing route. Observer updates recenter and resize the
 * label, while group placement gives every client in a generalization group one shared label
 * position. Fill colour and style keys are redirected to the label.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.PolygonPointLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.ColorValue;

/**
 * 
 * ERサブタイプリレーションシッププレゼンテーション
 * 
 */
public class ERSubtypeRelationshipPresentation extends GeneralizationPresentation implements IERSubtypeRelationshipPresentation{
	 
    
	/**
	 * A fixed serial version keeps the serialized form of this class stable across builds.
	 */
	private static final long serialVersionUID = -965263804371251085L;
	/**
     * ラベルプレゼンテーションへの参照。
     */
    private ILabelPresentation rect;

    /**
     * 構築します。
     */
    public ERSubtypeRelationshipPresentation() {
        super();
        // With this on, updatePointsForRightAngle below takes over reshaping the line into
        // horizontal and vertical segments.
        setRightAngleConstraint(true);
    }

    /**
     * ラベルプレゼンテーションを返します。
     * 
     * @return ラベルプレゼンテーション
     */
    public ILabelPresentation getRect() {
        return rect;
    }

    /**
     * ラベルプレゼンテーションを設定します。
     * 
     */
    public void setRect(ILabelPresentation rect) {
        // The change is flagged before the swap so that the next notifyObservers reports it. The
        // argument must not be null, because its composite parent is set unconditionally below.
        setChanged();
        if (this.rect != null) {
            // The old label is detached first, so it no longer points back to this relationship
            // once it is replaced.
            this.rect.setCompositeParent(null);
        }
        this.rect = rect;
        this.rect.setCompositeParent(this);
    }

    /**
     * ラベルプレゼンテーションの座標を設定します。
     * 
     * @param intPnt
     *            座標
     */
    public void updateRectLoc(Pnt2d intPnt) {
        setChanged();
        // The point is the label's top-left corner, not its centre. The label must already be set.
        rect.setLocation(intPnt);
    }

    /**
     * ラベルプレゼンテーションの中心座標を設定します。
     */
    public void setRectCenter(Pnt2d intPnt) {
        // This converts a centre to a top-left corner: a centre of (100, 50) with a 20×10 label
        // gives a location of (90, 45). Unlike updateRectLoc, it does not call setChanged.
        Pnt2d newIntPnt = new Pnt2d();
        newIntPnt.x = intPnt.x - rect.getWidth() / 2;
        newIntPnt.y = intPnt.y - rect.getHeight() / 2;
        rect.setLocation(newIntPnt);
    }

    /**
     * ラベルの更新時、座標を更新します。
     */
    public void updatePointsForRect() {
        // Nothing is rebuilt until the full point list exists.
        if (allPoints != null) {
            setChanged();
            IEREntityPresentation superPs = (IEREntityPresentation) getSuperPresentation();
            Pnt2d startPoint;
            Pnt2d endPoint;

            // this points: allPoints[0], allPoints[allPoints.length-1].
            if (superPs.getRect().contains(allPoints[0])) {
                startPoint = allPoints[0];
                endPoint = allPoints[allPoints.length - 1];
            } else {
                startPoint = allPoints[allPoints.length - 1];
                endPoint = allPoints[0];
            }

            Pnt2d rectCenter = getRect().getCenterPoint();
            // result holds four bend points: two that bring the line to the label's top edge
            // (minY) and two that leave from its bottom edge (maxY), both at the label's centre x.
            Pnt2d[] result = new Pnt2d[4];
            // super
            if (startPoint.y > getRect().getMinY()) {
                result[0] = new Pnt2d(startPoint.x, getRect().getMinY());
                result[1] = new Pnt2d(rectCenter.x, getRect().getMinY());

            } else {
                // For a start whose y is at or above minY: if the label's centre x is outside the
                // super entity's horizontal span, the line runs across at the start's y and then
                // down. Otherwise it bends halfway, e.g. start (50, 20) with minY 100 gives bends
                // (50, 60) and (rectCenter.x, 60).
                if (!superPs.getRect().containsX(rectCenter.x)) {
                    result[0] = new Pnt2d(rectCenter.x, startPoint.y);
                    result[1] = new Pnt2d(rectCenter.x, getRect().getMinY());
                } else {
                    double y2 = (getRect().getMinY() + startPoint.y) / 2;
                    result[0] = new Pnt2d(startPoint.x, y2);
                    result[1] = new Pnt2d(rectCenter.x, y2);
                }
            }

            // sub
            IEREntityPresentation subPs = (IEREntityPresentation) getSubPresentation();
            // The sub side mirrors the super side, using the label's bottom edge maxY and the end
            // point.
            if (getRect().getMaxY() > endPoint.y) {
                result[2] = new Pnt2d(rectCenter.x, getRect().getMaxY());
                result[3] = new Pnt2d(endPoint.x, getRect().getMaxY());
            } else {
                if (!subPs.getRect().containsX(rectCenter.x)) {
                    result[2] = new Pnt2d(rectCenter.x, getRect().getMaxY());
                    result[3] = new Pnt2d(rectCenter.x, endPoint.y);
                } else {
                    double y3 = (getRect().getMaxY() + endPoint.y) / 2;
                    result[2] = new Pnt2d(rectCenter.x, y3);
                    result[3] = new Pnt2d(endPoint.x, y3);
                }
            }

            // The full route is always six points, start + four bends + end, before pruning.
            List<Pnt2d> resultList = new ArrayList<Pnt2d>();
            resultList.add(startPoint);
            resultList.addAll(Arrays.asList(result));
            resultList.add(endPoint);
            result = resultList.toArray(new Pnt2d[resultList.size()]);

            // points keeps the pruned route. Its outer points are dropped when they equal the
            // source or target end points.
            this.points = removeNeedlessPoint(result);
        }
    }

    /**
     * 不要点を削除します。
     * 
     * @param resultPoints
     *            点群
     * @return 不要点を削除した後の点群
     */
    private Pnt2d[] removeNeedlessPoint(Pnt2d[] resultPoints) {
        List<Pnt2d> listNeedless = new ArrayList<Pnt2d>();
        List<Pnt2d> listFinal = new ArrayList<Pnt2d>();
        // A middle point is marked needless when Line2d judges it to lie on the line through its
        // two original neighbours. Earlier removals are not taken into account. For example,
        // (0,0),(0,5),(0,10),(5,10) marks only (0,5).
        for (int i = 1; i < resultPoints.length - 1; i++) {
            Line2d line = new Line2d(resultPoints[i - 1], resultPoints[i + 1]);
            if (line.isPointOnLine(resultPoints[i])) {
                listNeedless.add(resultPoints[i]);
            }
        }
        for (int i = 0; i < resultPoints.length; i++) {
            // Removal uses List.contains, so every entry that equals a marked point is dropped,
            // not just the marked position.
            if (!listNeedless.contains(resultPoints[i]))
                listFinal.add(resultPoints[i]);
        }
        // The emptiness checks keep get(0) and get(size-1) from failing when every point was
        // pruned.
        if (!listFinal.isEmpty() && getSourceEndPnt().equals(listFinal.get(0)))
            listFinal.remove(0);

        if (!listFinal.isEmpty()
                && getTargetEndPnt().equals(
                        listFinal.get(listFinal.size() - 1)))
            listFinal.remove(listFinal.size() - 1);

        return listFinal.toArray(new Pnt2d[listFinal.size()]);
    }

    /**
     * 状態を保存します。
     */
    public void storeState(Hashtable hash) {
        // A copy of the label is stored under "e36" ahead of the superclass state. Any Throwable,
        // checked or not, is rethrown unchanged through sneakyThrow.
        try {
            if (rect != null)
                hash.put("e36", rect
                        .clone());
            super.storeState(hash);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * 状態を復帰します。
     */
    public void restoreState(Hashtable hash) {
        Object o;
        // If the key is absent, the current label is kept. The stored object is assigned directly,
        // not through setRect.
        if ((o = hash.get("e36")) != null)
            rect = (ILabelPresentation) o;

        super.restoreState(hash);
    }

    /**
     * 状態を更新します。
     */
    public void update(Observable o, Object arg) {
        // The label steps run after the superclass update, and observers are notified only after
        // both finish.
        if (isValid()) {
            super.update(o, null);
            update();
            notifyObservers(null);
        }
    }

    /**
     * 状態を更新します。
     */
    private void update() {
        // The order matters. updateRectLocation reads the centre using the old width before
        // updateRectWidth changes it. A label at x 90 and width 20 has centre 100, so IDEF1X moves
        // it to x 87.5 with width 25, and the centre stays at 100. updateBottomPoint then uses the
        // new height.
        updateRectLocation();
        updateRectWidth();
        updateRectHight();
        updateBottomPoint();
    }

    /**
     * サブタイプラベルの座標を更新します。
     * 
     * @param group
     *            ジェネリゼーショングループ
     */
    protected void setRectForSubType(IGeneralizationGroupPresentation group) {
        if (isSuppressUpdate()) {
            return;
        }
        // All and outer points are recomputed first, because both the placement and
        // isValidSubtypeLocation read them.
        updateAllPoints();
        updateOuterPoints();
        IEREntityPresentation superPs;
        if (!group.getClients().isEmpty()) {
            // If the clients' labels already share one location on this line, user placement is
            // kept untouched.
            if (isValidSubtypeLocation(group)) {
                // サブタイプラベルの位置を設定済の場合は処理しない。
                return;
            }
            superPs = (IEREntityPresentation) getSuperPresentation();

            double newX;
            double newY;

            // For direction 0, the label is centred on the first point's x. Its y is halfway
            // between the super entity's near edge and the second point, raised by 10. For
            // example, points (100, 50) and (100, 150) with a super height of 40 give a y of
            // (50+20+150)/2-10 = 100, and a 20-wide label gets x 90.
            if (group.getBundledDirection() == 0) {
                newX = allPoints[0].x - getRect().getWidth() / 2;
                if (allPoints[0].y <= allPoints[1].y) {
                    // super is above sub
                    newY = (allPoints[0].y + superPs.getHeight() / 2 + allPoints[1].y) / 2 - 10;
                } else {
                    // sub is above super
                    newY = (allPoints[0].y - superPs.getHeight() / 2 + allPoints[1].y) / 2 - 10;
                }
            } else {
                // The horizontal case mirrors this: halfway along x using the super entity's
                // width, with the label centred vertically on the first point's y.
                if (allPoints[0].x <= allPoints[1].x) {
                    // super is left of sub
                    newX = (allPoints[0].x + superPs.getWidth() / 2 + allPoints[1].x) / 2 - 10;
                } else {
                    // sub is left of super
                    newX = (allPoints[0].x - superPs.getWidth() / 2 + allPoints[1].x) / 2 - 10;
                }
                newY = allPoints[0].y - getRect().getHeight() / 2;
            }
            // Every client must be an IERSubtypeRelationshipPresentation. All of them are moved to
            // the same top-left point.
            for (int i = 0; i < group.getClients().size(); i++) {
                ((IERSubtypeRelationshipPresentation) group.getClients().get(i))
                        .updateRectLoc(new Pnt2d(newX, newY));
            }
        }
    }

    /**
     * サブタイプラベルの位置設定済か否かを判定します。
     * 
     * @param group
     *            ジェネリゼーショングループ
     * @return boolean サブタイプラベルの位置設定済の場合はtrue
     */
    private boolean isValidSubtypeLocation(IGeneralizationGroupPresentation group) {
        // This is called only with at least one client. The first client's label must have its
        // centre on this line's outer polyline.
        ILabelPresentation r = ((IERSubtypeRelationshipPresentation) group
                .getClients().get(0)).getRect();
        if (!isOnLine(r)) {
            return false;
        }
        Pnt2d p = r.getLocation();
        // Locations are compared with equals against the first client's, so one differing label
        // makes the group count as unplaced.
        for (int i = 1; i < group.getClients().size(); i++) {
            if (!p.equals(((IERSubtypeRelationshipPresentation) group
                    .getClients().get(i)).getRect().getLocation())) {
                return false;
            }
        }
        return true;
    }

    /**
     * サブタイプラベルの座標がジェネリゼーショングループのプレゼンテーション座標上にあるか否かを判定します。
     * 
     * @param rect
     *            ラベルプレゼンテーション
     * @return サブタイプラベルの座標がジェネリゼーショングループのプレゼンテーション座標上の場合はtrue
     */
    private boolean isOnLine(ILabelPresentation rect) {
        java.awt.geom.Point2D p = new java.awt.geom.Point2D.Double(rect
                .getCenterX(), rect.getCenterY());
        // Each outer segment is tested in order, and the first segment that contains the point
        // settles the result as true.
        for (int i = 0; i < getOuterPoints().length - 1; i++) {
            java.awt.geom.Line2D l = new java.awt.geom.Line2D.Double(
                    getOuterPoints()[i].x, getOuterPoints()[i].y,
                    getOuterPoints()[i + 1].x, getOuterPoints()[i + 1].y);
            // A zero-length segment ends the search with false unless its point equals p.
            if (getOuterPoints()[i].equals(getOuterPoints()[i + 1])
                    && !getOuterPoints()[i].equals(p)) {
                return false;
            }
            // Intersecting with a zero-length line at p tests whether p lies on segment l.
            if (l.intersectsLine(p.getX(), p.getY(), p.getX(), p.getY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * サブタイプラベルの座標を更新します。
     */
    private void updateRectLocation() {
        // The top y is kept while x is shifted by half of the width about to be set (12.5 for
        // IDEF1X, otherwise 10). The diagram must be a UERDiagram.
        double newX;
        double newY = rect.getLocation().y;
        if ("IDEF1X".equals(((UERDiagram) diagram).getNotation())) {
            newX = rect.getCenterX() - 12.5;
        } else {
            newX = rect.getCenterX() - 10;
        }
        updateRectLoc(new Pnt2d(newX, newY));
    }

    /**
     * サブタイプラベルの幅を更新します。
     */
    private void updateRectWidth() {
        if ("IDEF1X".equals(((UERDiagram) diagram).getNotation())) {
            rect.setWidth(25);
        } else {
            rect.setWidth(20);
        }
    }

    /**
     * サブタイプラベルの高さを更新します。
     */
    private void updateRectHight() {

        // IDEF1X labels are 25 wide, and 25 high when conclusive or 20 when not. Other notations
        // use 20×10.
        if ("IDEF1X".equals(((UERDiagram) diagram).getNotation())) {
            if (((ERSubtypeRelationship) getModel()).isConclusive()) {
                rect.setHeight(25);
            } else {
                rect.setHeight(20);
            }
        } else {
            rect.setHeight(10);
        }
    }

    /**
     * 描画順を設定します。
     * 
     * @param depth
     *            描画順
     */
    public void setDepth(int depth) {
        super.setDepth(depth);
    }

    /**
     * ERサブタイプの矩形を設定します。<br>
     */
    public void setRectForErSubType() {
        ILabelPresentation er = new LabelPresentation();
        // When there are exactly two bend points, they place the label; otherwise the first two of
        // all points do. That path needs at least two points.
        Pnt2d[] point = getPoints();
        Pnt2d[] outerPoints = getAllPoints();
        double x;
        double y;
        if ("IDEF1X".equals(((UERDiagram) getDiagram()).getNotation())) {
            if (point.length == 2) {
                x = point[0].x - 12.5;
            } else {
                x = outerPoints[0].x - 12.5;
            }
            er.setWidth(25);
            if (((ERSubtypeRelationship) getModel()).isConclusive()) {
                er.setHeight(25);
            } else {
                er.setHeight(20);
            }
        } else {
            if (point.length == 2) {
                x = point[0].x - 10;
            } else {
                x = outerPoints[0].x - 10;
            }
            er.setWidth(20);
            er.setHeight(10);
        }
        // Non-IDEF1X example: bends (100, 40) and (100, 160) give x 90 and y (40+160)/2-10 = 90.
        if (point.length == 2) {
            y = (point[0].y + point[1].y) / 2 - 10;
        } else {
            y = (outerPoints[0].y + outerPoints[1].y) / 2 - 10;
        }

        er.setLocation(new Pnt2d(x, y));
        // The new label is attached before updatePointsForRect, which reads it through getRect.
        setRect(er);
        updatePointsForRect();
        // The label's depth is set one below this line's depth.
        er.setDepth(getDepth() - 1);
    }

    /**
     * With a label present, the name sits immediately to its left, top-aligned with it. Without
     * one, the superclass placement applies.
     */
    protected void updateNamePsLocation() {
        ILabelPresentation rect = getRect();
        if (rect == null) {
            super.updateNamePsLocation();
        } else {
            Pnt2d p = rect.getLocation();
            if (p != null) {
                namePresentation
                        .setLocation(new Pnt2d(p.x - namePresentation.getWidth(), p.y));
            }
        }
    }

    /**
     * ERサブタイプを直角に維持する為に形状を更新します。<br>
     */
    public void updatePointsForRightAngle() {
        // Shared lines keep the superclass routing, and without a label there is nothing to align.
        if (isShared()) {
            super.updatePointsForRightAngle();
            return;
        }
        if (getRect() == null) {
            return;
        }
        // bottomY is the label's location y and topY is that plus the height. The start side
        // compares against bottomY and the end side against topY.
        double bottomY = getRect().getLocation().y;
        double topY = getRect().getLocation().y + getRect().getHeight();
        updateAllPoints();
        Pnt2d[] outerPoints = getAllPoints();
        if (outerPoints == null || getOuterPoints() == null) {
            return;
        }
        updatePointsForRightAngle(bottomY, topY, outerPoints);

    }

    private void updatePointsForRightAngle(double bottomY, double topY,
            Pnt2d[] outerPoints) {
        double centerX = getRect().getCenterX();
        double centerY = getRect().getCenterY();
        IEREntityPresentation sourceEndPs = (IEREntityPresentation) getSuperPresentation();
        IEREntityPresentation targetEndPs = (IEREntityPresentation) getSubPresentation();
        // With only two outer points, there is no existing bend to adjust, so the route is rebuilt
        // from scratch.
        if (outerPoints.length == 2) {
            updatePointsForRect();
        } else {
            // start side
            if (RightAngleUtil.isHorizontalLine(outerPoints[1], outerPoints[2])) {
                // If the segment from outer point 1 to 2 is horizontal and the label's centre is
                // on the first shape segment, two bends are prepended. This happens either by
                // recentering the label on the start's x or by adding an approach along the
                // label's top edge.
                Pnt2d[] shapeOuterPoints = getOuterPoints();
                Pnt2d[] firstSegment = {shapeOuterPoints[0], shapeOuterPoints[1]};
                if (PolygonPointLocator.getIndexOnLine(new Pnt2d(centerX, centerY), firstSegment) != -1) {
                    Pnt2d[] newPoints = new Pnt2d[points.length + 2];
                    Pnt2d location = getRect().getLocation();
                    if (outerPoints[0].y < location.y) {
                        newPoints[0] = new Pnt2d(outerPoints[0]);
                        newPoints[1] = new Pnt2d(outerPoints[0].x, outerPoints[1].y);
                        setRectCenter(new Pnt2d(outerPoints[0].x, centerY));
                    } else {
                        newPoints[0] = new Pnt2d(outerPoints[0].x, location.y);
                        newPoints[1] = new Pnt2d(centerX, location.y);
                    }
                    for (int i = 0; i < points.length; i++) {
                        newPoints[i + 2] = points[i];
                    }
                    points = newPoints;
                } else {
                    // Otherwise the first bend is moved onto the start's x. outerPoints is updated
                    // too, so the end-side checks below read the adjusted value.
                    points[0].x = outerPoints[0].x;
                    outerPoints[1].x = outerPoints[0].x;
                }
            } else if (outerPoints[0].y > bottomY) {
                // When the start is below the label's top, an elbow at (start x, second point y)
                // is prepended, making the first run vertical.
                Pnt2d[] newPoints = new Pnt2d[points.length + 1];
                newPoints[0] = new Pnt2d();
                newPoints[0].x = outerPoints[0].x;
                newPoints[0].y = outerPoints[1].y;
                for (int i = 0; i < points.length; i++) {
                    newPoints[i + 1] = points[i];
                }
                points = newPoints;
            } else {
                // Otherwise the first bend takes the start's y, making the first run horizontal.
                points[0].y = outerPoints[0].y;
                outerPoints[1].y = outerPoints[0].y;
            }

            // end side
            if (RightAngleUtil.isHorizontalLine(outerPoints[outerPoints.length - 2],
                    outerPoints[outerPoints.length - 3])) {
                // The end side mirrors the start side, using the last outer points and topY.
                Pnt2d[] shapeOuterPoints = getOuterPoints();
                Pnt2d[] lastSegment = {shapeOuterPoints[shapeOuterPoints.length - 1],
                        shapeOuterPoints[shapeOuterPoints.length - 2]};
                if (PolygonPointLocator.getIndexOnLine(new Pnt2d(centerX, centerY), lastSegment) != -1) {
                    Pnt2d[] newPoints = new Pnt2d[points.length + 2];
                    Pnt2d location = getRect().getLocation();
                    for (int i = 0; i < points.length; i++) {
                        newPoints[i] = points[i];
                    }
                    // If the end lies above the label's bottom edge, the line leaves the label's
                    // bottom at its centre and then goes to the end's x. Otherwise the label is
                    // recentered on the end's x.
                    if (outerPoints[outerPoints.length - 1].y < location.y + getRect().getHeight()) {
                        newPoints[newPoints.length - 2] = new Pnt2d(centerX, topY);
                        newPoints[newPoints.length - 1] = new Pnt2d(outerPoints[outerPoints.length - 1].x,
                                location.y + getRect().getHeight());
                    } else {
                        newPoints[newPoints.length - 2] = new Pnt2d(outerPoints[outerPoints.length - 1].x,
                                outerPoints[outerPoints.length - 2].y);
                        newPoints[newPoints.length - 1] = new Pnt2d(outerPoints[outerPoints.length - 1]);
                        setRectCenter(new Pnt2d(outerPoints[outerPoints.length - 1].x, centerY));
                    }
                    points = newPoints;
                } else {
                    points[points.length - 1].x = outerPoints[outerPoints.length - 1].x;
                    outerPoints[outerPoints.length - 2].x = outerPoints[outerPoints.length - 1].x;
                }
            } else if (outerPoints[outerPoints.length - 1].y < topY) {
                // When the end is above the label's bottom, an elbow at (end x, second-to-last y)
                // is appended.
                Pnt2d[] newPoints = new Pnt2d[points.length + 1];
                for (int i = 0; i < points.length; i++) {
                    newPoints[i] = points[i];
                }
                newPoints[newPoints.length - 1] = new Pnt2d();
                newPoints[newPoints.length - 1].x = outerPoints[outerPoints.length - 1].x;
                newPoints[newPoints.length - 1].y = outerPoints[outerPoints.length - 2].y;
                points = newPoints;
            } else {
                points[points.length - 1].y = outerPoints[outerPoints.length - 1].y;
                outerPoints[outerPoints.length - 2].y = outerPoints[outerPoints.length - 1].y;
            }
        }

        // A bend that now falls inside an entity's rectangle becomes that side's attachment point,
        // through the clamping setters below.
        if (points.length > 0 && sourceEndPs.getRect().contains(points[0])) {
            setSourceEnd(sourceEndPs, points[0]);
        }
        if (points.length > 0
                && targetEndPs.getRect().contains(points[points.length - 1])) {
            setTargetEnd(targetEndPs, points[points.length - 1]);
        }

        optimizeThroughPnts();

        // A self-relation with no bends left gets its points rebuilt from the outer points.
        if (points.length == 0
                && getSourcePresentation() == getTargetPresentation()) {
            setSelfRelationPoints(outerPoints);
        }

        // This last check falls back to a full rebuild if the label ended up off the line.
        resetPointsForRectWithOutLine();

    }

    /**
     * ERサブタイプ標記の底辺線の位置を更新します。<br>
     */
    private void updateBottomPoint() {
        UERDiagram diagram = ((UERDiagram) getDiagram());
        // Only a bend at the label's centre x and 10 below its top is matched. With a label at y
        // 100, that is y 110, and it moves to the bottom edge (125 for a 25-high label).
        Pnt2d p1 = new Pnt2d(getRect().getCenterX(), getRect().getLocation().y + 10);
        double newY = getRect().getLocation().y + getRect().getHeight();
        Pnt2d[] pnts = getPoints();
        for (int i = 0; i < pnts.length; i++) {
            Pnt2d p2 = pnts[i];
            // For notations other than IDEF1X, nothing is changed.
            if ("IDEF1X".equals(diagram.getNotation())
                    && p1.equals(p2)) {
                // When the next point shares the same y, both are moved so the horizontal segment
                // stays horizontal. The loop stops at the first match.
                if (i < pnts.length - 1 && pnts[i].y == pnts[i + 1].y) {
                    pnts[i].y = newY;
                    pnts[i + 1].y = newY;
                } else {
                    pnts[i].y = newY;
                }
                break;
            }
        }
    }

    /**
     * プレゼンテーションのクローンを生成します。
     * 
     * @return クローン
     */
    public Object clone() {
        ERSubtypeRelationshipPresentation ps = (ERSubtypeRelationshipPresentation) super
                .clone();
        if (rect != null) {
            // The copied reference is cleared first. Otherwise setRect would detach the label
            // shared with the source object before attaching the new copy. The label must be a
            // LabelPresentation.
            ps.rect = null;
            ps.setRect((ILabelPresentation) ((LabelPresentation) rect).clone());
        }
        return ps;
    }

    /**
     * 線片端を設定します。
     * @param ps 始点か終点のプレゼンテーション
     * @param p 座標
     */
    private void setSourceEnd(IEREntityPresentation ps, Pnt2d p) {
        double x = RightAngleUtil.getNewEndX(ps.getRect(), p);
        double y = RightAngleUtil.getNewEndY(ps.getRect(), p);

        // Each coordinate is clamped into 0.011..0.989. For example, 0.005 becomes 0.011, 1.2
        // becomes 0.989, and 0.5 is unchanged.
        if (x <= 0.01) {
            x = 0.011;
        }
        if (x >= 0.99) {
            x = 0.989;
        }
        if (y <= 0.01) {
            y = 0.011;
        }
        if (y >= 0.99) {
            y = 0.989;
        }
        
        setSourceEnd(x, y);
    }

    /**
     * 線片端を設定します。
     * @param ps 始点か終点のプレゼンテーション
     * @param p 座標
     */
    private void setTargetEnd(IEREntityPresentation ps, Pnt2d p) {
        double x = RightAngleUtil.getNewEndX(ps.getRect(), p);
        double y = RightAngleUtil.getNewEndY(ps.getRect(), p);

        // This uses the same clamping as setSourceEnd, applied to the target end.
        if (x <= 0.01) {
            x = 0.011;
        }
        if (x >= 0.99) {
            x = 0.989;
        }
        if (y <= 0.01) {
            y = 0.011;
        }
        if (y >= 0.99) {
            y = 0.989;
        }
        setTargetEnd(x, y);
    }

    /**
     * ラベルが線上にない場合、座標を再計算します。
     */
    private void resetPointsForRectWithOutLine() {
        updateAllPoints();
        updateOuterPoints();

        double centerX = getRect().getCenterX();
        double centerY = getRect().getCenterY();
        double bottomY = getRect().getLocation().y;
        double topY = getRect().getLocation().y + getRect().getHeight();

        // Three points on the label's vertical centre axis are checked: its top, its centre and
        // its bottom. If any of them is off the polyline, or at most one bend is left, the route
        // is rebuilt.
        int bottomPntIndex = PolygonPointLocator.getIndexOnLine(new Pnt2d(centerX, bottomY),
                getAllPoints());
        int centerPntIndex = PolygonPointLocator.getIndexOnLine(new Pnt2d(centerX, centerY),
                getAllPoints());
        int topPntIndex = PolygonPointLocator.getIndexOnLine(new Pnt2d(centerX, topY),
                getAllPoints());

        if (centerPntIndex == -1 || bottomPntIndex == -1 || topPntIndex == -1
                || points.length <= 1) {
            updatePointsForRect();
        }
    }

    public void setBodyColor(ColorValue c) {
        // A null colour removes this presentation's own "fill.color" style. Any other colour goes
        // to the label, which must be set.
        if (c == null) {
            setChanged();
            removeStyleMap("fill.color");
        } else {
            rect.setBodyColor(c);
        }

    }

    /**
     * Style keys are stored under a "rect." prefix, so "fill.color" becomes "rect.fill.color".
     */
    public String getStyleKeyForDiagram(String styleKey) {
        return "rect." + styleKey;
    }
    
	 public String getDefaultStyleFromSystem(String styleKey) {
	        // Only "fill.color" gets a fixed default here; every other key defers to the
	        // superclass.
	        if (styleKey.equals("fill.color")) {
	            return "#FFFFFFFF";
	        } else {
	            return super.getDefaultStyleFromSystem(styleKey);
	        }
	    }
    
	 public boolean isSupportedStyleKey(String key) {
	        // "line.shape" is refused before the superclass is asked. "fill.color" and any key
	        // containing "font.color.subitem" are always accepted.
	        if (key.equals("line.shape")) {
	            return false;
	        } else if (key.equals("fill.color")
	                || key.contains("font.color.subitem")) {
	            return true;
	        } else {
	            return super.isSupportedStyleKey(key);
	        }
	    }
	 public  List getFontColorSubItems() {
	        List l = new ArrayList();
	        // The list holds the discriminator attribute when one is set. It is empty when there
	        // is no model or no discriminator.
	        ERSubtypeRelationship m = (ERSubtypeRelationship) getModel();
	        if (m == null) {
	            return l;
	        } else {
	            if (m.getDiscriminatorAttribute() != null) {
	                l.add(m.getDiscriminatorAttribute());
	            }
	        }
	        return l;
	    }

    /**
     * 検査例外を宣言せずにそのまま再送出します。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unwrapped. The
        // declared return type only lets callers write "throw sneakyThrow(ex)"; the method never
        // returns.
        throw (T) thrown;
    }
}
