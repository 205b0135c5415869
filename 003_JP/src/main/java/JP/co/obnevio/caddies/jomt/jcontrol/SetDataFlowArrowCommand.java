/*
 * Sets the arrow-type tagged value on the data-flow transitions in the current selection.
 * setArgument stores the type; execute collects distinct data-flow UTransitions from the selected
 * presentations and, in one transaction, writes the type into each transition's arrow-type tagged
 * value through the Simple wrappers.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 選択された<code>UTransition</code>の矢印種別のタグ付き値を設定する
 *
 */
public class SetDataFlowArrowCommand extends BaseCommand {

    /**
     * 設定する矢印種別。
     */
    String arrowType = null;

    /**
     * {@inheritDoc}<br>
     * <br>
     * コマンドパラメータに矢印種別を受け取ります。<br>
     * <br>
     */
    @Override
    public void setArgument(final String val) {
        // Stored as given; a null is accepted and is written as the tagged value.
        arrowType = val;
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * 選択された要素の中の<code>UTransition</code>を取ってその矢印種別の
     * タグ付き値を設定します。<br>
     * <br>
     */
    @Override
    public void execute() {
        EntityStore inStore = AppContext.projectManager.getCurrentProject().doc;
        try {
            List<UTransition> transitions =
                    collectTransitions(AppContext.applicationContext.getCurrentDiagramView().getSelectedPresentations());
            // A transaction is opened when at least one transition was found, or when arrowType is
            // null; a non-null type with no matching transitions does nothing.
            if (arrowType == null || !transitions.isEmpty()) {
                try {
                    inStore.beginTransaction();
                    for (UTransition trans : transitions) {
                        SimpleTransition simpleTransition =
                                (SimpleTransition) SimpleUmlUtil.getSimpleUml(trans);
                        SimpleTaggedValue flow =
                                (SimpleTaggedValue) SimpleUmlUtil.getSimpleUml(simpleTransition
                                        .getTaggedValue("jude.dfd.arrow.type"));
                        flow.setValue(arrowType);
                    }
                    inStore.commitTransaction();
                } catch (final BadTransactionException e) {
                    ErrorReporter.showException(e);
                    inStore.abortTransaction();
                } catch (final Exception e) {
                    inStore.abortTransaction();
                    throw e;
                }
            }
        } catch (Exception exception) {
            ErrorReporter.showException(exception);
        }
    }

    /**
     * Keeps selection order and drops duplicates, so two selected presentations of one data-flow
     * transition give a single entry.
     */
    private List<UTransition> collectTransitions(
            final IUPresentation[] presentations) {
        List<UTransition> buf = new ArrayList<UTransition>();
        for (int i = 0; i < presentations.length; i++) {
            UModelElement me = presentations[i].getModel();
            if (me instanceof UTransition) {
                UTransition trans = (UTransition) me;
                if (ModelKindUtil.isDataFlow(trans) && !buf.contains(trans)) {
                    buf.add(trans);
                }
            }
        }
        return buf;
    }
}
