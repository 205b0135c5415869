/*
 * Handles mouse drags and arrow keys on a timing diagram. A press picks the element under the
 * pointer and prepares feedback figures for it: polylines for time units, state lines and a
 * lifeline's bottom edge, or an outline rectangle plus a guide bar for lifelines and state
 * conditions. Each drag event clamps an incremental offset by element kind and moves the figures,
 * and the guide's target records the chosen neighbour. Release turns the final figure positions
 * and guide target into a move or resize command, then reset clears the shared drag state, so
 * calls must run press, drag, release. Arrow keys move the selection between lifelines, state
 * conditions and time units.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.view.swing.MouseEventUtil;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveLifelineCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveStateConditionCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveStateLineCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveVerticalStateLineCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ResizeCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.PresentationScroller;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import unnamed.DiagramElement;
import unnamed.PolylineFigure;
import unnamed.RectFigure;

/**
 * タイミング図に対するマウス操作を処理するモードです。
 *
 */
public class TimingDiagramMode extends DiagramMode {

    /**
     * Model-space point of the last press; lastPoint starts as a copy of it.
     */
    private Pnt2d startPoint;

    /**
     * Screen coordinates of the previous mouse event, compared with the next event to tell which
     * way the pointer is moving for auto-scroll.
     */
    private Pnt2d mousePoint = new Pnt2d();
    /**
     * Element chosen on press; its target is the PresentationHolder being dragged. It stays set
     * until reset, and a press that finds it still set skips the hit test.
     */
    private DiagramElement pressedHolder;
    /**
     * Polyline feedback figures; the first entry is the reference point for clamping in
     * constrainDrag and for the values passed to commands on release.
     */
    private List<PolylineFigure> selectedFigures;

    /**
     * Outline rectangle dragged when a whole lifeline or a state condition is moved.
     */
    private RectFigure stateConditionFigure;
    /**
     * Marks the drop position; its target carries the chosen time unit, previous lifeline or
     * previous constraint into the release command.
     */
    private RectFigure guideFigure;
    /**
     * Model point of the previous drag event; each drag's raw offset is the pointer's distance
     * from it.
     */
    private Pnt2d lastPoint;
    /**
     * Per-event movement, rebuilt by constrainDrag and then applied by moveFigures.
     */
    private Vec2d dragOffset = new Vec2d();
    /**
     * State condition label a horizontal state-line drag has snapped to; when it is a label,
     * release runs MoveStateLineCommand instead of the vertical state-line command.
     */
    private IRectPresentation activeLabel = null;

    public TimingDiagramMode() {
        selectedFigures = new ArrayList<PolylineFigure>();
    }

    /**
     * マウスボタンを押したときの処理を行います。
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // A locked editor ignores all mouse input.
        if (isBlocked()) {
            return;
        }
        pressing = true;

        mousePoint.x = e.getX();
        mousePoint.y = e.getY();
        startPoint = toModelPoint(e);
        lastPoint = new Pnt2d(startPoint);

        // The hit test runs only when no holder is left from an earlier press; a release without a
        // drag resets it to null.
        if (pressedHolder == null) {
            setEditing(false);
            List<DiagramElement> elements = findPressedPresentations(e);
            // Highlight is cleared before the result is checked, so a press on empty space also
            // removes it.
            clearHighlight();
            if (elements == null || elements.isEmpty()) {
                return;
            }
            pressedHolder = selectElement(elements);
        }

        PresentationHolder dragHolder = (PresentationHolder) pressedHolder.getTarget();
        if (dragHolder == null) {
            return;
        }
        // Pressing a state line that is already selected drags every selected state line on the
        // same lifeline together; otherwise only the pressed item is used.
        List<IJomtPresentation> presentations = collectRelatedStateLines((IJomtPresentation) dragHolder.getPresentation());
        // The event is consumed only when feedback figures were prepared, meaning this mode will
        // handle the drag.
        if (prepareDragFigures(presentations, dragHolder, e)) {
            e.consume();
        }
    }

    /**
     * Example: with three state lines selected, two on lifeline A and one on B, pressing one of
     * A's lines returns A's two lines. Anything else, including a state line not in the selection,
     * gives a one-item list.
     */
    private List<IJomtPresentation> collectRelatedStateLines(IJomtPresentation selection) {
        if (selection instanceof IStateLinePresentation
                && Arrays.asList(editor.getSelectedPresentations()).contains(selection)) {
            IStateLinePresentation stateLine = (IStateLinePresentation) selection;
            return Arrays.stream(editor.getSelectedPresentations())
                    .filter(IStateLinePresentation.class::isInstance)
                    .map(IStateLinePresentation.class::cast)
                    .filter(sl -> sl.getLifelinePresentation() == stateLine.getLifelinePresentation())
                    .collect(Collectors.toList());
        }
        return Collections.singletonList(selection);
    }

    /**
     * Builds the feedback for the pressed element and returns true when a drag can follow. Time
     * units are handled first because they stay draggable in compact mode, while the other kinds
     * are refused there.
     */
    private boolean prepareDragFigures(List<IJomtPresentation> presentations,
            PresentationHolder sourceHolder, MouseEvent e) {
        if (!(sourceHolder.getPresentation() instanceof IJomtPresentation)) {
            return false;
        }
        IJomtPresentation selection = (IJomtPresentation) sourceHolder.getPresentation();
        Rectangle2d bounds = getClampedBounds(selection);
        // A time unit gets one thick arrowed vertical line from its clamped top at y 50 down to
        // its bottom at minX.
        if (selection instanceof ITimeUnitPresentation) {
            ITimeUnitPresentation unit = (ITimeUnitPresentation) selection;
            Pnt2d start = bounds.getLocation();
            Pnt2d end = new Pnt2d(unit.getMinX(), unit.getMaxY());
            PolylineFigure line = createTimingLine(selection, new Pnt2d[] { start, end });
            line.setArrowStyle((byte) 1);
            line.setLineWidth(5);
            selectedFigures.add(line);
            return true;
        }

        if (getTimingDiagram().isCompactMode()) {
            return false;
        }

        if (selection instanceof IStateLinePresentation) {
            // A Double part means the vertical segment of a state line was hit: feedback is a
            // vertical line at the right edge, from the bottom up to that y, plus a guide bar.
            if (sourceHolder.getPart() instanceof Double) {
                Pnt2d start = new Pnt2d(bounds.getMaxX(), bounds.getMaxY());
                Pnt2d end = new Pnt2d(bounds.getMaxX(), (Double) sourceHolder.getPart());
                selectedFigures.add(createTimingLine(selection, new Pnt2d[] { start, end }));
                guideFigure = new RectFigure();
                guideFigure.setStyle((byte) 4);
                guideFigure.setLayer((byte) 0);
            } else {
                // Otherwise one horizontal line is made per related state line, spanning that
                // line's own width but placed at the pressed line's top y, so all of them move as
                // one row.
                for (IStateLinePresentation line : Iterables.filter(presentations,
                        IStateLinePresentation.class)) {
                    Rectangle2d lineBounds = line.getBoundsRect();
                    Pnt2d start = new Pnt2d(lineBounds.getMinX(), bounds.y);
                    Pnt2d end = new Pnt2d(lineBounds.getMaxX(), bounds.y);
                    selectedFigures.add(createTimingLine(line, new Pnt2d[] { start, end }));
                }
            }
            return true;
        }

        // The part "bottomLine" is a lifeline's lower edge, dragged as a horizontal line to resize
        // it.
        if (selection instanceof ILifelinePresentation
                && Objects.equals(sourceHolder.getPart(), "bottomLine")) {
            Pnt2d start = new Pnt2d(bounds.getMinX(), bounds.getMaxY());
            Pnt2d end = new Pnt2d(bounds.getMaxX(), bounds.getMaxY());
            selectedFigures.add(createTimingLine(selection, new Pnt2d[] { start, end }));
            return true;
        }

        // Other hits on a lifeline, or on a state-condition constraint, drag a copy of the bounds
        // and show a guide for the insertion point.
        if ((selection instanceof ILifelinePresentation)
                || isStateConditionElement(sourceHolder.getElement())) {
            stateConditionFigure = new RectFigure(bounds);
            stateConditionFigure.setStyle((byte) 3);
            stateConditionFigure.setLayer((byte) 0);
            stateConditionFigure.setTarget(selection);
            guideFigure = new RectFigure();
            guideFigure.setStyle((byte) 4);
            guideFigure.setLayer((byte) 0);
            return true;
        }
        return false;

    }

    /**
     * For a time unit the bounds become a zero-width strip at minX from y 50 down to its centre;
     * with centre y 300 that gives a height of 250.
     */
    private Rectangle2d getClampedBounds(IJomtPresentation presentation) {
        Rectangle2d bounds = presentation.getBoundsRect();
        if (presentation instanceof ITimeUnitPresentation) {
            ITimeUnitPresentation unit = (ITimeUnitPresentation) presentation;
            bounds.setRect(unit.getMinX(), 50.0, 0, unit.getCenterY() - 50.0);
        }
        return bounds;
    }

    /**
     * Walks from the last lifeline upward and returns the first one whose centre lies above y.
     * With centres 100, 200 and 300 and y 250, the lifeline centred at 200 is returned. Null means
     * y is above every centre.
     */
    private ILifelinePresentation findLifelineAt(double y) {
        ILifelinePresentation last = getTimingDiagram().getLastLifelinePresentation();
        while (last != null) {
            double centerY = last.getCenterY();
            if (y > centerY) {
                return last;
            }
            last = last.getPrevious();
        }
        return null;
    }

    /**
     * The target set here is read back later to find the pressed state line's figure and to list
     * the dragged state lines.
     */
    private PolylineFigure createTimingLine(IUPresentation p, Pnt2d[] points) {
        PolylineFigure line = new PolylineFigure(points);
        line.setStyle((byte) 3);
        line.setLayer((byte) 0);
        line.setTarget(p);
        return line;
    }

    private List<DiagramElement> findPressedPresentations(MouseEvent e) {
        // Only single left clicks start a drag; double clicks and other buttons give null, so
        // mousePressed does nothing further.
        if (e.getClickCount() > 1 || !MouseEventUtil.isLeftButton(e)) {
            return null;
        }

        initFinder(e, false);

        List<DiagramElement> result = findElements(e, 268, false);

        return JomtUtilities.cast(DiagramElement.class, result);
    }

    /**
     * マウスボタンを放したときの処理を行います。
     * @param e マウスイベント
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (isBlocked()) {
            return;
        }

        pressing = false;
        // A click without a drag just clears the state, so no command runs.
        if (!dragging) {
            reset();
            return;
        }

        PresentationHolder releaseHolder = (PresentationHolder) pressedHolder.getTarget();
        if (releaseHolder == null) {
            return;
        }

        // Ends auto-scrolling started by the drag when the release carries a real button.
        if (e.getButton() != MouseEvent.NOBUTTON) {
            canvas.stopScrolling();
        }
        // The command runs before reset because it reads the figure positions and guide target
        // that reset discards.
        executeMoveCommand(e, releaseHolder);

        reset();
        feedbackLayer.clear();
        canvas.refreshSize();
        canvas.refreshView();
        canvas.repaintAll();
    }

    /**
     * Chooses the command from the presentation type and reads its parameters from the feedback
     * figures, whose first points hold where the drag ended.
     */
    private void executeMoveCommand(MouseEvent e, PresentationHolder releaseHolder) {
        IJomtPresentation selection = (IJomtPresentation) releaseHolder.getPresentation();
        UElement element = releaseHolder.getElement();
        if (selection instanceof ITimeUnitPresentation) {
            MoveCommand move = new MoveCommand();
            move.setDiagram(getTimingDiagram());
            // The offset is the figure's final x minus the unit's current minX; a unit at 200
            // whose line ends at 260 moves by 60, and y is always 0.
            move.setOffset(new Vec2d(selectedFigures.get(0).getPoints()[0].x - ((ITimeUnitPresentation) selection).getMinX(), 0));
            move.setPresentations(new IJomtPresentation[] { selection });
            executeCommand(new CommandEvent(e.getSource(),
                    e.getID(), "Move", move, e.getModifiers()));
        } else if (selection instanceof IStateLinePresentation) {
            // A horizontal drag that snapped to a label moves all dragged state lines to that
            // label; otherwise the vertical segment moves to the time unit stored on the guide.
            if (activeLabel instanceof ILabelPresentation) {
                MoveStateLineCommand command = new MoveStateLineCommand();
                command.setStateLines(selectedFigures.stream()
                        .map(DiagramElement::getTarget)
                        .filter(IStateLinePresentation.class::isInstance)
                        .map(IStateLinePresentation.class::cast)
                        .collect(Collectors.toList()));
                command.setLabelPresentation((ILabelPresentation) activeLabel);
                executeCommand(new CommandEvent(
                        e.getSource(), e.getID(), "MoveStateLine", command, e.getModifiers()));
            } else {
                MoveVerticalStateLineCommand command = new MoveVerticalStateLineCommand();
                command.setStateLinePresentation((IStateLinePresentation) selection);
                command.setTimeUnitPresentation((ITimeUnitPresentation) guideFigure.getTarget());
                executeCommand(new CommandEvent(
                        e.getSource(), e.getID(), "MoveVerticalStateLine", command, e.getModifiers()));
            }
        } else if (selection instanceof ILifelinePresentation) {
            ILifelinePresentation lifeline = (ILifelinePresentation) selection;
            // The new height is the dragged line's y minus the lifeline top; a top of 100 with the
            // line at 380 gives 280, and the width is kept.
            if (Objects.equals(releaseHolder.getPart(), "bottomLine")) {
                ResizeCommand command = new ResizeCommand();
                command.setPresentation(selection);
                command.setSize(lifeline.getWidth(),
                        selectedFigures.get(0).getPoints()[0].y - selection.getBoundsRect().getY());
                executeCommand(new CommandEvent(e.getSource(), e.getID(), "Resize", command, e.getModifiers()));
            } else {
                MoveLifelineCommand command = new MoveLifelineCommand();
                command.setLifeline(lifeline);
                // The guide target is the lifeline found above the drop point, or null when the
                // pointer was above every lifeline centre.
                command.setPreviousLifeline((ILifelinePresentation) guideFigure.getTarget());
                executeCommand(new CommandEvent(
                        e.getSource(), e.getID(), "MoveLifeline", command, e.getModifiers()));
            }
        } else if (isStateConditionElement(element)) {
            MoveStateConditionCommand moveStateConditionCommand = new MoveStateConditionCommand();
            moveStateConditionCommand.setConstraint((UConstraint) element);
            // The guide target is the constraint matched above the drop point, or null when none
            // was found.
            moveStateConditionCommand.setPreviousConstraint((UConstraint) guideFigure.getTarget());
            executeCommand(new CommandEvent(e.getSource(),
                    e.getID(), "MoveStateCondition", moveStateConditionCommand, e.getModifiers()));
        }
    }

    private boolean isStateConditionElement(UElement element) {
        return element instanceof UConstraint && ModelKindUtil.isStateCondition((UConstraint) element);
    }

    /**
     * マウスをドラッグしたときの処理を行います。
     * @param e マウスイベント
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if (isBlocked()) {
            return;
        }
        // Only left-button drags of something pressed in this mode are handled.
        if (!MouseEventUtil.isLeftButton(e) || pressedHolder == null) {
            return;
        }
        PresentationHolder dragHolder = (PresentationHolder) pressedHolder.getTarget();
        if (dragHolder == null) {
            return;
        }
        // On the first drag event the prepared figures join the feedback layer. If there are no
        // polylines and no rectangle, dragging stays false, so release resets without a command.
        if (!dragging) {
            if (!selectedFigures.isEmpty()) {
                selectedFigures.forEach(feedbackLayer::add);
            }
            if (stateConditionFigure != null) {
                feedbackLayer.add(stateConditionFigure);
            }
            if (guideFigure != null) {
                feedbackLayer.add(guideFigure);
            }
            if (selectedFigures.isEmpty() && stateConditionFigure == null) {
                return;
            }
            dragging = true;
        } else {
            // Later events erase the previous feedback before the figures move.
            canvas.eraseFeedback();
        }

        // The order matters: auto-scroll, convert the pointer to model space, clamp the offset
        // against lastPoint, move the figures, then store the raw pointer as the new lastPoint.
        // Because lastPoint takes the unclamped pointer, figures held at a limit do not drift once
        // the pointer comes back.
        updateDragDirection(e);
        Pnt2d draggedPoint = toModelPoint(e);
        constrainDrag(dragHolder, draggedPoint);
        moveFigures(draggedPoint);
        lastPoint = draggedPoint;

        canvas.eraseFeedback();
        canvas.drawFeedback();
        canvas.flush();
        e.consume();
    }

    /**
     * Shifts only the first two points of each polyline, which is every point the lines created in
     * this mode have; the rectangle moves by both offset components.
     */
    private void moveFigures(Pnt2d draggedPoint) {
        for (PolylineFigure line : selectedFigures) {
            Pnt2d[] points = line.getPoints();
            Pnt2d[] newPoints = new Pnt2d[points.length];
            for (int i = 0; i < 2; i++) {
                newPoints[i] = new Pnt2d(points[i]);
                newPoints[i].add(dragOffset);
            }
            line.setPoints(newPoints);
        }
        if (stateConditionFigure != null) {
            stateConditionFigure.setBounds(stateConditionFigure.getX() + dragOffset.x,
                    stateConditionFigure.getY() + dragOffset.y,
                    stateConditionFigure.getWidth(), stateConditionFigure.getHeight());
        }
    }

    /**
     * Flags only the edges the pointer moves toward. Moving right and down leaves right and bottom
     * true; an unchanged coordinate counts as moving left or up.
     */
    private void updateDragDirection(MouseEvent e) {
        boolean top = true;
        boolean left = true;
        boolean right = true;
        boolean bottom = true;

        if (e.getX() > mousePoint.x) {
            left = false;
        } else {
            right = false;
        }

        if (e.getY() > mousePoint.y) {
            top = false;
        } else {
            bottom = false;
        }

        autoScroll(e, left, right, top, bottom);

        mousePoint.x = e.getX();
        mousePoint.y = e.getY();
    }

    /**
     * Starts from the raw pointer delta, then limits it by element kind and updates the guide.
     * Offsets are relative, except the two snapping cases, which compute the distance from the
     * figure to an absolute target.
     */
    private void constrainDrag(final PresentationHolder dragHolder, final Pnt2d draggedPoint) {
        dragOffset.set(draggedPoint.x - lastPoint.x, draggedPoint.y - lastPoint.y);
        IUPresentation presentation = dragHolder.getPresentation();
        if (presentation instanceof ITimeUnitPresentation) {
            dragOffset.y = 0;
            ITimeUnitPresentation timeUnit = (ITimeUnitPresentation) presentation;
            List<ITimeUnitPresentation> timeUnits = getTimingDiagram().getTimeUnitPresentations();
            int index = timeUnits.indexOf(timeUnit);
            Pnt2d[] points = selectedFigures.get(0).getPoints();
            // The first time unit cannot go left of x 100. With the line at 130 and a raw offset
            // of -50, max(-50, -30) keeps it at -30. Later units stay at least 20 to the right of
            // the previous unit's minX.
            if (index == 0) {
                dragOffset.x = Math.max(dragOffset.x, 100 - points[0].x);
            } else if (index > 0) {
                ITimeUnitPresentation pretime = timeUnits.get(index - 1);
                double prex = pretime.getMinX() + 20.0;
                dragOffset.x = Math.max(dragOffset.x, prex - points[0].x);
            }
        } else if (presentation instanceof IStateLinePresentation) {
            IStateLinePresentation stateLine = (IStateLinePresentation) presentation;
            // Vertical segment: x snaps to the minX of the first unit whose centre lies right of
            // the pointer, or to the last unit's maxX past the end, where the guide target becomes
            // null.
            if (dragHolder.getPart() instanceof Double) {
                dragOffset.y = 0;
                final Rectangle2d lineRect = stateLine.getBoundsRect();
                ITimeUnitPresentation found = findTimeUnitAt(draggedPoint.x);
                final ITimeUnitPresentation last = (ITimeUnitPresentation) Iterables.getLast(
                        getTimingDiagram().getTimeUnitPresentations());
                double targetX = (found != null) ? found.getMinX() : last.getMaxX();
                Pnt2d[] points = selectedFigures.get(0).getPoints();
                dragOffset.x = targetX - points[0].x;
                guideFigure.setTarget(found);
                ITimeUnitPresentation currentUnit = stateLine.getTimeUnitPresentation();
                List<ITimeUnitPresentation> timeUnits = getTimingDiagram().getTimeUnitPresentations();
                int index = timeUnits.indexOf(currentUnit);
                // index is the unit after the line's own. When the snap unit is at or before the
                // line's unit, the guide is drawn at the y of the same lifeline's state line in
                // that following unit; otherwise it stays at this line's top.
                ++index;
                double y = stateLine.getBoundsRect().y;
                if (found != null) {
                    if (index > timeUnits.indexOf(found)) {
                        ITimeUnitPresentation unit = timeUnits.get(index);
                        y = findStateLineFor((UClassifierRole) ((UStateInvariant) stateLine.getModel()).getCovereds().get(0), unit).getBoundsRect().y;
                    }
                }
                // The guide is a 1-unit-high bar spanning from the snap x to the line's right
                // edge, whichever side the snap x is on.
                guideFigure.setBounds(Math.min(targetX, lineRect.getMaxX()),
                        y, Math.abs(targetX - lineRect.getMaxX()), 1);
            } else {
                // Horizontal state lines move only vertically. The pointer snaps to a label when
                // it is above the first label's top, below the last label's bottom, or within 10
                // of a label's vertical span; the first match in list order wins.
                dragOffset.x = 0;
                List<ILabelPresentation> conditions = stateLine.getLifelinePresentation().getStateConditionPresentations();
                for (int i = 0; i < conditions.size(); i++) {
                    ILabelPresentation label = conditions.get(i);
                    Rectangle2d bounds = label.getBoundsRect();
                    if ((i == 0 && draggedPoint.y <= bounds.getMinY())
                            || (i == conditions.size() - 1 && draggedPoint.y >= bounds.getMaxY())
                            || (draggedPoint.y > bounds.getMinY() - 10.0
                            && draggedPoint.y <= bounds.getMaxY() + 10.0)) {
                        PolylineFigure figure = selectedFigures.stream().filter(f -> f.getTarget() == stateLine).findFirst().orElse(null);
                        // The offset brings the pressed line's figure to the label's centre; all
                        // figures share that y, so they align together. With no match the raw
                        // vertical delta is kept.
                        dragOffset.y = bounds.getCenterY() - figure.getPoints()[0].y;
                        activeLabel = conditions.get(i);
                        break;
                    }
                }
            }
        } else if (presentation instanceof ILifelinePresentation) {
            dragOffset.x = 0;
            ILifelinePresentation lifeline = (ILifelinePresentation) presentation;
            if (Objects.equals(dragHolder.getPart(), "bottomLine")) {
                // Resizing cannot move the bottom above minY plus the minimum height. With minY
                // 100, minimum 40, line at 200 and a raw -80, max(-80, -60) gives -60.
                double minY = lifeline.getMinResizeUpHeight();
                double minY1 = lifeline.getMinY() + minY;
                Pnt2d[] points = selectedFigures.get(0).getPoints();
                dragOffset.y = Math.max(dragOffset.y, minY1 - points[0].y);
            } else {
                // When moving a whole lifeline, the guide is a 25-high bar at the bottom of the
                // lifeline found above the pointer, or at the first lifeline's top when none is
                // found.
                ILifelinePresentation target = findLifelineAt(draggedPoint.y);
                guideFigure.setTarget(target);
                guideFigure.setBounds(lifeline.getMinX(), getLifelineBottomY(target), lifeline.getWidth(), 25.0);
            }
        } else if (isStateConditionElement(dragHolder.getElement())) {
            // State conditions move vertically within their lifeline. The matched label's index
            // picks the constraint at the same position in the classifier role's constraint list,
            // and no match gives null.
            dragOffset.x = 0;
            ILabelPresentation stateCondition = (ILabelPresentation) presentation;
            ILifelinePresentation lifeline = (ILifelinePresentation) stateCondition.getCompositeParent();
            List<ILabelPresentation> conds = lifeline.getStateConditionPresentations();
            ILabelPresentation target = findStateConditionAt(conds, draggedPoint.y);
            int index = conds.indexOf(target);
            UConstraint constraint = index == -1 ? null : (UConstraint) lifeline.getClassifierRole().getConstraints().get(index);
            guideFigure.setTarget(constraint);
            guideFigure.setBounds(stateCondition.getMinX(),
                    getStateConditionY(target, conds), stateCondition.getWidth(), 1);
        }
    }

    /**
     * Returns the first state line among the unit's clients whose state invariant covers the role,
     * or null.
     */
    private IStateLinePresentation findStateLineFor(UClassifierRole role, ITimeUnitPresentation unit) {
        for (IStateLinePresentation stateLine : (Iterable<IStateLinePresentation>) (Iterable) Iterables.filter(unit.getClients(), IStateLinePresentation.class)) {
            if (((UStateInvariant) stateLine.getModel()).getCovereds().contains(role)) {
                return stateLine;
            }
        }
        return null;
    }

    /**
     * Centres 150 and 250 with x 200 give the second unit; x past the last centre gives null.
     */
    private ITimeUnitPresentation findTimeUnitAt(double x) {
        for (ITimeUnitPresentation unit : (List<ITimeUnitPresentation>) getTimingDiagram().getTimeUnitPresentations()) {
            if (x < unit.getCenterX()) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Null places the guide at the top of the first lifeline, for a drop before all others.
     */
    private double getLifelineBottomY(ILifelinePresentation l) {
        if (l == null) {
            return getTimingDiagram().getFirstLifelinePresentation().getBoundsRect().getY();
        } else {
            return l.getBoundsRect().getMaxY();
        }
    }

    /**
     * Null, meaning the pointer is above the first centre, gives 10 above the first label's
     * centre. The last label gives 10 below its centre, and any other label gives its bottom edge.
     */
    private double getStateConditionY(ILabelPresentation label, List<ILabelPresentation> conds) {
        if (label == null) {
            return conds.get(0).getBoundsRect().getCenterY() - 10.0;
        } else if (Iterables.getLast(conds) == label) {
            return label.getBoundsRect().getCenterY() + 10.0;
        } else {
            return label.getMaxY();
        }
    }

    /**
     * Scans from the bottom up and returns the lowest label whose centre lies above y, or null.
     */
    private ILabelPresentation findStateConditionAt(List<ILabelPresentation> list, double y) {
        for (int i = list.size() - 1; i >= 0; i--) {
            ILabelPresentation g = list.get(i);
            if (y > g.getCenterY()) {
                return g;
            }
        }
        return null;
    }

    /**
     * Clears all press and drag state so the next press runs a fresh hit test.
     */
    private void reset() {
        dragging = false;
        selectedFigures.clear();
        stateConditionFigure = null;
        guideFigure = null;
        pressedHolder = null;
        activeLabel = null;
        feedbackLayer.clear();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Combinations with the menu shortcut key are left to other handlers.
        int ctrlKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        if ((e.getModifiers() & ctrlKey) != 0) {
            return;
        }

        UPresentation[] selection = editor.getSelectedPresentations();
        ILifelinePresentation lifeline = findSingleLifeline(selection);
        ILabelPresentation condition = findSingleLabel(selection);
        ITimeUnitPresentation unit = findSingleTimeUnit(selection);

        // Up and down cycle through lifelines, wrapping from the first to the last and back. Left
        // goes from a state condition to its lifeline, or to the previous time unit; right goes
        // from a lifeline to its first state condition, or to the next time unit. State-condition
        // moves are skipped in compact mode.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
                if (lifeline != null) {
                    navigateTo(lifeline, (ILifelinePresentation) MoreObjects.firstNonNull(
                            lifeline.getPrevious(), getTimingDiagram().getLastLifelinePresentation()));
                }
                break;
            case KeyEvent.VK_DOWN:
                if (lifeline != null) {
                    navigateTo(lifeline, (ILifelinePresentation) MoreObjects.firstNonNull(
                            lifeline.getNext(), getTimingDiagram().getFirstLifelinePresentation()));
                }
                break;
            case KeyEvent.VK_LEFT:
                if (condition != null && !getTimingDiagram().isCompactMode()) {
                    navigateTo(condition, (ILifelinePresentation) condition.getCompositeParent());
                } else if (unit != null) {
                    List<ITimeUnitPresentation> units = getTimingDiagram().getTimeUnitPresentations();
                    int index = units.indexOf(unit);
                    // Wraps around: index 0 of 4 units gives (0 - 1 + 4) % 4 = 3, the last unit.
                    navigateTo(unit, (ITimeUnitPresentation) units.get((index - 1 + units.size()) % units.size()));
                }
                break;
            case KeyEvent.VK_RIGHT:
                if (lifeline != null && !getTimingDiagram().isCompactMode()) {
                    selectPresentation(lifeline,
                            lifeline.getStateConditionPresentation(0), lifeline.getConstraintModel(0));
                } else if (unit != null) {
                    List<ITimeUnitPresentation> units = getTimingDiagram().getTimeUnitPresentations();
                    int index = units.indexOf(unit);
                    navigateTo(unit, (ITimeUnitPresentation) units.get((index + 1) % units.size()));
                }
                break;
        }
    }

    /**
     * Does nothing when there is no target or it is already the selected one.
     */
    private void navigateTo(IUPresentation priorSelection, IJomtPresentation newSelection) {
        if (newSelection == null || newSelection == priorSelection) {
            return;
        }
        selectPresentation(priorSelection, newSelection, newSelection.getModel());
    }

    /**
     * Replaces the editor selection, scrolls the new item into view, and passes the model element
     * to the application-wide selection.
     */
    private void selectPresentation(IUPresentation priorSelection, IJomtPresentation selection, UElement element) {
        if (selection == null || selection == priorSelection) {
            return;
        }
        editor.getSelectionManager().clear();
        if (selection instanceof ILifelinePresentation) {
            editor.select(selection, 128);
        } else {
            editor.select(selection);
        }
        showPresentation(selection);
        AppContext.applicationContext.selectElement(element);
    }

    private ILifelinePresentation findSingleLifeline(UPresentation[] selection) {
        if (selection.length == 1 && selection[0] instanceof ILifelinePresentation) {
            return (ILifelinePresentation) selection[0];
        } else {
            return null;
        }
    }

    /**
     * Accepts only a single selected label whose composite parent is a lifeline, that is a state
     * condition.
     */
    private ILabelPresentation findSingleLabel(UPresentation[] selection) {
        if (selection.length == 1 && selection[0] instanceof ILabelPresentation
                && ((ILabelPresentation) selection[0]).getCompositeParent() instanceof ILifelinePresentation) {
            return (ILabelPresentation) selection[0];
        } else {
            return null;
        }
    }

    /**
     * Resolves the first selected item, through label parents, to a time unit. One selected item
     * returns that result even if it is null; two count only when both resolve to the same unit,
     * and an empty selection gives null.
     */
    private ITimeUnitPresentation findSingleTimeUnit(UPresentation[] selection) {
        ITimeUnitPresentation unit = (ITimeUnitPresentation) findAncestorOfType(
                Iterables.getFirst(Arrays.asList(selection), null), ITimeUnitPresentation.class);
        if (selection.length == 1) {
            return unit;
        }
        if (selection.length == 2 && unit == findAncestorOfType(selection[1], ITimeUnitPresentation.class)) {
            return unit;
        } else {
            return null;
        }
    }

    /**
     * Climbs label composite parents until one matches the type; other presentations, and null,
     * give null.
     */
    private IUPresentation findAncestorOfType(IUPresentation p, Class<? extends IUPresentation> type) {
        if (type.isInstance(p)) {
            return type.cast(p);
        } else if (p instanceof ILabelPresentation) {
            return findAncestorOfType(((ILabelPresentation) p).getCompositeParent(), type);
        } else {
            return null;
        }
    }

    /**
     * Scrolls to the item's centre in view coordinates. Lifelines are centred on their name block
     * instead, so minX 40 with a block width of 120 gives x 100.
     */
    private void showPresentation(IJomtPresentation p) {
        Rectangle2d bounds = p.getBoundsRect();
        double cx = bounds.getCenterX();
        double cy = bounds.getCenterY();
        if (p instanceof ILifelinePresentation) {
            ILifelinePresentation lifeline = (ILifelinePresentation) p;
            cx = bounds.getMinX() + lifeline.getNameBlockWidth() / 2.0;
        }
        double x = viewTransform.toViewX(cx);
        double y = viewTransform.toViewY(cy);
        new PresentationScroller(editor).scrollTo(new IUPresentation[] { p }, x, y);
    }

    @Override
    protected boolean isBlocked() {
        return editor.isLocked();
    }

    protected UTimingDiagram getTimingDiagram() {
        return (UTimingDiagram) super.getDiagram();
    }

    @Override
    protected UDiagram getDiagram() {
        return getTimingDiagram();
    }
}
