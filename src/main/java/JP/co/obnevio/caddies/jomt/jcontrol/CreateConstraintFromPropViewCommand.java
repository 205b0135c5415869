/*
 * Adds a named constraint to whatever element the property view currently shows. execute first
 * commits any text editing in the current diagram view and reads the property view's target. It
 * then calls createConstraint inside its own transaction when useTransaction is set.
 * createConstraint can also be called directly inside a caller's transaction. Subclasses supply
 * only the name, through getConstraintType.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConstraint;

/**
 * プロパティビューに表示されている要素に制約を作るコマンドの基底。<br>
 * 制約の名前は {@link #getConstraintType()} が返す、種類の接頭辞 ("POSTCONDITION:" など) で
 * 始まる文字列です。
 */
public abstract class CreateConstraintFromPropViewCommand extends BaseCommand {

    /**
     * 作る制約の名前を返します。"種類:" の接頭辞で制約の種類を表します。
     *
     * @return 制約の名前
     */
    protected abstract String getConstraintType();

    /**
     * owner を制約する制約を作ります。呼び出し側のトランザクションの中で呼びます。
     *
     * @param store ストア
     * @param owner 制約される要素
     * @return 作った制約
     */
    public UConstraint createConstraint(EntityStore store, UModelElement owner) {
        SimpleConstraint simple = new SimpleConstraint(store);
        // The constraint is created on owner first, and getConstraintType then supplies its name,
        // kind prefix included.
        UConstraint constraint = simple.createConstraint(owner);
        simple.setName(getConstraintType());
        return constraint;
    }

    @Override
    public void execute() {
        EntityStore store = AppContext.projectManager.getCurrentProject() != null
                ? AppContext.projectManager.getCurrentProject().doc : null;
        UModelElement owner = getTargetElement();
        // A missing project or target element ends the command quietly and leaves its status
        // unchanged.
        if (store == null || owner == null) {
            return;
        }
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            createConstraint(store, owner);
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (BadTransactionException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(e);
        } catch (RuntimeException e) {
            if (useTransaction) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            throw e;
        }
    }

    /**
     * 図の文字編集を確定してから、プロパティビューに表示されている要素を返します。
     */
    private UModelElement getTargetElement() {
        if (AppContext.applicationContext == null) {
            return null;
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view != null) {
            // Stopping the edit first lets a pending text change land before the target is read.
            view.stopEditing();
        }
        ProjectView projectView = AppContext.applicationContext.getProjectView();
        if (projectView == null || projectView.getPropertyView() == null) {
            return null;
        }
        return projectView.getPropertyView().getTargetElement();
    }
}
