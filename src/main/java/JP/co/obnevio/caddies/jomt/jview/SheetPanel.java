/*
 * Editor content panel for a table. It finds the first JTable in its own component tree and hands
 * it out wrapped. It also reports no icon, so the tab shows only a title.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;

import unnamed.ComponentWrapper;
import unnamed.IconHolder;

/**
 * 表を一つ載せたエディタの中身の枠 (マトリクス図やモデル要素の表のエディタ)。
 */
public class SheetPanel extends JPanel implements IconHolder {

    /**
     * 中身を BorderLayout で並べる枠を作ります。
     */
    public SheetPanel() {
        super(new BorderLayout());
    }

    /**
     * @return 枠に載っている表 (スクロール枠の中のものも探します) を包んだもの。表がなければ null
     */
    public ComponentWrapper getTableWrapper() {
        JTable table = findTable(this);
        // Builds a new wrapper on each call, or returns null when the panel holds no table yet.
        return table != null ? new ComponentWrapper(table) : null;
    }

    /**
     * @return タブのアイコン。表のエディタはアイコンを持たず、タブには題名だけが出ます
     */
    @Override
    public ImageIcon getIcon() {
        return null;
    }

    /**
     * Depth-first search in component order, returning the first match. For example, panel to
     * JScrollPane to JViewport to JTable is found at the third level. A JTable is returned before
     * its children are searched.
     */
    private static JTable findTable(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JTable) {
                return (JTable) child;
            }
            if (child instanceof Container) {
                JTable table = findTable((Container) child);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }
}
