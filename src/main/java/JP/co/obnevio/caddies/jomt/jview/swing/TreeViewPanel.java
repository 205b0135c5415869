/*
 * Puts a tree table in a scroll pane that fills a BorderLayout panel, and exposes both the table
 * and the tree that draws its tree column.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.jomt.jview.AliasTreeTable;
import JP.co.obnevio.caddies.jomt.jview.AliasTreeView;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * ツリービューの部品: ツリーテーブルをスクロールペインに入れたパネル。
 */
public class TreeViewPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final AliasTreeTable table;

    /**
     * @param table 載せるツリーテーブル
     */
    public TreeViewPanel(AliasTreeTable table) {
        super(new BorderLayout());
        this.table = table;
        // The panel's own child is the scroll pane, not the table, so callers get the table
        // through getComponent.
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * @return 載せているツリーテーブル
     */
    public AliasTreeTable getComponent() {
        return table;
    }

    /**
     * @return ツリーテーブルの木の列を描く木
     */
    public AliasTreeView getTree() {
        // Delegates on every call, so it returns whichever tree the table holds at that moment.
        return table.getTree();
    }
}
