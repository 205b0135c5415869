/*
 * Gives the ElementListTab base a list of the target element's stereotypes as its rows, a fixed
 * title and a popup-menu resource key. Selection methods pass through to the base list.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.StereotypePanel;

/**
 * 要素のステレオタイプを並べるプロパティビューのタブです。
 */
public class StereotypeTab extends ElementListTab implements StereotypePanel {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        // The stereotypes are copied into a new list, so the tab holds its own list rather than
        // the element's collection.
        return new ArrayList(target.getStereotypes());
    }

    @Override
    public String getTitle() {
        return "Stereotypes";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.stereotype";
    }

    public Iterator getSelectedStereotypes() {
        return getSelectedElements().iterator();
    }

    /**
     * ステレオタイプを選択します。
     *
     * @param stereotype ステレオタイプ
     */
    public void selectStereotype(UStereotype stereotype) {
        selectElement(stereotype);
    }
}
