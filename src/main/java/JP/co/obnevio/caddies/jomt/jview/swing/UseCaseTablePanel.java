/*
 * Shows one use case as a read-only two-column table of item and value. refresh empties the model,
 * then adds one row for the name and one row for each extension point, include and extend, in that
 * order. It can be called again after the use case changes.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * ユースケースの記述の表 (項目と内容の二列: 名前、拡張点、包含するユースケース、拡張する先) を載せた
 * エディタの中身。画像に書き出せます。
 */
public class UseCaseTablePanel extends ElementTablePanel {

    /**
     * Returning false for every cell makes the whole table read-only; rows change only through
     * refresh.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {"Item", "Value"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    private final UUseCase useCase;

    /**
     * @param useCase 記述するユースケース
     */
    public UseCaseTablePanel(UUseCase useCase) {
        this.useCase = useCase;
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        // Runs after the table is added, so the first display already holds the rows.
        refresh();
    }

    /**
     * ユースケースから表を作り直します。
     */
    public void refresh() {
        // Emptying first keeps repeated refreshes from appending duplicate rows.
        model.setRowCount(0);
        model.addRow(new Object[] {"Name", useCase.getNameString()});
        addRows("Extension point", useCase.getExtensionPoints());
        addRows("Include", useCase.getInclude());
        addRows("Extend", useCase.getExtend());
    }

    /**
     * Adds one row per list entry, each labelled with item, and an empty list adds nothing. An
     * entry that is not a UModelElement gets an empty name. For example, two include entries give
     * two rows labelled Include.
     */
    private void addRows(String item, List elements) {
        for (Iterator i = elements.iterator(); i.hasNext();) {
            Object element = i.next();
            String name = element instanceof UModelElement ? ((UModelElement) element).getNameString() : "";
            model.addRow(new Object[] {item, name});
        }
    }
}
