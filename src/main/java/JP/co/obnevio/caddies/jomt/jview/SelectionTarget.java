/*
 * Declares a view component that exposes a target, its item list, owner, name and label, with an
 * editable flag and reset and commit operations.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.util.List;

/**
 * 選択対象を扱うインタフェースです。
 * 
 */
public interface SelectionTarget extends JP.co.obnevio.caddies.golf.view.swing.ViewComponent {

    public void reset();

    Object getTarget();

    List getItems();

    Object getOwner();

    String getName();

    String getLabel();

    boolean isEditable();

    void commit();
}
