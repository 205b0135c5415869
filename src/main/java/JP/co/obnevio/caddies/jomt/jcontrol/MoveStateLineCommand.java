/*
 * Rebinds a set of state lines on a lifeline to one state condition, which is chosen by a label.
 * The caller sets the state lines and the label, then calls execute. The label's position in the
 * lifeline's state-condition presentations picks the constraint at the same index in the
 * classifier role's constraints. Each selected state line whose model is not that object gets the
 * constraint as its invariant, and the lifeline is then told its state lines changed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILifelinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateLinePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateInvariant;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 状態線移動コマンド。
 *
 */
public class MoveStateLineCommand extends BaseCommand {

    /**
     * Raw list whose items are cast to IStateLinePresentation and IUPresentation; their models are
     * cast to UStateInvariant, and the first item decides which lifeline is used.
     */
    protected List stateLines;
    private ILabelPresentation labelPresentation;

    /**
     * 状態線の集合を設定します。
     *
     * @param stateLines stateLines
     */
    public void setStateLines(List stateLines) {
        this.stateLines = stateLines;
    }

    /**
     * 状態線を表現するラベルを設定します。
     *
     * @param labelPresentation labelPresentation
     */
    public void setLabelPresentation(ILabelPresentation labelPresentation) {
        this.labelPresentation = labelPresentation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        if (stateLines == null) {
            return;
        }
        if (labelPresentation == null) {
            return;
        }
        // Only the first state line is asked for its lifeline. An empty list throws here, outside
        // the try below, so that exception reaches the caller.
        IStateLinePresentation stateLinePresentation = (IStateLinePresentation) stateLines.get(0);
        ILifelinePresentation lifelinePresentation = stateLinePresentation.getLifelinePresentation();
        UClassifierRole from = lifelinePresentation.getClassifierRole();
        List presentations = lifelinePresentation.getStateConditionPresentations();
        // The label's index in the presentation list is reused as an index into the classifier
        // role's constraints, so both lists must keep the same order. A label that is not on this
        // lifeline ends the command with no change.
        int idx = presentations.indexOf(labelPresentation);
        if (idx == -1) {
            return;
        }

        UConstraint target = (UConstraint) from.getConstraints().get(idx);

        // Drops any state line whose model is the target object itself, and nothing is written if
        // none are left. Example: three lines, one of whose model is the target, leaves two to
        // update.
        List<UStateInvariant> invariants = ((List<IUPresentation>) stateLines).stream().map(
                IUPresentation::getModel).
                filter(element -> element != target).
                map(UStateInvariant.class::cast).
                collect(Collectors.toList());
        if (invariants.isEmpty()) {
            return;
        }

        // When useTransaction is false the caller owns the transaction, and begin, commit and abort
        // are all skipped here.
        try {
            if (useTransaction) {
                doc.beginTransaction();
            }
            for (UStateInvariant invariant : invariants) {
                // Registers the invariant with the entity store as changed before
                // SimpleStateInvariant rewrites it.
                EntityStore.recordChange(invariant);
                SimpleStateInvariant simple = (SimpleStateInvariant) SimpleUmlUtil.getSimpleUml(invariant);
                simple.setInvariant(target);
            }
            // Runs once, after every invariant is set, so the lifeline is notified of the finished
            // state.
            lifelinePresentation.notifyStateLines();

            if (useTransaction) {
                doc.commitTransaction();
            }
        } catch (BadTransactionException bte) {
            // A transaction failure is shown before the abort, while other exceptions abort first
            // and are shown afterwards.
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
}
