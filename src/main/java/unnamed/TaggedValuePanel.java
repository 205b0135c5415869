/*
 * Shows the tagged values of an element as a two-column tag/value table in which only the value
 * column is editable. A parallel list is kept so that table row i maps to item i of taggedValues.
 * loadModel rebuilds the rows and the list together with listeners turned off. An edit in the
 * value column then calls updateModel on the table. getModelParameters compares the text of each
 * row with the model value and records only the rows that changed, each under a tagged-value key.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * 要素のタグ付き値をタグと値の表で示すプロパティパネルです。値の欄を編集すると、
 * そのタグの値をモデルへ書き戻します。
 */
public class TaggedValuePanel extends PropertyPanel {

    private static final long serialVersionUID = 1L;

    private DefaultTableModel tableModel;

    private JTable table;

    /** 表の行ごとのタグ付き値 */
    private final List taggedValues = new ArrayList();

    @Override
    protected void buildUi() {
        tableModel = new DefaultTableModel(new Object[] {
                getResourceString("projectview.table.header.tag.label"),
                getResourceString("projectview.table.header.value.label")}, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                // Only column 1, the value, can be edited; tag names stay fixed in the table.
                return column == 1;
            }
        };
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Reacts only to cell updates in the value column, and not while loadModel fills
                // the table (listeners disabled) or while no element is loaded; the rows added
                // during loading are INSERT events and are filtered out anyway.
                if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 1
                        && isListenersEnabled() && element != null) {
                    updateModel(table);
                }
            }
        });
        table = new JTable(tableModel);
        add(new JScrollPane(table));
    }

    @Override
    public void loadModel() {
        init();
        // Listeners are off while the rows are rebuilt, so filling the table does not write back
        // to the model.
        setListenersEnabled(false);
        // The rows and the parallel list are cleared together so their indexes stay aligned.
        tableModel.setRowCount(0);
        taggedValues.clear();
        if (element != null) {
            for (Iterator it = element.getTaggedValue().iterator(); it.hasNext();) {
                UTaggedValue tv = (UTaggedValue) it.next();
                taggedValues.add(tv);
                // A missing tag or value shows as an empty cell instead of failing.
                String tag = tv.getTag() != null ? tv.getTag().getName() : "";
                String value = tv.getValue() != null ? tv.getValue().getBody() : "";
                tableModel.addRow(new Object[] {tag, value});
            }
        }
        setListenersEnabled(true);
    }

    /**
     * @return 選択されている行のタグ付き値 (表の順)
     */
    public List getSelectedTaggedValues() {
        List list = new ArrayList();
        // Before buildUi has created the table there is no selection, so the result is empty.
        int[] rows = table != null ? table.getSelectedRows() : new int[0];
        for (int i = 0; i < rows.length; i++) {
            // Selected row indexes go straight into taggedValues, which relies on the table order
            // matching the load order.
            list.add(taggedValues.get(rows[i]));
        }
        return list;
    }

    /**
     * タグ付き値の行を選択します。表に無ければ選択を解きます。
     *
     * @param taggedValue タグ付き値
     */
    public void selectTaggedValue(UTaggedValue taggedValue) {
        // indexOf compares with equals; a value not loaded here gives -1, which clears the
        // selection.
        int row = taggedValues.indexOf(taggedValue);
        if (row < 0) {
            table.clearSelection();
        } else {
            table.setRowSelectionInterval(row, row);
        }
    }

    /**
     * @return 表で変えたタグごとの値 (キーはタグ付き値の印を付けたタグ)
     */
    @Override
    public List getModelParameters() {
        List list = new ArrayList();
        // With no element there is nothing to update, so the list is empty instead of holding
        // empty parameters.
        if (element == null) {
            return list;
        }
        ModelParameters params =
            new ModelParameters(element, ModelParameters.UPDATE, UModelElement.class);
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            Object value = tableModel.getValueAt(row, 1);
            // A null cell counts as an empty string, the same as a missing model value.
            String text = value != null ? value.toString() : "";
            UTaggedValue tv = (UTaggedValue) taggedValues.get(row);
            // 変えた行だけ (同じタグの行が複数あると、変えていない行の値が別の行のタグ付き値に書かれる)
            if (!text.equals(tv.getValue() != null ? tv.getValue().getBody() : "")) {
                // The key joins the tagged-value prefix with the tag shown in column 0; if tag
                // author is changed from a to b, the key is the prefix followed by author and the
                // value is b.
                params.put(ModelParameters.TAGGED_VALUE_PREFIX + tableModel.getValueAt(row, 0), text);
            }
        }
        // One ModelParameters is returned even when no row changed, so callers receive an update
        // with no tagged-value entries.
        list.add(params);
        return list;
    }

    @Override
    public String getTabName() {
        return getResourceString("projectview.tab.tagged_value.label");
    }
}
