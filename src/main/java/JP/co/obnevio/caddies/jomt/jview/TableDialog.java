/*
 * Abstract base panel for dialogs built around one JTable. Subclasses fill columnNames,
 * tableModel, table and scrollPane and define getSelectedValues and the ListSelectionListener
 * callback. As a MouseListener, a click sorts the model by the clicked column when the model is a
 * BaseTableModel; the other mouse callbacks do nothing.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;

import unnamed.BaseTableModel;

/**
 * 表を一つ持つダイアログの内容パネルの基底クラスです。
 * 見出しをクリックするとその列で行を並べ替えます。
 */
@SuppressWarnings("serial")
public abstract class TableDialog extends JPanel implements MouseListener, ListSelectionListener {

    /** 列の見出し */
    protected String[] columnNames;

    /** 表のモデル */
    protected BaseTableModel tableModel;

    /** 表 */
    protected JTable table;

    /** 表を入れるスクロールペイン */
    protected JScrollPane scrollPane;

    /**
     * リソースから文字列を取得します。見つからない場合はキーを返します。
     *
     * @param key キー
     * @return 文字列
     */
    protected static String translate(String key) {
        // Returns whatever ErrorReporter.getText returns for the key.
        return ErrorReporter.getText(key);
    }

    /**
     * @param table 表
     * @param name 列の見出し
     * @return 見出しが name の列の番号。無ければ -1
     */
    protected static int columnIndexOf(JTable table, String name) {
        // Compares view column names, so the index is a view index and moves when columns are
        // reordered or removed.
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (name.equals(table.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return 表
     */
    public JTable getTable() {
        return table;
    }

    /**
     * @return 表で選ばれている値
     */
    public abstract List getSelectedValues();

    @Override
    public void mouseClicked(MouseEvent e) {
        // The point is read in header coordinates, so the listener works as intended when attached
        // to the table header.
        int column = table.getTableHeader().columnAtPoint(e.getPoint());
        // columnAtPoint gives -1 outside any column. convertColumnIndexToModel maps the view index
        // so that reordered columns still sort the right model column.
        if (column >= 0 && table.getModel() instanceof BaseTableModel) {
            ((BaseTableModel) table.getModel()).sortRows(table.convertColumnIndexToModel(column));
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
