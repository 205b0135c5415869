/*
 * Read-only property panel that lists the current element's hyperlinks in a two-column table.
 * buildUi creates the table model, which loadModel then fills. loadModel removes all rows before
 * adding one per hyperlink, so repeated loads do not pile up rows. The panel never changes the
 * model, so getModelParameters returns a new empty list.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 要素のハイパーリンクを名前と種類の表で示すプロパティパネルです (表は編集しません)。
 */
public class HyperlinkPanel extends PropertyPanel {

    private static final long serialVersionUID = 1L;

    private DefaultTableModel tableModel;

    @Override
    protected void buildUi() {
        tableModel = new DefaultTableModel(new Object[] {
                getResourceString("projectview.table.header.name.label"),
                getResourceString("projectview.table.header.type.label")}, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell is read-only, so the table cannot change the links.
                return false;
            }
        };
        add(new JScrollPane(new JTable(tableModel)));
    }

    @Override
    public void loadModel() {
        init();
        tableModel.setRowCount(0);
        // With no element, the table is left empty.
        if (element != null) {
            for (Hyperlink link : HyperlinkUtil.getHyperlinks(element)) {
                tableModel.addRow(new Object[] {link.getDisplayName(), link.getType()});
            }
        }
    }

    /**
     * @return 空のリスト (このパネルはモデルを変えません)
     */
    @Override
    public List getModelParameters() {
        return new ArrayList();
    }

    @Override
    public String getTabName() {
        return getResourceString("projectview.tab.hyperlink.label");
    }
}
