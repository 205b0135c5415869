/*
 * Creates an interaction use in the first interaction of a sequence diagram's collaboration. It
 * binds the use to the label presentation held in target and marks it as covering each lifeline
 * among the covered presentations. If an enclosing combined fragment is set, it also moves the use
 * into the operand at locationY. All work runs in one transaction when useTransaction is set. Any
 * runtime failure aborts it, sets FAILED and is reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUseImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.Iterator;

/**
 * シーケンス図に相互作用の利用を作るコマンド。覆う図要素のうちライフラインを覆う。
 */
public class CreateInteractionUseCommand extends CreateInteractionFragmentCommand {

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // The label must be an interaction-use presentation, a store must exist, and the diagram
        // must be an interaction diagram. Otherwise the command fails without changing anything.
        if (!(target instanceof IInteractionUsePresentation) || store == null
                || !(diagram instanceof UInteractionDiagram)) {
            setStatus(FAILED);
            return;
        }
        IInteractionUsePresentation presentation = (IInteractionUsePresentation) target;
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            // Only the first interaction is used. An empty list throws here, which the runtime
            // catch reports as a failure.
            UInteraction interaction = (UInteraction) ((UInteractionDiagram) diagram).getCollaboration()
                    .getInteractions().get(0);
            UInteractionUseImp use = new UInteractionUseImp();
            // The use is added to the store before it is linked. The link is then set on both
            // sides: the interaction lists the fragment, and the fragment points back to its
            // interaction.
            store.add(use);
            interaction.addFragment(use);
            use.setEnclosingInteraction(interaction);
            store.add(presentation);
            new SimpleDiagram(store, diagram).addPresentation(presentation, use);
            for (Iterator it = presentations.iterator(); it.hasNext();) {
                Object o = it.next();
                // Only lifeline presentations add a covered role, and the cast expects their model
                // to be a classifier role.
                if (o instanceof IClassifierRolePresentation) {
                    use.addCovered((UClassifierRole) ((IClassifierRolePresentation) o).getModel());
                    // 覆ったライフラインは、この相互作用の利用の下まで伸ばす (getLifelineMinLength)
                    ((IClassifierRolePresentation) o).updateLifeline();
                }
            }
            // Enclosing runs after the presentation is bound to the diagram, because it adds that
            // presentation to the combined fragment as a sub-element.
            enclose(store, use, presentation);
            presentation.setDefaultColor();
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (RuntimeException e) {
            // Abort is called only while the transaction is still open, so a failure after it has
            // ended does not trigger a second abort.
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }
}
