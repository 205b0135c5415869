/*
 * Builds a table with one ConflictItem per row from the inherited item list. The first column is
 * an editable checkbox bound to the inverse of each item's ignored flag. OK applies the superclass
 * merge when at least one row is ticked, and both OK and Cancel set confirmed, hide the dialog and
 * dispose it. Button clicks are dropped while the inherited processing flag is set.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * プロジェクトとほかのプロジェクトファイルとの違いを一覧で見せるダイアログです。
 * 一行が一つの {@link ConflictItem} で、行の色が追加・削除・変更を表します ({@link ConflictRowRenderer})。
 * 先頭の列で選んだ項目は、OK でファイルの内容をプロジェクトに取り込みます (追加なら加え、変更ならファイルの内容にし、
 * 削除ならプロジェクトから削除します)。選ばなかった項目はプロジェクトのままです。
 */
public class CompareDialog extends MergeDialog {

    /** 列: 取り込む, 状態, 種類, 名前 */
    static final int MERGE_COLUMN = 0;
    static final int STATUS_COLUMN = 1;
    static final int KIND_COLUMN = 2;
    static final int NAME_COLUMN = 3;

    /**
     * Created in initComponents; actionPerformed uses it to finish a checkbox edit that is still
     * pending.
     */
    JTable table;

    /**
     * @param frame 親フレーム (null 可)
     * @param items 違いの一覧
     * @param base プロジェクトの内容
     * @param reference 比べるファイルの内容
     * @param fileName 比べるファイルの名前
     */
    public CompareDialog(JFrame frame, List items, EntityRoot base, EntityRoot reference, String fileName) {
        super(frame, items, base, reference, true, false);
        // The title is the localized compare title, then " - ", then the compared file's name.
        setTitle(localize("ui.compare_project_dialog.title") + " - " + fileName);
    }

    @Override
    protected void initComponents() {
        table = new JTable(new ItemTableModel());
        // getColumnClass reports Object for every column but the first, so these two registrations
        // cover status, kind and name. The Boolean checkbox column keeps JTable's own renderer.
        table.setDefaultRenderer(Object.class, new ConflictRowRenderer(false, false));
        table.setDefaultRenderer(String.class, new ConflictRowRenderer(false, false));
        // The caps keep the checkbox and the one-character status columns narrow, leaving the
        // width to kind and name.
        table.getColumnModel().getColumn(MERGE_COLUMN).setMaxWidth(60);
        table.getColumnModel().getColumn(STATUS_COLUMN).setMaxWidth(50);
        // Key handling for the table is done by the dialog itself, through the superclass
        // listener.
        table.addKeyListener(this);

        JLabel label = new JLabel(localize("ui.compare_dialog.text.differences.label"));
        label.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        getContentPane().add(label, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private JPanel createButtonPanel() {
        JButton okButton = new JButton(localize("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(localize("projectview.button.cancel.label"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);

        // Four equal cells in one row. Two empty panels fill the left half so the buttons sit on
        // the right, in the order SystemSettings chooses.
        JPanel panel = new JPanel(new GridLayout(1, 4, 4, 0));
        panel.add(new JPanel());
        panel.add(new JPanel());
        if (SystemSettings.isCancelButtonFirst()) {
            panel.add(cancelButton);
            panel.add(okButton);
        } else {
            panel.add(okButton);
            panel.add(cancelButton);
        }
        return panel;
    }

    /**
     * OK なら選ばれた項目を取り込んで閉じ、Cancel なら何もせずに閉じます。取り込みの処理中は何もしません。
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (processing) {
            return;
        }
        if ("OK".equals(e.getActionCommand())) {
            // A checkbox still being edited has not reached setValueAt yet. Stopping the edit
            // commits it, so the last click counts in hasChosenItem and in the merge.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            // If every row is unticked, the merge is skipped but the dialog still closes as
            // confirmed.
            if (hasChosenItem()) {
                applyMerge();
            }
            confirmed = true;
            setVisible(false);
            dispose();
        } else if ("Cancel".equals(e.getActionCommand())) {
            confirmed = false;
            setVisible(false);
            dispose();
        }
    }

    /**
     * Returns true as soon as one item is not ignored, and false for an empty list.
     */
    private boolean hasChosenItem() {
        for (Object o : items) {
            if (!((ConflictItem) o).isIgnored()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 違いの一覧の表モデルです。名前の列には項目そのものを置きます (行の色の決め手)。
     */
    class ItemTableModel extends AbstractTableModel {

        public int getRowCount() {
            return items.size();
        }

        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case MERGE_COLUMN:
                    return localize("ui.compare_dialog.table_header.merge");
                case STATUS_COLUMN:
                    return localize("ui.compare_dialog.table_header.status");
                case KIND_COLUMN:
                    return localize("ui.compare_dialog.table_header.kind");
                default:
                    return localize("ui.compare_dialog.table_header.name");
            }
        }

        @Override
        public Class getColumnClass(int column) {
            // Boolean makes JTable draw and edit the first column as a checkbox.
            return column == MERGE_COLUMN ? Boolean.class : Object.class;
        }

        public Object getValueAt(int row, int column) {
            ConflictItem item = (ConflictItem) items.get(row);
            switch (column) {
                case MERGE_COLUMN:
                    // Ticked means the item is not ignored, so the file's content will be taken
                    // in.
                    return !item.isIgnored();
                case STATUS_COLUMN:
                    // The status is seen from the project side, so an element found only in the
                    // file shows "+".
                    return item.getStatus(false, false);
                case KIND_COLUMN:
                    return item.getKind();
                default:
                    // The name column gets the item itself, whose toString gives one name or
                    // "project → file" when the two names differ.
                    return item;
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == MERGE_COLUMN;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Any value other than Boolean.TRUE, null included, marks the item ignored;
            // fireTableCellUpdated then repaints only this cell.
            if (column == MERGE_COLUMN) {
                ((ConflictItem) items.get(row)).setIgnored(!Boolean.TRUE.equals(value));
                fireTableCellUpdated(row, column);
            }
        }
    }
}
