/*
 * Places a state invariant on a classifier role's lifeline in an interaction diagram. Before
 * execute runs, the label presentation must be given through setLabelPresentation, and the
 * inherited presentations list must hold the role's presentation first; the inherited diagram and
 * target are used too. Inside one transaction, when useTransaction is set, the invariant is
 * created in the diagram's first interaction, the label is attached to it, sized and centred on
 * the lifeline, and the lifeline is updated; the diagram updater then refreshes the target.
 * DiagramView's creating flag stays on while this work runs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.LabelSizeSetting;
import JP.co.obnevio.caddies.jomt.jutil.ElementRefresher;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateInvariant;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

public class CreateStateInvariantCommand extends CreateInteractionFragmentCommand {

    /**
     * Kept here as well as in the superclass because execute needs it typed as a label
     * presentation.
     */
    protected ILabelPresentation labelPresentation;

    @Override
    public void setLabelPresentation(ILabelPresentation labelPresentation) {
        super.setLabelPresentation(labelPresentation);
        this.labelPresentation = labelPresentation;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // presentations must hold a classifier role presentation at index 0; this cast runs before
        // the null checks below.
        IClassifierRolePresentation classifierRolePres = (IClassifierRolePresentation) presentations.get(0);
        UClassifierRole classifierRole = (UClassifierRole) classifierRolePres.getModel();
        if (labelPresentation == null || store == null || diagram == null || classifierRole == null) {
            return;
        }
        // An invariant below the lifeline's termination is refused with a message before any
        // transaction is opened.
        if (isBelowTermination()) {
            ErrorReporter.showMessage("uml",
                    "stateinvariant_cannot_below_termination.message");
            return;
        }
        try {
            DiagramView.setCreating(true);
            if (useTransaction) {
                store.beginTransaction();
            }
            // Points the SimpleUml helpers at the current store before they are used below.
            SimpleUmlUtil.setEntityStore(store);
            SimpleStateInvariant stateInvariant = new SimpleStateInvariant(store);
            UInteraction interaction = (UInteraction)((UInteractionDiagram)diagram).getCollaboration().getInteractions().get(0);
            UStateInvariant invariant = stateInvariant.createStateInvariant(interaction, classifierRole);
            SimpleDiagram simpleDiagram = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
            // The label joins the store before it is linked to the invariant.
            store.add(labelPresentation);
            simpleDiagram.addPresentation(labelPresentation, invariant);
            labelPresentation.setDefaultColor();
            ElementRefresher.refresh(invariant);
            // ラベルの大きさを調整
            LabelSizeSetting labelSizer = new LabelSizeSetting(labelPresentation);
            // A fixed size from the label settings wins; otherwise the label is auto-resized once
            // to fit its text, then auto-resize is turned off again so that size stays as
            // computed.
            if (labelSizer.isFixedSize()) {
                labelPresentation.setAutoResize(false);
                labelPresentation.setWidth(labelSizer.getWidth());
                labelPresentation.setHeight(labelSizer.getHeight());
            } else {
                labelPresentation.setAutoResize(true);
                labelPresentation.resize();
                labelPresentation.setAutoResize(false);
            }
            // Whatever its new size, the label stays centred on the lifeline, as the lifeline
            // itself places it when it is recomputed (moveStateInvariant).
            labelPresentation.setLocation(new Pnt2d(classifierRolePres.getLifelineLocX()
                    - labelPresentation.getWidth() / 2, labelPresentation.getLocation().y));
            // The lifeline reaches below the invariant (getLifelineMinLength counts what it is
            // covered by).
            classifierRolePres.updateLifeline();
            if (useTransaction) {
                store.commitTransaction();
            }
            // The diagram is refreshed only after the commit, and only when an updater exists.
            if (AppContext.diagramUpdater != null) {
                AppContext.diagramUpdater.update(target);
            }
        } catch (BadTransactionException e) {
            ErrorReporter.showException(e);
            if (useTransaction) {
                store.abortTransaction();
            }
        } catch (IllegalModelTypeException e) {
            ErrorReporter.showException(e);
            if (useTransaction) {
                store.abortTransaction();
            }
        } catch (Exception e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            ErrorReporter.showException(e);
        } finally {
            // The creating flag is always cleared here; the early returns above happen before it
            // is set.
            DiagramView.setCreating(false);
        }
    }
}
