/*
 * Property tab listing the parameters of a behavioral feature, with display and selection handled
 * by the base list tab. The selection can be read through getSelectedParameters and, for both
 * implemented interfaces, through getParameters; both return an iterator over the selected
 * elements.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ElementListTab;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 操作のパラメータを並べるプロパティビューのタブです。
 */
public class OperationParameterTab extends ElementListTab implements ParameterListView, ParameterizedPeer {

    private static final long serialVersionUID = 1L;

    @Override
    protected List getElements(UModelElement target) {
        // Any other target gives an empty list. The parameters are copied into a new list, so the
        // tab never holds the feature's own collection.
        if (!(target instanceof UBehavioralFeature)) {
            return new ArrayList();
        }
        return new ArrayList(((UBehavioralFeature) target).getParameters());
    }

    @Override
    public String getTitle() {
        return "Parameters";
    }

    @Override
    protected String getPopupMenuKey() {
        return "propertyview.popupmenu.parameter";
    }

    /**
     * @return 選択されているパラメータ
     */
    public Iterator getSelectedParameters() {
        return getSelectedElements().iterator();
    }

    /**
     * パラメータを選択します。
     *
     * @param parameter パラメータ
     */
    public void selectParameter(UParameter parameter) {
        selectElement(parameter);
    }

    public Iterator getParameters() {
        return getSelectedParameters();
    }
}
