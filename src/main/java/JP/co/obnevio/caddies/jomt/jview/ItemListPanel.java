package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.JPanel;

/**
 * ListItem を並べて見せるパネル。項目は ItemCellRenderer で描き、項目のモデルや選択が変わったこと
 * (ModelChangeListener, SelectionChangeListener) を受けて表示を合わせます。何を並べるかはサブクラスが
 * 決めます。
 */
public abstract class ItemListPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** 項目のモデルが変わったとき、一覧を今のモデルで作り直します。 */
    abstract void updateModel();

    /** 選択が変わったとき、一覧の選択を合わせます。 */
    abstract void updateSelection();
}
