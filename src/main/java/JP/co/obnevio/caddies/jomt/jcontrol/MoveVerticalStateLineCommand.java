/*
 * Drags the vertical edge between state lines on a lifeline to another time unit of a timing
 * diagram, so that the state lines in between take one state. The caller sets the state line and,
 * optionally, the time unit it is dropped on; with no time unit the drop means the end of the
 * diagram. execute turns both into indexes in the diagram's time-unit list and takes the invariant
 * of the state line on one side of the edge. It copies that invariant to every state line of this
 * lifeline across the range, then tells the lifeline its state lines changed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateInvariant;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.google.common.collect.Iterables;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.List;

/**
 * 垂直状態線移動コマンド。
 *
 */
public class MoveVerticalStateLineCommand extends BaseCommand {

    protected IStateLinePresentation stateLinePresentation;
    /**
     * Drop target; null stands for the position after the last time unit.
     */
    private ITimeUnitPresentation timeUnitPresentation;

    /**
     * 状態線を設定します。
     *
     * @param stateLinePresentation stateLinePresentation
     */
    public void setStateLinePresentation(IStateLinePresentation stateLinePresentation) {
        this.stateLinePresentation = stateLinePresentation;
    }

    /**
     * 時間軸単位を設定します。
     *
     * @param timeUnitPresentation timeUnitPresentation
     */
    public void setTimeUnitPresentation(ITimeUnitPresentation timeUnitPresentation) {
        this.timeUnitPresentation = timeUnitPresentation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        if (stateLinePresentation == null) {
            return;
        }
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        ILifelinePresentation lifelinePresentation = stateLinePresentation.getLifelinePresentation();
        UClassifierRole from = lifelinePresentation.getClassifierRole();
        ITimeUnitPresentation timeUnit = stateLinePresentation.getTimeUnitPresentation();
        List timeUnitPresentations = ((UTimingDiagram) stateLinePresentation.getDiagram()).getTimeUnitPresentations();
        // idxFrom is the index just after the dragged line's own time unit, so the edge sits
        // between idxFrom-1 and idxFrom. Example: units [t0,t1,t2,t3] with the line on t1 give
        // idxFrom 2; dropping on t3 gives idxTo 3, and dropping with no unit gives 4.
        int idxFrom = timeUnitPresentations.indexOf(timeUnit) + 1;
        int idxTo = timeUnitPresentation == null
                ? timeUnitPresentations.size()
                : timeUnitPresentations.indexOf(timeUnitPresentation);

        // Dropping on the unit right after the line leaves the edge where it is.
        if (idxFrom == idxTo) {
            return;
        }
        try {
            if (useTransaction) {
                doc.beginTransaction();
            }
            UConstraint target;
            // Moving forward extends the dragged line's own state (unit idxFrom-1), and moving
            // back spreads the state just after the edge (unit idxFrom). Example: from 2 to 3, t2
            // gets t1's invariant; from 2 to 0, t0 and t1 get t2's invariant.
            if (idxFrom < idxTo) {
                target = ((UStateInvariant) findStateLinePresentation(
                        from, (ITimeUnitPresentation) timeUnitPresentations.get(idxFrom - 1))
                        .getModel()).getInvariant();
            } else {
                target = ((UStateInvariant) findStateLinePresentation(
                        from, (ITimeUnitPresentation) timeUnitPresentations.get(idxFrom))
                        .getModel()).getInvariant();

            }
            // The half-open range [min, max) covers the units between the old and new edge.
            // findStateLinePresentation must find a line for this lifeline on each of them, since
            // its result is used without a check.
            for (int i = Math.min(idxFrom, idxTo); i < Math.max(idxFrom, idxTo); i++) {
                UModelElement modelElement = findStateLinePresentation(
                        from, (ITimeUnitPresentation) timeUnitPresentations.get(i))
                        .getModel();
                EntityStore.recordChange(modelElement);
                SimpleStateInvariant simple = (SimpleStateInvariant) SimpleUmlUtil.getSimpleUml(modelElement);
                simple.setInvariant(target);
            }
            lifelinePresentation.notifyStateLines();

            if (useTransaction) {
                doc.commitTransaction();
            }
        } catch (BadTransactionException bte) {
            ErrorReporter.showException(bte);
            if (useTransaction) {
                doc.abortTransaction();
            }
        } catch (Exception exc) {
            if (useTransaction) {
                doc.abortTransaction();
            }
            ErrorReporter.showException(exc);
        }
    }

    /**
     * Returns the first state line among the time unit's clients whose invariant covers the
     * classifier role, or null when none does. Guava's filter skips clients of other types.
     */
    private IStateLinePresentation findStateLinePresentation(UClassifierRole clf, ITimeUnitPresentation time) {
        for (IStateLinePresentation each : Iterables.filter(
                time.getClients(), IStateLinePresentation.class)) {
            if (((UStateInvariant) each.getModel()).getCovereds().contains(clf)) {
                return each;
            }
        }
        return null;
    }
}
