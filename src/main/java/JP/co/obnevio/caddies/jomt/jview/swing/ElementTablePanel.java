/*
 * Sheet panel that holds one table and can lay that table out at full size for export.
 * getTableHolder exposes the table component, and prepareExport sizes the table and its header so
 * they can be drawn without being on screen.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.jomt.jview.SheetPanel;
import JP.co.obnevio.caddies.jomt.jview.SimpleTableView;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import unnamed.ComponentFacade;

/**
 * モデル要素の表のエディタの中身。表を一つ載せ、画像に書き出せます。
 */
public class ElementTablePanel extends SheetPanel implements SimpleTableView {

    /**
     * @return 載っている表を包んだもの (表の部品は、まだ表が載っていなければ null)
     */
    public ComponentFacade getTableHolder() {
        // The wrapper is looked up on each getComponent call, so a table added later is still
        // found.
        return new ComponentFacade() {
            public Component getComponent() {
                return getTableWrapper() != null ? getTableWrapper().getComponent() : null;
            }
        };
    }

    /**
     * 画面に出ていない表も画像に描けるように、表と見出しを全体が入る大きさに並べます。
     */
    public void prepareExport() {
        // Without a table there is nothing to size, and export preparation does nothing.
        if (getTableWrapper() == null) {
            return;
        }
        JTable table = (JTable) getTableWrapper().getComponent();
        // The preferred size covers every row and column, so the whole table fits, not just the
        // part visible in a scroll pane.
        Dimension size = table.getPreferredSize();
        table.setSize(size);
        table.doLayout();
        JTableHeader header = table.getTableHeader();
        if (header != null) {
            // The header is set to the table's width so its columns line up with the table's
            // columns.
            header.setSize(size.width, header.getPreferredSize().height);
            header.doLayout();
        }
    }
}
