/*
 * A property-view tab listing the regions of a composite state; any other target gives an empty
 * list.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ElementListTab;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 複合状態のリージョンを並べるプロパティビューのタブです。
 */
public class RegionPropertyPanel extends ElementListTab {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        // A target that is not a composite state, including null, yields a fresh empty list rather
        // than failing.
        if (!(target instanceof UCompositeState)) {
            return new ArrayList();
        }
        // The regions are copied into a new list, so the tab's list is separate from the state's
        // own collection.
        return new ArrayList(((UCompositeState) target).getRegions());
    }

    @Override
    public String getTitle() {
        return "Regions";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.region";
    }

    /**
     * @return 選択されているリージョン (UCompositeState)
     */
    public List getSelectedRegions() {
        return getSelectedElements();
    }

    /**
     * @return 選択されているリージョン (UCompositeState)
     */
    @Override
    public List getSelectedElements() {
        return super.getSelectedElements();
    }

    /**
     * 一覧をモデルの今の内容で作り直し、リージョンを選択します。
     *
     * @param region リージョン
     */
    public void update(UCompositeState region) {
        selectElement(region);
    }
}
