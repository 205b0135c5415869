/*
 * Repairs activation bars on sequence diagrams in one pass over a snapshot of the current
 * document's entities. For each activation it drops links to neighbour activations that are gone
 * or not linked back, and drops incoming and outgoing messages that no longer end on it. It also
 * clears an activator whose message has left the store or has lost its presentations. Each message
 * presentation, in turn, may give its target activation an activator. Sequence diagrams that lost
 * an activator are collected in a set and relaid once each after the loop.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CorrectActivationPresentationCommand extends CorrectModelCommand {

    public CorrectActivationPresentationCommand() {
        super();
    }

    @Override
    protected void executeCorrection() throws IllegalModelTypeException {
        // With no context there is no document to repair, so the command does nothing.
        if (context == null) {
            return;
        }
        JomtEntityStore doc = context.doc;
        // The shared entity store for the SimpleUml helpers is pointed at this document before any
        // model is changed.
        SimpleUmlUtil.setEntityStore(doc);
        // A set, so a diagram that loses several activators is still relaid only once at the end.
        Set diagrams = new HashSet();
        // Iterating over an array copy lets removals made during the pass leave the loop
        // unaffected.
        Object[] objs = doc.getEntities().toArray();
        for (int i = 0; i < objs.length; ++i) {
            Object obj = objs[i];
            if (obj instanceof IActivationPresentation) {
                IActivationPresentation firstPresentation = (IActivationPresentation) obj;

                // 接続されているメッセージがないActivationPresenationは削除
                if (firstPresentation.getAllIncomeMessages().isEmpty() && firstPresentation.getAllOutMessages().isEmpty()) {
                    firstPresentation.remove();
                }

                // Left links must be mutual: if A lists B as left, B must list A as right;
                // otherwise, or when B is null or no longer in the store, A forgets B.
                Object[] leftPres = firstPresentation.getAllLeftActivation().toArray();
                for (int j = 0; j < leftPres.length; ++j) {
                    IActivationPresentation activationPres = (IActivationPresentation) leftPres[j];
                    if (activationPres == null || !doc.contains(activationPres)) {
                        firstPresentation.removeLeftActivation(activationPres);
                    } else if (!activationPres.getAllRightActivations().contains(firstPresentation)) {
                        firstPresentation.removeLeftActivation(activationPres);
                    }
                }

                // The same mutual check runs in the other direction for right neighbours.
                Object[] rightPres = firstPresentation.getAllRightActivations().toArray();
                for (int j = 0; j < rightPres.length; ++j) {
                    IActivationPresentation activationPres = (IActivationPresentation) rightPres[j];
                    if (activationPres == null || !doc.contains(activationPres)) {
                        firstPresentation.removeRightActivation(activationPres);
                    } else if (!activationPres.getAllLeftActivation().contains(firstPresentation)) {
                        firstPresentation.removeRightActivation(activationPres);
                    }
                }

                List mpList = firstPresentation.getAllIncomeMessages();
                // Walking from the end means remove(j) shifts only entries that were already
                // checked; with entries 0..2, removing 2 and then 1 leaves index 0 untouched.
                for (int j = mpList.size() - 1; j >= 0; --j) {
                    Object target =
                        ((IMessagePresentation) mpList.get(j)).getTargetPresentation();
                    if (target != firstPresentation) {
                        mpList.remove(j);
                    }
                }

                mpList = firstPresentation.getAllOutMessages();
                for (int j = mpList.size() - 1; j >= 0; --j) {
                    // This cast requires every outgoing message's source to be an activation
                    // presentation.
                    IActivationPresentation source =
                        (IActivationPresentation) ((IMessagePresentation) mpList.get(j)).getSourcePresentation();
                    if (source != firstPresentation) {
                        mpList.remove(j);
                    }
                }

                // An activator survives only while its message is still in the store and still has
                // at least one presentation.
                UMessage activator = firstPresentation.getActivator();
                if (activator != null) {
                    boolean nonContainPresentation =
                        !doc.contains(activator) || activator.getPresentations().isEmpty();
                    if (nonContainPresentation) {
                        UDiagram diagram = firstPresentation.getDiagram();
                        if (diagram instanceof USequenceDiagram) {
                            diagrams.add(diagram);
                        }
                        // The activator is cleared after the diagram is recorded, so the relayout
                        // at the end sees the activation without it.
                        firstPresentation.setActivator(null);
                    }
                }

            } else if (obj instanceof IMessagePresentation) {
                // Messages are handled in the same pass, so activations and messages influence
                // each other in entity order.
                linkActivatorFromMessage((IMessagePresentation) obj);
            }
        }

        // Each affected sequence diagram has its activations updated only after every entity has
        // been processed.
        Iterator ite = diagrams.iterator();
        while (ite.hasNext()) {
            SequenceDiagramUtil.updateActivations((USequenceDiagram) ite.next());
        }
    }

    /**
     * 接続されているメッセージの情報からActivatorの接続を表す。
     */
    private void linkActivatorFromMessage(IMessagePresentation message) {
        // Only concrete ActivationPresentation targets are linked; messages ending on anything
        // else are skipped.
        Object target = message.getTargetPresentation();
        if (!(target instanceof ActivationPresentation)) {
            return;
        }
        ActivationPresentation targetPresentation = (ActivationPresentation) target;
        UMessage actualMessage = message.getMessage();
        // An existing activator is never replaced, so the first qualifying message met in entity
        // order wins, and return messages never become activators.
        if (targetPresentation.getActivator() == null
            && !actualMessage.isReturnMsg()) {
            targetPresentation.setActivator(actualMessage);

            // The activations in the line must have the same activator.
            JomtUtilities.cast(MessagePresentation.class, targetPresentation.getAllOutMessages()).stream()
                .map(msg -> msg.getMessage())
                .forEach(msg -> msg.setActivator(actualMessage));
        }
    }

}
