/*
 * Adds a region to the composite state selected in the property view, using that state's
 * presentation for the subclass hooks canAddRegion and afterRegionAdded. A state that is not
 * orthogonal first gets its first region. After that, the field compositeState chooses the step:
 * unset, a new region is created on the selected state and the hook runs; set, that state is
 * passed to createBrotherRegion. The project and store are fixed when the command object is
 * created, and any failure rolls back an open transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.SelectionItem;

/**
 * リージョンを追加するコマンドクラスです。
 */
public abstract class AddRegionFromPropViewCommand extends BaseCommand {

    @Override
    public void execute() {
        try {
            // This local variable shadows the field: the selected state is what gets changed,
            // while the field only chooses which creation call follows.
            UCompositeState compositeState = findSelectedState();
            if (compositeState == null) {
                return;
            }
            ICompositeStatePresentation compositePresen = compositeState
                    .getPresentation();
            if (compositePresen == null) {
                return;
            }

            if (!canAddRegion(compositePresen)) {
                return;
            }

            if (useTransaction) {
                store.beginTransaction();
            }
            SimpleCompositeState sCompositeState = (SimpleCompositeState) SimpleUmlUtil
                    .getSimpleUml(compositeState);

            // createFirstRegion runs only for a state that is not orthogonal yet, before the
            // requested region is added.
            if (!compositeState.isOrthogonal()) {
                sCompositeState.createFirstRegion(SimpleCompositeState
                        .getDefaultRegionName());

            }
            String defaultRegionName = SimpleCompositeState
                    .getDefaultRegionName();
            // With the field unset, a region is created on the selected state and afterRegionAdded
            // runs; with it set, createBrotherRegion receives the field's state and the hook is
            // not called.
            if (this.compositeState == null) {
                sCompositeState.createCompositeState(compositeState,
                        defaultRegionName);
                afterRegionAdded(compositePresen);
            } else {
                sCompositeState.createBrotherRegion(this.compositeState,
                        defaultRegionName);
            }

            compositeState.ensureWellFormed();
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (UMLSemanticsException uml) {
            // Both failure paths show the error and then call rollbackRegion.
            ErrorReporter.showError("uml", uml.getMessage());
            rollbackRegion();
        } catch (Exception e) {
            ErrorReporter.showException(e);
            rollbackRegion();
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

    /**
     * リージョン追加失敗時のロールバックを行います。
     */
    private void rollbackRegion() {
        // The rollback runs only if a transaction is actually open, since a failure can happen
        // before beginTransaction. Status 1 is set on every failure.
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
        setStatus(1);
    }

    /**
     * 選択している合成状態を返します。
     * 選択しているものが合成状態以外のときnullを返します。
     * 
     * @return 選択している合成状態
     */
    private UCompositeState findSelectedState() {
        SelectionItem item = AppContext.applicationContext
                .getPropertyView().getSelectedItem();
        if (item == null) {
            return null;
        }
        // Only the model element of the property view's item is used; anything that is not a
        // composite state yields null and no change.
        UModelElement obj = item.getModelElement();
        if (!(obj instanceof UCompositeState)) {
            return null;
        }
        return (UCompositeState) obj;
    }

    /**
     * この合成状態を準備します。
     * 
     * @param compositeState
     *            合成状態
     */
    public void setCompositeState(UCompositeState compositeState) {
        this.compositeState = compositeState;
    }

    /**
     * These are initialized when the command is created, so the store stays that of the project
     * current at construction, even if the current project changes before execute.
     */
    private Project project = AppContext.projectManager
            .getCurrentProject();

    private EntityStore store = project.doc;

    /** 合成状態 */
    private UCompositeState compositeState;

}
