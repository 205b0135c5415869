/*
 * Builds a combined fragment in the first interaction of the current interaction diagram, gives it
 * one empty operand, and registers the prepared target presentation for it. It then walks the
 * presentations the new frame encloses. Lifelines become covered by the fragment. Messages, nested
 * combined fragments and interaction uses are moved into the first operand and become sub-elements
 * of the frame. All model changes run in one store transaction when useTransaction is set, and a
 * runtime failure rolls that transaction back and marks the command FAILED.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragmentImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;

import java.util.Iterator;

/**
 * シーケンス図に複合フラグメントを作るコマンド。覆う図要素のうちライフラインを覆い、
 * メッセージと他のフラグメント (複合フラグメント、相互作用の利用) を最初のオペランドに入れる。
 */
public class CreateCombinedFragmentCommand extends CreateInteractionFragmentCommand {

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // Fails without touching the store unless the target is a combined fragment presentation
        // and the diagram is an interaction diagram.
        if (!(target instanceof ICombinedFragmentPresentation) || store == null
                || !(diagram instanceof UInteractionDiagram)) {
            setStatus(FAILED);
            return;
        }
        ICombinedFragmentPresentation presentation = (ICombinedFragmentPresentation) target;
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            // The fragment goes into the first interaction of the diagram's collaboration; a
            // runtime exception from this lookup is handled by the catch below.
            UInteraction interaction = (UInteraction) ((UInteractionDiagram) diagram).getCollaboration()
                    .getInteractions().get(0);
            UCombinedFragmentImp fragment = new UCombinedFragmentImp();
            store.add(fragment);
            interaction.addFragment(fragment);
            fragment.setEnclosingInteraction(interaction);
            // The single operand created here is the one that every enclosed message and fragment
            // is added to.
            SimpleInteractionOperand operand = new SimpleInteractionOperand(store);
            operand.createInteractionOperand(fragment, null);
            store.add(presentation);
            new SimpleDiagram(store, diagram).addPresentation(presentation, fragment);
            for (Iterator it = presentations.iterator(); it.hasNext();) {
                Object o = it.next();
                if (o instanceof IClassifierRolePresentation) {
                    fragment.addCovered((UClassifierRole) ((IClassifierRolePresentation) o).getModel());
                    // 覆ったライフラインは、このフラグメントの下まで伸ばす (getLifelineMinLength)
                    ((IClassifierRolePresentation) o).updateLifeline();
                    // Lifelines are only covered; they are never added as sub-elements of the
                    // frame.
                    continue;
                } else if (o instanceof IMessagePresentation) {
                    operand.addMessage((UMessage) ((IMessagePresentation) o).getModel());
                } else if (o instanceof ICombinedFragmentPresentation || o instanceof IInteractionUsePresentation) {
                    // Nested fragments are moved into the operand and re-parented to the new frame
                    // presentation.
                    operand.addFragment((UInteractionFragment) ((IJomtPresentation) o).getModel());
                    ((IJomtPresentation) o).setContainer(presentation);
                } else {
                    // Any other enclosed presentation is ignored entirely.
                    continue;
                }
                // Reached only for messages and nested fragments.
                presentation.addSubElement((IJomtPresentation) o);
            }
            enclose(store, fragment, presentation);
            presentation.updateOperands();
            presentation.setDefaultColor();
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (RuntimeException e) {
            // Rolls back only when this command opened a transaction that is still open.
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        }
    }
}
