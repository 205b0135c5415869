/*
 * Base for commands that remove the stereotype named stereotypeName from the elements a subclass
 * returns from getTargetElements. execute always opens its own transaction and handles each
 * element in turn. An element without that stereotype is skipped. For the rest, interface
 * presentations are first uncombined when the name is "interface"; then the stereotype is removed,
 * and the stereotype colour is reapplied if it was the element's primary stereotype. A null name
 * or a null target list leaves the model untouched.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ColorUtil;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ステレオタイプ削除の基底クラス.
 */
public abstract class DeleteStereotypeCommand extends BaseCommand {
    List targets;

    /**
     * Must be set before execute, as DeleteStereotypeFromPrjCommand does in setArgument; while it
     * is null, execute returns at once.
     */
    String stereotypeName = null;

    @Override
    public void execute() {

        try {
            EntityStore store = AppContext.projectManager.getCurrentProject().doc;

            if (stereotypeName == null) {
                return;
            }

            targets = getTargetElements();
            if (targets != null) {
                try {
                    store.beginTransaction();
                    for (Iterator it = targets.iterator(); it.hasNext();) {
                        UModelElement element = (UModelElement) it.next();

                        // A SimpleModelElement bound to this store finds the stereotype on the
                        // element by name.
                        SimpleModelElement simpleUml = new SimpleModelElement(store, element);
                        UStereotype stereotype = simpleUml.getStereotype(stereotypeName);
                        if (stereotype == null) {
                            continue;
                        }
                        // Runs before the removal, so the interface test in unCombineInterface
                        // still sees the stereotype on the element.
                        unCombineInterface(element);
                        // The identity check against the primary stereotype is made before remove,
                        // so it reflects the element as it was; on a match, the colour is
                        // recomputed after the removal.
                        boolean modifyColor = stereotype == element.getStereotype();
                        SimpleUmlUtil.getSimpleUml(stereotype).remove();

                        if (modifyColor) {
                            ColorUtil.setStereotypeColor(element);
                        }
                    }
                    store.commitTransaction();
                } catch (BadTransactionException e) {
                    ErrorReporter.showException(e);
                    store.abortTransaction();
                } catch (Exception e) {
                    store.abortTransaction();
                    throw e;
                }
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    protected abstract List getTargetElements();

    private void unCombineInterface(UModelElement element) {
        // Both are required: the name being removed is exactly "interface" and the element is
        // currently an interface.
        if (stereotypeName.equals("interface") && StereotypeUtil.isInterface(element)) {
            UnCombinedInterfaceCommand command = new UnCombinedInterfaceCommand();
            // Non-useTransaction so that it joins this command's transaction. The one instance is
            // reused for each classifier presentation.
            command.setUseTransaction(false);
            element.getPresentations().stream()
                    .filter(it -> (it instanceof IClassifierPresentation)).forEach(
                            it -> {
                                command.setPresentation((IClassifierPresentation) it);
                                executeCommand(command);
                            });
        }
    }
}
