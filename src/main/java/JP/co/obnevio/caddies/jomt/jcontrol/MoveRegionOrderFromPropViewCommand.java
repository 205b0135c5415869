/*
 * Abstract base for commands that reorder the regions of a composite state selected in the
 * property view. execute takes the property view's target element and the elements selected in its
 * region panel, then opens a transaction when useTransaction is set. Subclasses supply the two
 * steps that do the work: groupElements builds a state from the selection, and applyMove moves it.
 * execute then calls ensureWellFormed on the composite state and commits. UML semantics errors and
 * other exceptions are shown to the user and the transaction is rolled back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.RegionPropertyPanel;

/**
 * プロパティビューでの領域順序の移動抽象コマンドクラスです.
 * 
 */
public abstract class MoveRegionOrderFromPropViewCommand extends BaseCommand {

    /**
     * モデルを格納するプロジェクト.
     */
    private Project project;

    /** 実体格納庫。 */
    private EntityStore entityStore;

    /**
     * アクティブなビュー.
     */
    protected PropertyView propView;

    /**
     * 選択中の複合状態です.
     */
    protected UCompositeState compositeState;

    /**
     * コンストラクタです.
     */
    public MoveRegionOrderFromPropViewCommand() {
        // The project and its entity store are captured once, at construction, so execute works on
        // the store that was current when the command was created.
        project = AppContext.projectManager.getCurrentProject();
        entityStore = project.doc;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void execute() {

        try {
            // アクティブなビューを取得
            propView = getActiveView();
            // These three guards all return before any transaction is opened, so a missing view, a
            // target that is not a composite state or an empty selection leaves the model
            // untouched and shows nothing.
            if (propView == null) {
                return;
            }

            // モデルを取得
            compositeState = getSelectedCompositeState();
            if (compositeState == null) {
                return;
            }

            // 選択プレゼンテーションを取得
            List presentations = getSelectedPresentations();

            if (CollectionUtils.isEmpty(presentations)) {
                return;
            }

            // トランザクション開始
            if (useTransaction) {
                entityStore.beginTransaction();
            }

            // The grouped state runs inside the transaction and is used twice: applyMove moves it,
            // and the region panel is later refreshed with it.
            UCompositeState target = groupElements(presentations);

            applyMove(target);

            // 領域としての整合性を保つ
            compositeState.ensureWellFormed();

            // トランザクション終了
            if (useTransaction) {
                entityStore.commitTransaction();
            }
            // プロパティビューを再表示する
            RegionPropertyPanel selectedTarget = getSelectedTarget();
            // The panel is refreshed only after a successful commit. It is skipped when the
            // selected component is not a RegionPropertyPanel.
            if (selectedTarget != null) {
                selectedTarget.update(target);
            }
        } catch (UMLSemanticsException e) {
            // Semantic errors show only their message under the uml category instead of a full
            // exception dialog; both paths then roll back.
            ErrorReporter.showError("uml", e.getMessage());
            rollbackTransaction();
        } catch (Exception e) {
            ErrorReporter.showException(e);
            rollbackTransaction();
        } catch (Throwable t) {
            // Throwables that are not Exceptions, such as Errors, are rethrown as they are,
            // without a rollback here.
            throw t;
        }
    }

    /**
     * プレゼンテーションをグループ化します.
     * 
     * @param presentations プレゼンテーション
     * @return UCompositeState
     */
    protected abstract UCompositeState groupElements(List presentations);

    /**
     * 移動を適用します.
     * 
     * @param movingComponent 移動対象
     */
    abstract protected void applyMove(UCompositeState movingComponent);

    /**
     * ロールバックします.<br>
     */
    private void rollbackTransaction() {
        // Aborts when the command uses transactions, and also when the store reports an open
        // transaction even though useTransaction is false.
        if (useTransaction || entityStore.isInTransaction()) {
            entityStore.abortTransaction();
        }
        setStatus(1);
    }

    /**
     * プロパティビューで選択中のモデルを取得します.
     * 
     * @return モデル
     */
    private UCompositeState getSelectedCompositeState() {
        UModelElement element = propView.getTargetElement();
        // Any other target, including null, gives null, and execute then stops.
        if (!(element instanceof UCompositeState)) {
            return null;
        }
        return (UCompositeState) element;
    }

    /**
     * 選択対象を取得します.
     * 
     * @return 選択対象
     */
    private RegionPropertyPanel getSelectedTarget() {
        Component comp = propView.getSelectedComponent();
        // Returns null when the property view is showing some other component, so the refresh is
        // skipped.
        if (!(comp instanceof RegionPropertyPanel)) {
            return null;
        }

        return (RegionPropertyPanel) comp;
    }

    /**
     * アクティブなビューを取得します.
     * 
     * @return アクティブなビュー
     */
    private PropertyView getActiveView() {
        return AppContext.applicationContext.getPropertyView();
    }

    /**
     * プロパティビューで選択された複数のプレゼンテーションを取得します.
     * 
     * @return プレゼンテーション
     */
    private List getSelectedPresentations() {
        Component comp = propView.getSelectedComponent();
        if (!(comp instanceof RegionPropertyPanel)) {
            // An empty list makes execute stop at its emptiness check.
            return Collections.emptyList();
        }
        return ((RegionPropertyPanel) comp).getSelectedElements();
    }
}
