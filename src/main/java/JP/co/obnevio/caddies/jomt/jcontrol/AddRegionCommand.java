/*
 * Adds one region to a composite state in the current project's model. The target state comes from
 * setCompositeState or, if none was set, from the first selected diagram element when that element
 * is a composite-state presentation. The state's first presentation is passed to the subclass
 * hooks canAddRegion and afterRegionAdded. If the state is not orthogonal yet, it is made
 * orthogonal and its existing subvertices, except connection points, are moved into a newly
 * created region before the requested region is added, so a plain state ends up with two regions.
 * Transactions are used only when useTransaction is set, and any failure inside them is rolled
 * back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * リージョンを追加するコマンドクラスです。
 */
public abstract class AddRegionCommand extends BaseCommand {

    /**
     * この合成状態を準備します。
     * 
     * @param compositeState
     *            合成状態
     */
    public void setCompositeState(UCompositeState compositeState) {
        // A state set here is used as is. Otherwise execute fills this field from the selection,
        // and the value stays for later runs of the same command.
        this.compositeState = compositeState;
    }

    @Override
    public void execute() {
        Project project = AppContext.projectManager
                .getCurrentProject();
        // The store is taken from the project that is current when execute runs.
        EntityStore store = project.doc;
        try {
            if (compositeState == null) {
                Object[] selected = AppContext.applicationContext
                        .getSelectionManager().getSelectedElements().toArray();
                if (selected == null || selected.length == 0) {
                    return;
                }
                // Only the first selected element is considered; anything other than a
                // composite-state presentation ends the command without change.
                Object target = selected[0];

                if (!(target instanceof PresentationHolder)) {
                    return;
                }
                IUPresentation element = ((PresentationHolder) target).getPresentation();
                if (!(element instanceof ICompositeStatePresentation)) {
                    return;
                }
                ICompositeStatePresentation compositePresen = (ICompositeStatePresentation) element;
                compositeState = compositePresen.getCompositeState();
            }
            // A state without presentations is skipped, because the first presentation is needed
            // for both hooks.
            if (compositeState == null
                    || compositeState.getPresentations().isEmpty()) {
                return;
            }
            ICompositeStatePresentation compositePresen = (ICompositeStatePresentation) compositeState
                    .getPresentations().get(0);

            if (!canAddRegion(compositePresen)) {
                return;
            }

            try {
                if (useTransaction) {
                    store.beginTransaction();
                }
                SimpleCompositeState sCompositeState = (SimpleCompositeState) SimpleUmlUtil
                        .getSimpleUml(compositeState);

                // The subvertices are copied into an array before the new region exists, so moving
                // them does not change the collection being read.
                if (!compositeState.isOrthogonal()) {
                    sCompositeState.setOrthogonal(true);
                    UStateVertex[] subVertices = (UStateVertex[]) compositeState
                            .getSubvertexes(false).toArray(
                                    new UStateVertex[] {});
                    UCompositeState cstate = sCompositeState
                            .createCompositeState(compositeState,
                                    SimpleCompositeState.getDefaultRegionName());
                    moveSubvertices(subVertices, cstate);
                }
                // The requested region is always added, whether or not the state was orthogonal
                // before.
                sCompositeState.createCompositeState(compositeState,
                        SimpleCompositeState.getDefaultRegionName());

                afterRegionAdded(compositePresen);

                // Well-formedness is checked before the commit, so a UMLSemanticsException from it
                // rolls the whole change back.
                compositeState.ensureWellFormed();

                if (useTransaction) {
                    store.commitTransaction();
                }
            } catch (UMLSemanticsException uml) {
                // UML and transaction errors are shown and rolled back here; any other exception
                // is rolled back and rethrown to the outer catch, which shows it.
                ErrorReporter.showError("uml", uml.getMessage());
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (BadTransactionException bade) {
                ErrorReporter.showException(bade);
                if (useTransaction) {
                    store.abortTransaction();
                }
            } catch (Exception e) {
                if (useTransaction) {
                    store.abortTransaction();
                }
                throw e;
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
        }
    }

    // コネクションポイント以外のステートをリージョンに移動します。
    private void moveSubvertices(UStateVertex[] vertices,
            UCompositeState cstate) {
        // Each vertex is removed from its current container and added to the new region;
        // connection-point pseudostates stay on the composite state.
        for (UStateVertex vertex : vertices) {
            if (vertex instanceof UPseudostate
                    && ((UPseudostate) vertex).isConnectionPoint()) {
                continue;
            }
            ((SimpleCompositeState) SimpleUmlUtil.getSimpleUml(vertex
                    .getContainer())).removeSubvertex(vertex);
            ((SimpleCompositeState) SimpleUmlUtil.getSimpleUml(cstate))
                    .addSubvertex(vertex);
        }
    }

    /**
     * リージョンを追加可能かどうかを検査します。
     * 
     * @param presentation
     *            合成状態
     * @return リージョンの追加が可能な場合はtrue
     */
    protected abstract boolean canAddRegion(ICompositeStatePresentation presentation);

    /**
     * リージョンの追加の終了後に呼び出されます。
     * 
     * @param presentation
     *            合成状態
     */
    protected abstract void afterRegionAdded(
            ICompositeStatePresentation presentation);

    private UCompositeState compositeState;

}
