/*
 * Adds a state condition to a timing-diagram lifeline: a constraint on the lifeline's classifier
 * role, tagged as a state condition and shown by a label on the lifeline. execute uses the
 * lifeline given through setLifelinePresentation, or else the first lifeline among the selected
 * presentations. It builds the constraint with createStateCondition, adds and sizes the label, and
 * then either creates state lines for the lifeline's first condition or tells the existing ones to
 * update. The model work runs in one store transaction when useTransaction is set; any exception
 * aborts it and is reported, otherwise in-place editing of the new constraint starts.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateConditionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StateConditionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StateLinePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateInvariant;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Arrays;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class CreateStateConditionCommand extends BaseCommand {

    /**
     * Lifeline that receives the condition; when no caller sets it, execute fills it from the
     * current selection and keeps it.
     */
    private ILifelinePresentation lifelinePresentation;
    
    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // Without an open project document there is nothing to do, and no transaction has been
        // started yet.
        if (store == null) {
            return;
        }
        if (lifelinePresentation == null) {
            lifelinePresentation = findLifelinePresentation();
        }
        if (lifelinePresentation == null) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            UClassifierRole role = lifelinePresentation.getClassifierRole();
            UConstraint constraint = createStateCondition(store, role);
            lifelinePresentation.setSubItemFontColor(constraint, ColorUtil.getDefaultFontColor());
            // The condition's label, a child of the lifeline, sized to its text and in front of
            // the lifeline as its state lines are: they take their place and compact height from it.
            IStateConditionPresentation label = new StateConditionPresentation();
            store.add(label);
            new SimpleDiagram(store, lifelinePresentation.getDiagram()).addPresentation(label, constraint);
            label.setCompositeParent(lifelinePresentation);
            label.resize();
            label.setDepth(lifelinePresentation.getDepth() - 1);
            // The count includes the constraint just created, so 1 means this is the role's first
            // condition and one state line per time unit is built; with two earlier conditions the
            // count is 3 and the existing state lines are only notified.
            if (role.getConstraints().size() == 1) {
                addStateLinePresentations(store, lifelinePresentation, constraint);
            } else {
                lifelinePresentation.notifyStateLines();
            }
            if (useTransaction) {
                store.commitTransaction();
            }

            // Editing starts only after the commit, and is skipped when there is no application
            // context.
            if (AppContext.applicationContext != null) {
                AppContext.applicationContext.startEditing(constraint);
            }
        } catch (Exception e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            ErrorReporter.showException(e);
        }
    }

    public void setLifelinePresentation(ILifelinePresentation lifelinePresentation) {
        this.lifelinePresentation = lifelinePresentation;
    }

    /**
     * Looks only at the current diagram view's selected presentations; execute treats a null
     * result as nothing to do.
     */
    protected ILifelinePresentation findLifelinePresentation() {
        UPresentation[] presentations = AppContext.applicationContext.getCurrentDiagramView().getSelectedPresentations();
        List list = Arrays.asList(presentations);
        return JomtUtilities.getFirst(ILifelinePresentation.class, list);
    }

    protected UConstraint createStateCondition(EntityStore store, UClassifierRole role) {
        SimpleConstraint constraint = new SimpleConstraint(store);
        UConstraint model = constraint.createConstraint(role);
        // The name is the configured label plus the project's counter, post-incremented: with the
        // counter at 3 the name ends in 3 and the counter becomes 4.
        constraint.setName(SystemSettings.getInstance().getString(
                "uml.state_condition.label") + AppContext.projectManager.getCurrentProject().stateConditionNum++);
        // This tagged value is what marks the plain constraint as a state condition.
        constraint.setTaggedValue("jude.uml.state_condition", "true");
        return model;
    }

    /**
     * Builds one state line for each time unit presentation of the diagram, so a diagram with no
     * time units gets none. Each line is backed by a new state invariant of the lifeline's role in
     * the diagram's first interaction, and the condition is set as that invariant. The diagram
     * must be a timing diagram; a failed cast is caught and reported by execute.
     */
    private void addStateLinePresentations(EntityStore store, ILifelinePresentation lifelinePresentation, UConstraint constraint)
            throws IllegalModelTypeException {
        SimpleStateInvariant stateInvariant = new SimpleStateInvariant(store);
        UTimingDiagram diagram = (UTimingDiagram) lifelinePresentation.getDiagram();
        List timeUnits = diagram.getTimeUnitPresentations();
        UInteraction interaction = JomtUtilities.getFirst(UInteraction.class, diagram.getCollaboration().getInteractions());
        for (int i = 0; i < timeUnits.size(); i++) {
            ITimeUnitPresentation timeUnit = (ITimeUnitPresentation) timeUnits.get(i);
            IStateLinePresentation stateLine = new StateLinePresentation();
            stateLine.setDefaultColor();
            store.add(stateLine);
            UStateInvariant invariant = stateInvariant.createStateInvariant(interaction, lifelinePresentation.getClassifierRole());
            SimpleDiagram simpleDiagram = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
            simpleDiagram.addPresentation(stateLine, invariant);
            stateLine.setDepth(lifelinePresentation.getDepth() - 1);
            // Sets the condition as the invariant of the state invariant created in this pass.
            stateInvariant.setInvariant(constraint);
            // Links the line to its time unit by registering the unit as the line's server.
            stateLine.addServer(timeUnit);
        }
    }
}
