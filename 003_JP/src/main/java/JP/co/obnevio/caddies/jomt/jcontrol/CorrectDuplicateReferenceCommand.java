/*
 * Splits objects that several owners share by mistake: path presentations sharing a name label,
 * and messages sharing an action. The first owner found keeps the original, and each later owner
 * gets a clone. It also repairs comments whose first presentation points at another model, and
 * removes presentations listed by a sequence diagram that belong to a different diagram. One map,
 * keyed by the shared object, records the first owner for both kinds of sharing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.undo.StateEditable;

import lombok.SneakyThrows;

public class CorrectDuplicateReferenceCommand extends CorrectModelCommand {

    public CorrectDuplicateReferenceCommand() {
        super();
    }

    @Override
    @SneakyThrows
    protected void executeCorrection() throws IllegalModelTypeException {
        if (context == null) {
            return;
        }
        JomtEntityStore doc = context.doc;
        SimpleUmlUtil.setEntityStore(doc);
        // An array copy of the entities lets presentations and actions be added to the store
        // without disturbing the loop.
        Object[] models = doc.getEntities().toArray();
        // Shared object (name label or action) to the first path or message that was found owning
        // it.
        Map existReference = new HashMap();
        for (int i = 0; i < models.length; ++i) {
            Object model = models[i];
            if (model instanceof IPathPresentation) {
                // PathPresentationのネームプレゼンテーションの重複をチェック
                ILabelPresentation currentNamePresentation =
                    ((IPathPresentation) model).getNamePresentation();
                // A path without a name label has nothing to share.
                if (currentNamePresentation == null) {
                    continue;
                }
                // 重複していたら新しく作り直す。
                if (existReference.containsKey(currentNamePresentation)) {
                    ((IPathPresentation) model).setNamePresentation((ILabelPresentation) currentNamePresentation
                        .clone());
                    // The later path now holds the clone, and the original label is tied back to
                    // the first path that claimed it.
                    currentNamePresentation.setCompositeParent((IUPresentation) existReference.get(currentNamePresentation));
                } else {
                    existReference.put(currentNamePresentation, model);
                }
            } else if (model instanceof UMessage) {
                // メッセージに設定されたアクションの重複をチェック
                UAction currentAction = ((UMessage) model).getAction();
                if (currentAction == null) {
                    continue;
                }
                if (existReference.containsKey(currentAction)) {
                    // 重複していたら新しく作り直す。
                    UAction newAction = (UAction) currentAction.clone();
                    // The cloned action and each of its actual arguments are added to the document
                    // so they are stored entities; then the clone is bound to this message and the
                    // original is rebound to the first message.
                    doc.add((StateEditable) newAction);
                    Collection arguments = newAction.getActualArguments();
                    for (Iterator ite = arguments.iterator();ite.hasNext();) {
                        doc.add((UArgument) ite.next());
                    }
                    ((UAction) newAction).setMessage((UMessage) model);
                    ((UMessage) model).setAction(newAction);
                    ((UAction) currentAction).setMessage((UMessage) existReference.get(currentAction));
                } else {
                    existReference.put(currentAction, model);
                }
            } else if (model instanceof UComment) {
                UModelElement element = (UModelElement) model;
                // A comment is corrected only when it has a presentation and its first
                // presentation's model is some other element.
                if (!element.getPresentations().isEmpty()
                        && ((IUPresentation) element.getPresentations().get(0)).getModel() != element) {
                    this.correctPresentationModel(element);
                }
            } else if (model instanceof USequenceDiagram) {
                // An array copy is used because removePresentation changes the list being walked.
                Object[] objects = ((USequenceDiagram) model).getPresentations().toArray();
                int size = objects.length;
                for (int j = 0; j < size; ++j) {
                    IUPresentation pres = (IUPresentation) objects[j];
                    if (pres.getDiagram() != model) {
                        ((USequenceDiagram) model).removePresentation(pres);
                    }
                }
            }
        }
    }

}
