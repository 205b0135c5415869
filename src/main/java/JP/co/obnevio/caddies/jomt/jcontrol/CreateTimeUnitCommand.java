/*
 * Adds one time unit to a timing diagram. It creates a constraint model element tagged as a time
 * unit in the diagram's first interaction. It then adds a time unit presentation after the last
 * unit in the diagram frame. For each lifeline, it adds a state line tied to the new unit, whose
 * invariant is copied from the neighbouring unit or taken from the role's first constraint. The
 * diagram comes from setTimingDiagram, or else from the current diagram view. The inherited
 * useTransaction flag decides whether execute begins and ends its own transaction. One instance
 * can be run repeatedly with different names, as CreateTimingDiagramFromPrjCommand does.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateInvariant;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimeConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.List;

import javax.swing.SwingUtilities;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * タイムユニットを生成します。
 *
 */
public class CreateTimeUnitCommand extends BaseCommand {

    /**
     * コンストラクタ
     *
     */
    public CreateTimeUnitCommand() {
        //do nothing
    }

    /**
     * If this is left null, execute falls back to the diagram of the current view, but only when
     * that diagram is a timing diagram.
     */
    protected UTimingDiagram timingDiagram;
    /**
     * An optional label for the unit; null or empty leaves the constraint's name unset.
     */
    protected String name;

    @Override
    public void execute() {
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        if (doc == null) {
            return;
        }

        if (timingDiagram == null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null && view.getDiagram() instanceof UTimingDiagram) {
                timingDiagram = (UTimingDiagram) view.getDiagram();
            }
        }
        // With no timing diagram the command does nothing. This return, like the one for a missing
        // store, comes before the try block, so the finally block that clears the busy flag does
        // not run.
        if (timingDiagram == null) {
            return;
        }

        // Editing is stopped only when a UI exists and the call is on the Swing event thread.
        if (!AppContext.isHeadless() && SwingUtilities.isEventDispatchThread()) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                view.stopEditing();
            }
        }
        try {
            if (useTransaction) {
                doc.beginTransaction();
            }

            // The store is registered with SimpleUmlUtil before the SimpleDiagram lookup below.
            SimpleUmlUtil.setEntityStore(doc);

            SimpleTimeConstraint timeUnit = new SimpleTimeConstraint(doc);
            // Only the first interaction is used; its context owns the classifier roles that get
            // state lines below.
            UInteraction interaction = (UInteraction) timingDiagram.getCollaboration().getInteractions().get(0);
            UConstraint constraint = timeUnit.createConstraint(interaction);
            if (!Strings.isNullOrEmpty(name)) {
                timeUnit.setName(name);
            }
            // This tagged value marks the constraint as a time unit.
            timeUnit.setTaggedValue("jude.uml.time_unit", "true");

            SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(timingDiagram);

            ITimeUnitPresentation timeUnitPresentation = new TimeUnitPresentation();
            timeUnitPresentation.setDefaultColor();
            // Unit visibility and width are copied from the diagram-wide settings that were
            // applied when the diagram was created.
            timeUnitPresentation.setUnitVisible(timingDiagram.isUnitVisible());
            timeUnitPresentation.setWidth(timingDiagram.getUnitWidth());
            doc.add(timeUnitPresentation);
            sd.addPresentation(timeUnitPresentation, constraint);
            // This runs after the presentation has been added to the diagram, and it places the
            // unit and sets its index.
            initPresentation(timeUnitPresentation);

            SimpleStateInvariant invariantCreator = new SimpleStateInvariant(doc);
            // Roles without a lifeline presentation are skipped. So are roles for which no
            // invariant can be found. Neither gets a state line on this unit.
            for (UClassifierRole role : Iterables.filter(interaction.getContext().getAllOwnedElements(), UClassifierRole.class)) {
                ILifelinePresentation lifeline = JomtUtilities.getFirst(ILifelinePresentation.class, role.getPresentations());
                if (lifeline == null) {
                    continue;
                }

                UConstraint invariant = findInvariant(timeUnitPresentation, lifeline);
                if (invariant == null) {
                    continue;
                }

                IStateLinePresentation stateline = new StateLinePresentation();
                stateline.setDefaultColor();
                // The state line's depth is one less than its lifeline's depth.
                stateline.setDepth(lifeline.getDepth() - 1);
                doc.add(stateline);
                sd.addPresentation(stateline, invariantCreator.createStateInvariant(interaction, role));
                invariantCreator.setInvariant(invariant);
                // Attaching the state line as a client of the new unit is what lets findInvariant
                // find it when the next unit is created.
                stateline.addServer(timeUnitPresentation);
            }

            if (useTransaction) {
                doc.commitTransaction();
            }
        } catch (BadTransactionException btex) {
            ErrorReporter.showException(btex);
            if (useTransaction) {
                doc.abortTransaction();
            }
        } catch (Exception ex) {
            if (useTransaction) {
                doc.abortTransaction();
            }
            ErrorReporter.showException(ex);
        } finally {
            // The busy flag is cleared after both success and failure.
            DiagramView.setBusy(false);
        }
    }

    /**
     * For the first unit (index 0) this looks at the next unit; otherwise it looks at the previous
     * one. It reuses the invariant of that unit's state line for the same lifeline, and falls back
     * to the role's first constraint, which may be null. For example, a new unit at index 3 takes
     * the invariant from lifeline X's state line on unit 2.
     */
    private UConstraint findInvariant(ITimeUnitPresentation timeUnitPresentation, ILifelinePresentation lifeline) {
        ITimeUnitPresentation other = timeUnitPresentation.getIndex() == 0 ? timeUnitPresentation.getNext() : timeUnitPresentation.getPrevious();
        if (other != null) {
            for (IStateLinePresentation pres : Iterables.filter(other.getClients(), IStateLinePresentation.class)) {
                if (pres.getLifelinePresentation() == lifeline) {
                    return ((UStateInvariant) pres.getModel()).getInvariant();
                }
            }
        }
        return findFirstConstraint(lifeline.getClassifierRole());
    }

    /**
     * The location is computed before the unit is attached to the frame, so the new unit is not
     * counted as the last existing unit. The index is taken from the diagram's current count of
     * time unit presentations.
     */
    protected void initPresentation(ITimeUnitPresentation presentation) {
        IFramePresentation frame = SimpleDiagram.getFramePresentation(timingDiagram);
        presentation.setLocation(computeLocation(JomtUtilities.cast(ITimeUnitPresentation.class, frame.getClients())));
        presentation.setIndex(timingDiagram.getTimeUnitPresentations().size());
        presentation.addServer(frame);
    }

    private UConstraint findFirstConstraint(UClassifierRole role) {
        // Returns the first UConstraint among the role's constraints, or null if there is none.
        return Iterables.getFirst(JomtUtilities.cast(UConstraint.class, role.getConstraints()), null);
    }

    /**
     * With no existing unit, the new one starts at the diagram's base X, 10 above the frame's
     * bottom edge. Otherwise it starts at the last unit's right edge and top edge. For example, a
     * last unit spanning x 100 to 160 with minY 40 gives (160, 40).
     */
    private Pnt2d computeLocation(List timeUnits) {
        IFramePresentation frame = SimpleDiagram.getFramePresentation(timingDiagram);
        ITimeUnitPresentation last = (ITimeUnitPresentation) Iterables.getLast(timeUnits, null);
        if (last == null) {
            return new Pnt2d(timingDiagram.getTimeUnitBaseX(), frame.getMaxY() - 10);
        } else {
            return new Pnt2d(last.getMaxX(), last.getMinY());
        }
    }

    public void setTimingDiagram(UTimingDiagram diagram) {
        this.timingDiagram = diagram;
    }

    public void setName(String name) {
        this.name = name;
    }
}
