/*
 * Lets the user drag the handles of a selected generalization or containment that is drawn in
 * shared style, with live feedback and a command on release. initialize reads the relation from
 * the selected figure, and refreshPaths puts feedback polylines on the feedback layer: the group
 * trunk, the member branches, or the relation's own branch, depending on the grabbed handle.
 * mouseDragged moves points of those same polylines in place, clamping to the source or target
 * label where needed. mouseReleased reads the edited points back and fires either a SharedStyle
 * command (dropped onto a relation of the same kind) or a ModSharedPnts command. reset clears the
 * feedback and the path list, so initialize must run before any drag or release.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ModSharedPntsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SharedStyleCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jutil.GeometryUtil;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import unnamed.PolylineFigure;

/**
 * 共有スタイルを付けるビヘイビアのクラスです。
 * 
 * 
 */
public class SharedStyleRelationMode extends RelationStrategy {

    private static final Logger logger = LoggerFactory
            .getLogger(SharedStyleRelationMode.class);

    /**
     * 汎化または包含。
     */
    private IBinaryRelationPresentation relation;

    /**
     * パスのリスト
     */
    private List paths = new ArrayList();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initialize() {
        // Assumes the selected figure's model is a PresentationHolder wrapping a generalization or
        // containment; any other presentation fails this cast.
        relation = (IBinaryRelationPresentation) ((PresentationHolder) selectedFigure.getModel())
                .getPresentation();
        // Must follow the assignment above, because every path builder reads relation.
        refreshPaths();
    }

    /**
     * パスのリストを整えます。
     */
    private void refreshPaths() {
        // pointIndex 0 adds only the trunk, 1 or 2 adds the trunk plus one path per shared member,
        // and 3 adds only this relation's own path; segmentIndex 0, 1 and 2 repeat that pattern
        // when no point was grabbed. In every branch the first figure added becomes paths.get(0),
        // which mouseDragged and mouseReleased depend on. The list is appended to, not cleared, so
        // reset must run between uses.
        if (pointIndex == 0) {
            PolylineFigure figure = createGeneralizationPath();
            paths.add(figure);
        } else if (pointIndex == 1
                || pointIndex == 2) {
            PolylineFigure figure = createGeneralizationPath();
            paths.add(figure);
            // Member paths go after the trunk, so index 0 stays the trunk and indices from 1
            // upward are the branches that the drag loops walk.
            List list = collectSharedPaths();
            paths.addAll(list);

        } else if (pointIndex == 3) {
            // Here paths.get(0) is this relation's own branch, not the trunk.
            PolylineFigure figure = createPath(relation);
            paths.add(figure);
        } else if (segmentIndex == 0) {
            PolylineFigure figure = createGeneralizationPath();
            paths.add(figure);
        } else if (segmentIndex == 1) {
            PolylineFigure figure = createGeneralizationPath();
            paths.add(figure);
            List list = collectSharedPaths();
            paths.addAll(list);
        } else if (segmentIndex == 2) {
            PolylineFigure figure = createPath(relation);
            paths.add(figure);

        }

        // The same figure objects stay in paths, so mouseDragged's in-place edits show up on the
        // feedback layer without rebuilding it.
        for (int i = 0; i < paths.size(); i++) {
            PolylineFigure figure = (PolylineFigure) paths.get(i);
            figure.setLineStyle((byte) 3);
            feedbackLayer.addFigure(figure);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseReleased(final MouseEvent e) {

        if (selectedFigure == null) {
            return;
        }
        // Both indices at -1 mean neither a point nor a segment was grabbed, so there is nothing
        // to commit.
        if (pointIndex == -1 && segmentIndex == -1) {
            return;
        }

        // Screen coordinates are converted to model coordinates, the space used by all label
        // rectangles and path points.
        currentPoint.x = coordinateConverter.toModelX(e.getX());
        currentPoint.y = coordinateConverter.toModelY(e.getY());

        ILabelPresentation sourceLabel = sourceLabel(relation);
        ILabelPresentation targetLabel = targetLabel(relation);

        // 軌道修正する頂点を求める
        Rectangle2d sourceRect = sourceLabel.getRect();
        Rectangle2d targetRect = targetLabel.getRect();
        // These model values are the defaults; the switch below replaces only the ones the grabbed
        // handle could have moved, reading them from the edited feedback polylines.
        Pnt2d sourcePoint = relation.getSourceEndPnt();
        Pnt2d targetPoint = relation.getTargetEndPnt();
        Pnt2d bundledPoint = bundledPoint(relation);
        // Points 0 and 1 read the source end and bundle point from trunk points 0 and 1. Point 2
        // reads the bundle point from the trunk and the target end from this relation's branch.
        // Point 3 reads only the target end.
        if (pointIndex != -1) {
            switch (pointIndex) {
            case 0:
                Pnt2d[] sPoints = ((PolylineFigure) paths.get(0)).getPoints();
                sourcePoint = sPoints[0];
                bundledPoint = sPoints[1];
                break;
            case 1:
                Pnt2d[] vPoints = ((PolylineFigure) paths.get(0)).getPoints();
                sourcePoint = vPoints[0];
                bundledPoint = vPoints[1];
                break;
            case 2:
                // Trunk point 1 is the bundle point, because createGeneralizationPath puts it at
                // indices 1 and 2.
                bundledPoint = ((PolylineFigure) paths.get(0)).getPoints()[1];
                PolylineFigure newBundlePath = null;
                // Finds the branch whose model equals this relation among the member paths that
                // collectSharedPaths added.
                for (int i = 0; i < paths.size(); i++) {
                    PolylineFigure p = (PolylineFigure) paths.get(i);
                    if (relation.equals(p.getModel())) {
                        newBundlePath = p;
                        break;
                    }

                }
                // If no branch matches, the release ends here without firing any command.
                if (newBundlePath == null) {
                    return;
                }
                // createPath orders points from the relation's far end, so point 0 of the branch
                // is the target end.
                targetPoint = newBundlePath.getPoints()[0];
                break;
            case 3:
                newBundlePath = null;
                for (int i = 0; i < paths.size(); i++) {
                    PolylineFigure p = (PolylineFigure) paths.get(i);
                    if (relation.equals(p.getModel())) {
                        newBundlePath = p;
                        break;
                    }

                }
                if (newBundlePath == null) {
                    return;
                }
                targetPoint = newBundlePath.getPoints()[0];
                break;
            default:
                // Any other index is only logged, and the model defaults read above are kept.
                JP.co.obnevio.caddies.golf.util.DebugLog.logUnexpected();
            }
        } else {
            // Segment 0 moves the trunk's source end and bundle point, and segment 1 moves only
            // the bundle point. Segment 2 moves the target end, taken from the relation's own
            // path, which refreshPaths placed at index 0.
            switch (segmentIndex) {
            case 0:
                Pnt2d[] tPoints = ((PolylineFigure) paths.get(0)).getPoints();
                sourcePoint = tPoints[0];
                bundledPoint = tPoints[1];
                break;
            case 1:
                bundledPoint = ((PolylineFigure) paths.get(0)).getPoints()[1];
                break;
            case 2:
                PolylineFigure newBundlePath = null;
                for (int i = 0; i < paths.size(); i++) {
                    PolylineFigure p = (PolylineFigure) paths.get(i);
                    if (relation.equals(p.getModel())) {
                        newBundlePath = p;
                        break;
                    }

                }
                if (newBundlePath == null) {
                    return;
                }
                targetPoint = newBundlePath.getPoints()[0];
                break;
            default:
                JP.co.obnevio.caddies.golf.util.DebugLog.logUnexpected();
            }
        }

        // Relation and bundle point are set on every path that reaches the ModSharedPnts command.
        ModSharedPntsCommand command = new ModSharedPntsCommand();
        command.setRelation(relation);
        command.setBundledPoint(bundledPoint);
        // Looks up the presentation under the cursor while skipping the ignored figure, so the
        // dragged figure cannot be found as its own drop target.
        IJomtPresentation dropped = toPresentation(findFigureAt(e,
                getIgnoredFigure(), true));
        // Endpoint handles must land on something; releasing one over empty space cancels the edit
        // with no command.
        if (pointIndex == 0 || pointIndex == 3) {
            if (dropped == null) {
                reset();
                e.consume();
                return;
            }

        }
        // Dropping the trunk's source end onto another generalization merges this relation into
        // shared style instead of moving points.
        if (pointIndex == 0
                && relation instanceof IGeneralizationPresentation
                && dropped instanceof IGeneralizationPresentation) {
            postSharedStyle(e, relation, (IBinaryRelationPresentation) dropped);
            reset();
            e.consume();
            return;
        }
        // This check does not look at pointIndex, so any handle of a containment dropped on
        // another containment posts shared style.
        if (relation instanceof IContainmentPresentation
                && dropped instanceof IContainmentPresentation) {
            postSharedStyle(e, relation, (IBinaryRelationPresentation) dropped);
            reset();
            e.consume();
            return;
        }
        // An endpoint returned to its own label, or any middle handle, keeps both labels and only
        // stores the end positions as fractions of the label rectangles.
        if ((pointIndex == 0 && dropped == sourceLabel)
                || (pointIndex == 3 && dropped == targetLabel)
                || (pointIndex != 0 && pointIndex != 3)) {
            double grabW = sourceRect.getWidth();
            double grabH = sourceRect.getHeight();
            double grabX = sourceRect.x;
            double grabY = sourceRect.y;
            double dropW = targetRect.getWidth();
            double dropH = targetRect.getHeight();
            double dropX = targetRect.x;
            double dropY = targetRect.y;
            // Example: a source rect at x=100 with width 50 and a source end at x=125 gives an x
            // ratio of (125-100)/50 = 0.5.
            command.setSourceRatio((sourcePoint.x - grabX) / grabW, (sourcePoint.y - grabY)
                    / grabH);
            command.setTargetRatio((targetPoint.x - dropX) / dropW, (targetPoint.y - dropY)
                    / dropH);
        } else if (pointIndex == 0
                && (dropped instanceof IClassifierPresentation || dropped instanceof IPackagePresentation)) {
            // The source end was dropped onto a different classifier or package, so that label
            // becomes the new source and its own getRatioX/getRatioY place the end on it.
            ILabelPresentation droppedCP = (ILabelPresentation) dropped;
            command.setSourcePresentation(droppedCP);
            command.setSourceRatio(droppedCP.getRatioX(sourcePoint.x), droppedCP
                    .getRatioY(sourcePoint.y));
        } else if (pointIndex == 3
                && (dropped instanceof IClassifierPresentation || dropped instanceof IPackagePresentation)) {
            // Same reattachment for the target end dropped onto another classifier or package. An
            // endpoint dropped onto any other kind of presentation matches no branch, and the
            // command fires with only the relation and bundle point set.
            ILabelPresentation droppedCP = (ILabelPresentation) dropped;
            command.setTargetPresentation(droppedCP);
            command.setTargetRatio(droppedCP.getRatioX(targetPoint.x), droppedCP
                    .getRatioY(targetPoint.y));

        }

        fireCommand(new CommandEvent(e.getSource(), e.getID(),
                "ModSharedPnts", command, e.getModifiers()));
        // Reset follows the fire so that the feedback and path list are cleared whether or not the
        // command succeeded.
        reset();
        e.consume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // Clearing paths here matters because refreshPaths only appends; without it, stale figures
        // would shift the indices that the drag code uses.
        feedbackLayer.clearFigures();
        dragging = false;
        paths.clear();
        super.reset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseDragged(MouseEvent event) {
        if (selectedFigure == null) {
            return;
        }

        // The drag point stays in model coordinates to match the path points it edits.
        double x = coordinateConverter.toModelX(event.getX());
        double y = coordinateConverter.toModelY(event.getY());
        Pnt2d dragPoint = new Pnt2d(x, y);
        ILabelPresentation sourceLabel = sourceLabel(relation);
        ILabelPresentation targetLabel = targetLabel(relation);
        Rectangle2d sourceRect = sourceLabel.getRect();
        Rectangle2d targetRect = targetLabel.getRect();
        Pnt2d bundlePoint = dragPoint;
        // The relation's orientation decides which coordinate each handle moves and which label
        // edge it is clamped to.
        boolean isHorizontal = GeometryUtil.isHorizontal(relation);
        // For an endpoint, point 0 is replaced by the drag point object itself without clamping,
        // so it can leave its label and be dropped elsewhere. Point 1 follows on one axis so the
        // first segment stays straight. Example: horizontal, drag to (40,70): point 0 becomes
        // (40,70) and point 1 gets x=40.
        if (pointIndex == 0 || pointIndex == 3) {
            PolylineFigure figure = (PolylineFigure) paths.get(0);
            Pnt2d[] points = figure.getPoints();
            if (isHorizontal) {
                points[0] = bundlePoint;
                points[1].x = bundlePoint.x;
            } else {
                points[0] = bundlePoint;
                points[1].y = bundlePoint.y;
            }
            figure.setPoints(points);

        } else if (pointIndex == 1 && isHorizontal) {
            // Example: a source rect at x=100 with width 50 and a drag at x=180 gives x0=150, the
            // label's right edge.
            double x0 = clampX(sourceRect, dragPoint.x);
            double y0 = dragPoint.y;
            PolylineFigure figure = (PolylineFigure) paths.get(0);
            Pnt2d[] points = figure.getPoints();
            points[0].x = x0;
            points[1].x = x0;
            points[1].y = y0;
            points[2].y = y0;
            figure.setPoints(points);
            // Each member branch keeps its bend on the new y0 and has its point 2, where it meets
            // the trunk, moved to (x0,y0).
            for (int i = 1; i < paths.size(); i++) {
                figure = (PolylineFigure) paths.get(i);
                points = figure.getPoints();
                points[1].y = y0;
                points[2].x = x0;
                points[2].y = y0;
                figure.setPoints(points);
            }

        } else if (pointIndex == 1 && !isHorizontal) {
            double x0 = dragPoint.x;
            double y0 = clampY(sourceRect, dragPoint.y);
            PolylineFigure figure = (PolylineFigure) paths.get(0);
            Pnt2d[] points = figure.getPoints();
            points[0].y = y0;
            points[1].y = y0;
            points[1].x = x0;
            points[2].x = x0;
            figure.setPoints(points);
            for (int i = 1; i < paths.size(); i++) {
                figure = (PolylineFigure) paths.get(i);
                points = figure.getPoints();
                points[1].x = x0;
                points[2].y = y0;
                points[2].x = x0;
                figure.setPoints(points);
            }
        } else if (pointIndex == 2 && isHorizontal) {
            double x0 = clampX(targetRect, dragPoint.x);
            double y0 = dragPoint.y;

            PolylineFigure figure = (PolylineFigure) paths.get(0);
            Pnt2d[] points = figure.getPoints();
            points[1].y = y0;
            points[2].y = y0;
            figure.setPoints(points);
            for (int i = 1; i < paths.size(); i++) {
                figure = (PolylineFigure) paths.get(i);
                points = figure.getPoints();
                if (figure.getModel() == relation) {
                    points[0].x = x0;
                    points[1].x = x0;
                }
                points[1].y = y0;
                points[2].y = y0;
                figure.setPoints(points);
            }

        } else if (pointIndex == 2 && !isHorizontal) {
            double x0 = dragPoint.x;
            double y0 = clampY(targetRect, dragPoint.y);
            PolylineFigure figure = (PolylineFigure) paths.get(0);
            Pnt2d[] points = figure.getPoints();
            points[1].x = x0;
            points[2].x = x0;
            figure.setPoints(points);
            for (int i = 1; i < paths.size(); i++) {
                figure = (PolylineFigure) paths.get(i);
                points = figure.getPoints();
                if (figure.getModel() == relation) {
                    points[0].y = y0;
                    points[1].y = y0;
                }
                points[1].x = x0;
                points[2].x = x0;
                figure.setPoints(points);
            }
        } else if (segmentIndex == 0) {
            PolylineFigure figure = (PolylineFigure) paths.get(0);
            Pnt2d[] points = figure.getPoints();
            if (isHorizontal) {
                points[0].x = clampX(sourceRect, dragPoint.x);
                points[1].x = points[0].x;
            } else {
                points[0].y = clampY(sourceRect, dragPoint.y);
                points[1].y = points[0].y;
            }
            figure.setPoints(points);

        } else if (segmentIndex == 1) {
            PolylineFigure figure = (PolylineFigure) paths.get(0);
            Pnt2d[] points = figure.getPoints();
            if (isHorizontal) {
                double y0 = dragPoint.y;
                points[1].y = y0;
                points[2].y = y0;
                figure.setPoints(points);
                for (int i = 1; i < paths.size(); i++) {
                    figure = (PolylineFigure) paths.get(i);
                    points = figure.getPoints();
                    points[1].y = y0;
                    points[2].y = y0;
                    figure.setPoints(points);
                }

            } else {
                double x0 = dragPoint.x;
                points[1].x = x0;
                points[2].x = x0;
                figure.setPoints(points);
                for (int i = 1; i < paths.size(); i++) {
                    figure = (PolylineFigure) paths.get(i);
                    points = figure.getPoints();
                    points[1].x = x0;
                    points[2].x = x0;
                    figure.setPoints(points);
                }

            }

        } else if (segmentIndex == 2) {
            PolylineFigure figure = (PolylineFigure) paths.get(0);
            Pnt2d[] points = figure.getPoints();
            if (isHorizontal) {
                points[0].x = clampX(targetRect, dragPoint.x);
                points[1].x = points[0].x;
            } else {
                points[0].y = clampY(targetRect, dragPoint.y);
                points[1].y = points[0].y;
            }
            figure.setPoints(points);

        }
        // The figures were changed in place, so the canvas must be told to refresh and repaint.
        canvas.updateView();
        canvas.repaintView();
        event.consume();
    }

    /**
     * x値をラベルの範囲内に制限した結果を返します。
     * 
     * @param rect
     *            判定対象矩形
     * @param x
     *            制限前のX値
     * @return x制限後のx値
     */
    private double clampX(Rectangle2d rect, double x) {
        // Example: for rect x=100, width 50, an input of 90 returns 100, 170 returns 150, and 120
        // is returned unchanged.
        double rx = rect.getX();
        double rw = rect.getWidth();

        if (rx > x) {
            return rx;
        }
        if (rx + rw < x) {
            return rx + rw;
        }
        return x;
    }

    /**
     * y値をラベルの範囲内に制限した結果を返します。
     * 
     * @param rect
     *            判定対象矩形
     * @param y
     *            制限前のy値
     * @return y制限後のy値
     */
    private double clampY(Rectangle2d rect, double y) {
        // Same rule on the vertical axis: values above or below the rect snap to its top or bottom
        // edge.
        double ry = rect.getY();
        double rh = rect.getHeight();

        if (ry > y) {
            return ry;
        }
        if (ry + rh < y) {
            return ry + rh;
        }
        return y;
    }

    /**
     * [共有]状態の表示を作ります。
     * 
     * @return 表示
     */
    private PolylineFigure createGeneralizationPath() {
        // Builds a three-point trunk of source end, bundle point and bundle point again; points 1
        // and 2 start together and separate only when a drag moves one axis. The model is set to
        // the group, not the relation. A relation of any other kind yields a figure with no points
        // set.
        PolylineFigure figure = new PolylineFigure();
        if (relation instanceof IGeneralizationPresentation) {
            IGeneralizationGroupPresentation l = ((IGeneralizationPresentation) relation)
                    .getSharedGroup();
            Pnt2d p1 = l.getSourceEndPnt();
            Pnt2d p2 = l.getBundledPoint();
            Pnt2d[] points = new Pnt2d[3];
            // New Pnt2d objects are built here so that drag edits do not act on the group's own
            // point instances.
            points[0] = new Pnt2d(p1);
            points[1] = new Pnt2d(p2);
            points[2] = new Pnt2d(p2);
            figure.setPoints(points);
            figure.setModel(l);

        } else if (relation instanceof IContainmentPresentation) {
            IContainmentGroupPresentation l = ((IContainmentPresentation) relation)
                    .getSharedGroup();
            Pnt2d p1 = l.getSourceEndPnt();
            Pnt2d p2 = l.getBundledPoint();
            Pnt2d[] points = new Pnt2d[3];
            points[0] = new Pnt2d(p1);
            points[1] = new Pnt2d(p2);
            points[2] = new Pnt2d(p2);
            figure.setPoints(points);
            figure.setModel(l);

        }
        return figure;
    }

    /**
     * 共有されているパスを集めます。
     * 
     * @return 共有されているパスのリスト
     */
    private List collectSharedPaths() {
        // Makes one path per shared presentation, in the group's order; a relation of any other
        // kind gives an empty list.
        List list = new ArrayList();
        List clients = null;
        if (relation instanceof IGeneralizationPresentation) {
            IGeneralizationGroupPresentation l = ((IGeneralizationPresentation) relation)
                    .getSharedGroup();
            clients = l.getSharedPresentations();
        } else if (relation instanceof IContainmentPresentation) {
            IContainmentGroupPresentation l = ((IContainmentPresentation) relation)
                    .getSharedGroup();
            clients = l.getSharedPresentations();

        }
        if (clients != null) {
            for (int i = 0; i < clients.size(); i++) {
                list.add(createPath((IBinaryRelationPresentation) clients.get(i)));
            }

        }
        return list;
    }

    /**
     * パスを作ります。
     * 
     * @param presentation
     *            モデル
     * @return パス
     */
    private PolylineFigure createPath(IBinaryRelationPresentation presentation) {
        // Takes points 3, 2 and 1 of the presentation's point list in reverse, so the presentation
        // must have at least four points. Example: [a,b,c,d] becomes [d,c,b], and point 0 is read
        // as the target end on release.
        PolylineFigure figure = new PolylineFigure();
        Pnt2d[] pp = presentation.getAllPoints();
        Pnt2d[] points = new Pnt2d[3];
        points[0] = new Pnt2d(pp[3]);
        points[1] = new Pnt2d(pp[2]);
        points[2] = new Pnt2d(pp[1]);
        figure.setPoints(points);
        figure.setModel(presentation);

        return figure;
    }

    /**
     * 始点ラベルを返します。
     * 
     * @param relation
     *            汎化または包含
     * @return 始点ラベル
     */
    private ILabelPresentation sourceLabel(
            IBinaryRelationPresentation relation) {
        // A generalization starts at its super side and a containment at its parent; any other
        // relation gives null.
        if (relation instanceof IGeneralizationPresentation) {
            return (ILabelPresentation) ((IGeneralizationPresentation) relation)
                    .getSuperPresentation();
        }
        if (relation instanceof IContainmentPresentation) {
            return (ILabelPresentation) ((IContainmentPresentation) relation)
                    .getParentPresentation();
        }
        return null;
    }

    /**
     * 終点ラベルを返します。
     * 
     * @param relation
     *            汎化または包含
     * @return 終点ラベル
     */
    private ILabelPresentation targetLabel(
            IBinaryRelationPresentation relation) {
        // A generalization ends at its sub side and a containment at its child; any other relation
        // gives null.
        if (relation instanceof IGeneralizationPresentation) {
            return (ILabelPresentation) ((IGeneralizationPresentation) relation)
                    .getSubPresentation();
        }
        if (relation instanceof IContainmentPresentation) {
            return (ILabelPresentation) ((IContainmentPresentation) relation)
                    .getChildPresentation();
        }
        return null;
    }

    /**
     * バンドル点を返します。
     * 
     * @param relation
     *            汎化または包含
     * @return バンドル点
     */
    private Pnt2d bundledPoint(IBinaryRelationPresentation relation) {
        // Reads the bundle point from the relation's shared group, or returns null for other
        // kinds.
        if (relation instanceof IGeneralizationPresentation) {
            return ((IGeneralizationPresentation) relation).getSharedGroup()
                    .getBundledPoint();
        }
        if (relation instanceof IContainmentPresentation) {
            return ((IContainmentPresentation) relation).getSharedGroup()
                    .getBundledPoint();
        }
        return null;
    }

    /**
     * Collects the drop target first, then the dragged relation or its whole group, into one list.
     * The list is passed as generalizations or containments according to the dragged relation's
     * type. The SharedStyle command also carries the current diagram and the shared-style flag set
     * to true.
     */
    private void postSharedStyle(MouseEvent e,
            IBinaryRelationPresentation from, IBinaryRelationPresentation dest) {
        List[] dlist_ = new List[1];
        dlist_[0] = new ArrayList();
        dlist_[0].add(dest);
        ICompositeJomtPresentation compo = from.getGroup();
        // An ungrouped relation joins the target alone, while a grouped one brings all of its
        // group's clients with it.
        if (compo == null) {
            dlist_[0].add(from);
        } else {
            dlist_[0].addAll(compo.getClients());
        }
        SharedStyleCommand command = new SharedStyleCommand();
        if (from instanceof IGeneralizationPresentation) {
            command.setGeneralizations(dlist_[0]);
        } else if (from instanceof IContainmentPresentation) {
            command.setContainments(dlist_[0]);
        }
        command.setDiagram(editor.getDiagram());
        command.setSharedStyle(true);
        fireCommand(new CommandEvent(e.getSource(), e.getID(),
                "SharedStyle", command, e.getModifiers()));

    }
}
