/*
 * Paints table cells with a background chosen from the change status of the row's ConflictItem,
 * for the working or import side fixed at construction. getTableCellRendererComponent lets the
 * default renderer set the text and selection colours first. For unselected cells only, it then
 * replaces the background through getRowColor, which finds the row's item with findConflictItem.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.LafUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class ConflictRowRenderer extends DefaultTableCellRenderer {

    private static final Color ADDED_COLOR = new Color(230, 255, 237);
    private static final Color REMOVED_COLOR = new Color(255, 238, 240);
    private static final Color MODIFIED_COLOR = new Color(241, 248, 255);

    /**
     * Both flags are passed unchanged to ConflictItem.getStatus, so one renderer instance always
     * colours rows for one fixed side.
     */
    protected final boolean leftSide;
    protected final boolean rightSide;

    public ConflictRowRenderer(boolean left, boolean right) {
        leftSide = left;
        rightSide = right;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Selected cells keep the selection colours set by the superclass.
        if (!isSelected) {
            Color rowColor = getRowColor(table, row);
            if (LafUtil.isDarkTheme()) {
                // 明るい背景色の上で文字が読めるよう、テーブル背景色を文字色にする
                setForeground(rowColor.equals(table.getBackground())
                        ? table.getForeground() : UIManager.getColor("Table.background"));
            }
            setBackground(rowColor);
        }
        return this;
    }

    public Color getRowColor(JTable table, int row) {
        var conflictItem = findConflictItem(table, row);

        // Rows with no ConflictItem in any cell fall back to the table background, as do status
        // strings other than the three mapped ones.
        if (conflictItem == null) {
            return table.getBackground();
        }

        var status = conflictItem.getStatus(leftSide, rightSide);

        return switch (status) {
            case "+" -> ADDED_COLOR;
            case "-" -> REMOVED_COLOR;
            case "*" -> MODIFIED_COLOR;
            default -> table.getBackground();
        };
    }

    private ConflictItem findConflictItem(JTable table, int row) {
        ConflictItem conflictItem = null;

        // Scans columns from left to right and takes the first cell holding a ConflictItem, so any
        // later item in the same row is ignored.
        for (int i = 0; i < table.getColumnCount(); i++) {
            Object value = table.getValueAt(row, i);
            if (value instanceof ConflictItem) {
                conflictItem = (ConflictItem) value;
                break;
            }
        }

        return conflictItem;
    }
}
