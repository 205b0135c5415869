/*
 * Table model that lists the current project's diagrams, one per row, with a name column from
 * PropertyView.getLabel and a type column from PropertyView.getTypeName. The constructor installs
 * the model on the given table. refresh rebuilds the row list from ModelUtil.getAllDiagrams and
 * can reselect the diagrams that were selected, by finding them in the new list.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * 図の一覧のタブの表のモデル: 今のプロジェクトの図を一行に一つ、名前と種類で並べます。
 */
public class ProjectViewModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = {"Name", "Type"};

    private final JTable table;

    /**
     * A row index is an index into this list; refresh and dispose replace the list rather than
     * changing it.
     */
    private List diagrams = new ArrayList();

    /**
     * モデルを作り、表に設定します。
     *
     * @param table 図を並べる表
     */
    public ProjectViewModel(JTable table) {
        this.table = table;
        table.setModel(this);
    }

    /**
     * 今のプロジェクトの図で行を作り直します。
     *
     * @param keepSelection 選ばれていた図を選び直すなら true
     */
    public void refresh(boolean keepSelection) {
        // The selection is read before the rows change, because a full data change makes JTable
        // clear its selection.
        List selected = keepSelection ? getSelectedObjects() : new ArrayList();
        // With no current project the table has no rows.
        diagrams = AppContext.projectManager.getCurrentProject() != null
                ? new ArrayList(ModelUtil.getAllDiagrams()) : new ArrayList();
        fireTableDataChanged();
        // Diagrams that are gone are skipped. Rows are added one by one so that several can stay
        // selected: diagrams that were at rows 0 and 3 and are now at rows 2 and 5 leave rows 2
        // and 5 selected.
        for (Object diagram : selected) {
            int row = diagrams.indexOf(diagram);
            if (row >= 0) {
                table.addRowSelectionInterval(row, row);
            }
        }
    }

    /**
     * @return 図を並べる表
     */
    public JTable getTable() {
        return table;
    }

    /**
     * @param row 選ぶ行
     */
    public void selectRow(int row) {
        // This replaces the selection with this single row.
        table.setRowSelectionInterval(row, row);
    }

    /**
     * @return 選ばれている最初の図。無ければ null
     */
    public Object getSelectedObject() {
        int row = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected; the upper bound covers a selection
        // that is past the end of the list.
        return row >= 0 && row < diagrams.size() ? diagrams.get(row) : null;
    }

    /**
     * @return 選ばれている図
     */
    public List getSelectedObjects() {
        List selected = new ArrayList();
        for (int row : table.getSelectedRows()) {
            // Selected rows past the end of the list are skipped.
            if (row < diagrams.size()) {
                selected.add(diagrams.get(row));
            }
        }
        return selected;
    }

    /**
     * 行を空にします。
     */
    public void dispose() {
        diagrams = new ArrayList();
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return diagrams.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Every row is cast to UDiagram; column 0 shows the label and any other column shows the
        // type name.
        UDiagram diagram = (UDiagram) diagrams.get(row);
        return column == 0 ? PropertyView.getLabel(diagram) : PropertyView.getTypeName(diagram);
    }
}
