/*
 * Sets the arrow type on every distinct data-flow transition behind the presentations selected in
 * the current diagram view, all in one store transaction. The argument is stored as given and
 * written as the value of each transition's "jude.dfd.arrow.type" tagged value.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

public class SetDataFlowArrowCommand extends BaseCommand {

    String arrowType = null;

    @Override
    public void setArgument(String arrowType) {
        this.arrowType = arrowType;
    }

    @Override
	public void execute() {
        final EntityStore store =
            AppContext.projectManager.getCurrentProject().doc;
        try {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            IUPresentation[] presentations = view.getSelectedPresentations();
            List list = getTransitions(presentations);
            // The early return needs a non-null type; with a null type the transaction still runs,
            // writing null into each found transition's tag, or changing nothing when none were
            // found.
            if (arrowType != null && list.isEmpty()) {
                return;
            }
            try {
                store.beginTransaction();

                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    SimpleTransition simpleTransition =
                        (SimpleTransition) SimpleUmlUtil.getSimpleUml((UTransition) iterator.next());
                    SimpleTaggedValue simpleTaggedValue =
                        (SimpleTaggedValue) SimpleUmlUtil.getSimpleUml(simpleTransition.getTaggedValue("jude.dfd.arrow.type"));
                    simpleTaggedValue.setValue(arrowType);
                }

                store.commitTransaction();
            } catch (BadTransactionException e) {
                ErrorReporter.showException(e);
                store.abortTransaction();
            } catch (Exception e) {
                store.abortTransaction();
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    /**
     * Collects the models of the given presentations that are data-flow transitions, in first-seen
     * order; the contains check drops duplicates, so several presentations of one transition yield
     * one entry. An empty array gives an empty list.
     */
    private List getTransitions(IUPresentation[] presentations) {
        List transitions = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            UModelElement modelElement = presentations[i].getModel();
            if (modelElement instanceof UTransition
                    && ModelKindUtil.isDataFlow((UTransition) modelElement)
                    && !transitions.contains(modelElement)) {
                transitions.add(modelElement);
            }
        }
        return transitions;
    }
}
