/*
 * Property tab that lists a use case's includes, taken as a new copy of its include collection;
 * any other target gives an empty list. getIncludes iterates over the rows currently selected in
 * the tab.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ElementListTab;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ユースケースの包含 (include) を並べるプロパティビューのタブです。
 */
public class IncludeListView extends ElementListTab {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        if (!(target instanceof UUseCase)) {
            return new ArrayList();
        }
        // A copy, so the tab's list stays separate from the use case's own collection.
        return new ArrayList(((UUseCase) target).getInclude());
    }

    @Override
    public String getTitle() {
        return "Include";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.include";
    }

    /**
     * @return 選択されている包含 (UInclude)
     */
    public Iterator getIncludes() {
        return getSelectedElements().iterator();
    }
}
