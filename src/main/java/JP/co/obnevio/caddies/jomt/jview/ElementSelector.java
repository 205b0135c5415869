/*
 * A combo box over the given elements whose cells are drawn by ObjectNameListCellRenderer rather
 * than by each element's toString.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.JComboBox;

import unnamed.ObjectNameListCellRenderer;

/**
 * モデル要素を名前で示して選ばせるコンボボックスです。
 */
public class ElementSelector extends JComboBox {

    private static final long serialVersionUID = 1L;

    /**
     * @param elements 選べる要素
     */
    public ElementSelector(Object[] elements) {
        super(elements);
        setRenderer(new ObjectNameListCellRenderer());
    }
}
