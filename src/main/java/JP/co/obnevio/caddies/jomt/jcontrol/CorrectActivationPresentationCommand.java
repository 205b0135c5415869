/*
 * Repairs activation presentations and the links between activations and messages across the whole
 * project. correct walks a snapshot of every entity in the store. An activation with no incoming
 * and no outgoing messages is removed. Left and right activation links that are null, outside the
 * store or not mirrored are dropped, and message entries whose target or source is another
 * presentation are pruned. An activator message that left the store or has no presentations is
 * cleared. For message presentations, setActivatorFromMessage fills a missing activator on the
 * target activation. Sequence diagrams whose activator was cleared are collected and updated once
 * at the end.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SequenceDiagramUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MessagePresentation;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * ActivationPresentationのモデル構成修正コマンドクラス
 */
public class CorrectActivationPresentationCommand extends CorrectModelCommand {

    /**
     * コンストラクタ
     */
    public CorrectActivationPresentationCommand() {
        super();
    }

    /** モデル構造の一貫性をチェックし、不正であれば補正する。
     * @throws IllegalModelTypeException 予期せぬモデルタイプの場合の例外
     */
    @Override
    protected void correct() throws IllegalModelTypeException {
        // Without an open project there is nothing to check.
        if(project == null){
            return;
        }
        JomtEntityStore doc = project.doc;
        // Points SimpleUmlUtil at this project's store before anything is changed.
        SimpleUmlUtil.setEntityStore(doc);
        // A set, so a diagram touched by several activations is updated only once.
        Set set = new HashSet();// updated diagrams
        // A snapshot array, so removals during the loop do not disturb the iteration.
        Object[] items = doc.getEntities().toArray();
        for(int i = 0; i < items.length; i++){
            Object item = items[i];
            if(item instanceof IActivationPresentation){
                IActivationPresentation presentation = (IActivationPresentation)item;
                // Removing the presentation does not end this iteration; the link checks below
                // still run on the same object.
                if(presentation.getAllIncomeMessages().isEmpty() && presentation.getAllOutMessages().isEmpty())
                    presentation.remove();
                // Copied to an array because removeLeftActivation changes the list being read.
                Object childs[] = presentation.getAllLeftActivation().toArray();
                for(int j = 0; j < childs.length; j++){
                    IActivationPresentation child = (IActivationPresentation)childs[j];
                    // A left link is kept only if it is mirrored: when A lists B on its left but B
                    // does not list A on its right, B is dropped from A.
                    if(child == null || !doc.contains(child) || !child.getAllRightActivations().contains(presentation))
                        presentation.removeLeftActivation(child);
                }
                childs = presentation.getAllRightActivations().toArray();
                for(int j = 0; j < childs.length; j++){
                    IActivationPresentation child = (IActivationPresentation)childs[j];
                    if(child == null || !doc.contains(child) || !child.getAllLeftActivation().contains(presentation))
                        presentation.removeRightActivation(child);
                }
                List list = presentation.getAllIncomeMessages();
                // Runs from the end so that remove(j) does not shift entries not yet visited.
                for(int j = list.size() - 1; j >= 0; j--){
                    IMessagePresentation message = (IMessagePresentation)list.get(j);
                    if(message.getTargetPresentation() != presentation)
                        list.remove(j);
                }
                list = presentation.getAllOutMessages();
                for(int j = list.size() - 1; j >= 0; j--){
                    IMessagePresentation message = (IMessagePresentation)list.get(j);
                    if((IActivationPresentation)message.getSourcePresentation() != presentation)
                        list.remove(j);
                }
                // An activator is cleared if it is gone from the store or no longer has any
                // presentation; its sequence diagram is then recorded for the update below.
                UMessage activator = presentation.getActivator();
                if(activator != null && (!doc.contains(activator) || activator.getPresentations().isEmpty())){
                    UDiagram diagram = presentation.getDiagram();
                    if(diagram instanceof USequenceDiagram)
                        set.add((USequenceDiagram)diagram);
                    presentation.setActivator(null);
                }
            }else if(item instanceof IMessagePresentation){
                IMessagePresentation message = (IMessagePresentation)item;
                // Whether this runs before or after its target activation is checked depends on
                // the order of the snapshot.
                setActivatorFromMessage(message);
            }
        }
        // Diagrams are updated only after all corrections, one call per recorded diagram.
        Iterator it = set.iterator();
        while(it.hasNext()){
            SequenceDiagramUtil.update((USequenceDiagram)it.next());
        }
    }

    /**
     * Only targets that are ActivationPresentation are handled. If the target has no activator and
     * the message is not a return, it becomes the activator, and so does every message the
     * activation sends. For example, a call m into activation X with no activator sets X's
     * activator to m and gives each outgoing message activator m.
     */
    private void setActivatorFromMessage(IMessagePresentation message){
        IUPresentation  target = message.getTargetPresentation();
        if(!(target instanceof ActivationPresentation))
            return;
        ActivationPresentation activationPresentation = (ActivationPresentation)target;
        UMessage m = message.getMessage();
        if(activationPresentation.getActivator() == null && !m.isReturnMsg()){
            activationPresentation.setActivator(m);
            List<MessagePresentation> outs = JomtUtilities.cast(
                MessagePresentation.class
                , activationPresentation.getAllOutMessages());
            outs.stream()
                    .map(message1 -> message1.getMessage())
                    .forEach(m1 -> m1.setActivator(m));
        }
    }
}
