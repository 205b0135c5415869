/*
 * Holds the table of diagrams and hands it out to callers, along with its action map. getTree
 * returns that JTable, not a tree.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.ActionMap;
import javax.swing.JTable;

/**
 * プロジェクトビューの図の一覧のタブの、図を並べた表の窓口。モードが表のマウスとキー、
 * キーに割り当てるアクションを扱うのに使います。
 */
public class DiagramListPanel {

    private final JTable table;

    /**
     * @param table 図を並べた表
     */
    public DiagramListPanel(JTable table) {
        this.table = table;
    }

    /**
     * @return 図を並べた表
     */
    public JTable getTree() {
        return table;
    }

    /**
     * @return 表のアクションの表
     */
    public ActionMap getActionMap() {
        return table.getActionMap();
    }
}
