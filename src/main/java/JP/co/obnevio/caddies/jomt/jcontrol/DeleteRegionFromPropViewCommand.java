/*
 * Removes the regions selected in the property view's region tab from the composite state that the
 * property view shows. execute resolves the property view, the target state and the selected
 * regions in that order and returns quietly if any of them is missing or empty. It then removes
 * each region through the SimpleUML wrapper and checks the state's well-formedness before
 * committing. On failure, rollback aborts only when useTransaction is on and the store is still in
 * a transaction, and it sets status 1.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import unnamed.RegionPropertyPanel;

/**
 * プロパティビューから複合状態のリージョンを削除するコマンドクラス.
 */
public class DeleteRegionFromPropViewCommand extends BaseCommand {
    /**
     * Project and store are captured when the command object is constructed, not when execute
     * runs.
     */
    private Project project = AppContext.projectManager.getCurrentProject();
    private EntityStore store = project.doc;

    private PropertyView propView;

    /**
     * プロパティビューから選択されたリージョンを削除する。
     * 
     * @see BaseCommand#execute()
     */
    @Override
    public void execute() {
        try {
            propView = getPropView();
            if (propView == null)
                return;

            UCompositeState composite = getCompositeState();
            if (composite == null)
                return;

            List selectedRegions = getSelectedRegions();
            if (CollectionUtils.isEmpty(selectedRegions))
                return;

            if (useTransaction) {
                store.beginTransaction();
            }

            // The panel returns a raw list; each entry is cast to UCompositeState, so every
            // selected region must be of that type.
            for (UCompositeState region : (List<UCompositeState>) selectedRegions) {
                ((SimpleCompositeState) SimpleUmlUtil.getSimpleUml(composite)).removeRegion(region);
            }
            // Well-formedness is checked once after all removals; when this command holds the
            // transaction, a semantic error then aborts every removal together.
            composite.ensureWellFormed();

            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (UMLSemanticsException ex) {
            ErrorReporter.showError("uml", ex.getMessage());
            rollback();
        } catch (Exception ex) {
            ErrorReporter.showException(ex);
            rollback();
        }
    }

    private void rollback() {
        // The isInTransaction test covers failures thrown before beginTransaction was reached,
        // when there is nothing to abort.
        if (useTransaction && store.isInTransaction()) {
            store.abortTransaction();
        }
        setStatus(1);
    }

    private List getSelectedRegions() {
        Component tab = propView.getSelectedComponent();
        if (!(tab instanceof RegionPropertyPanel)) {
            // Any tab other than the region panel yields an empty list, which execute treats as
            // nothing to delete.
            return Collections.EMPTY_LIST;
        }

        return ((RegionPropertyPanel) tab).getSelectedRegions();
    }

    private UCompositeState getCompositeState() {
        UModelElement element = propView.getTargetElement();
        if (!(element instanceof UCompositeState)) {
            return null;
        }

        return (UCompositeState) element;
    }

    private PropertyView getPropView() {
        return AppContext.applicationContext.getProjectView().getPropertyView();
    }

}
