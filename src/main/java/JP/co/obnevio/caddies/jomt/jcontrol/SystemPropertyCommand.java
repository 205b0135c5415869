/*
 * Lists every preference key and value in a two-column table inside an OK/Cancel dialog. After OK
 * it writes back only the changed values, then saves the store.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 設定 (PreferenceStore) を表で編集するコマンド。OK で変わった値を設定し、設定ファイルに保存します。
 */
public class SystemPropertyCommand extends BaseCommand {

    @Override
    public void execute() {
        PreferenceStore preferences = AppContext.preferences;
        // Without a preference store the command is marked FAILED and no dialog opens.
        if (preferences == null) {
            setStatus(FAILED);
            return;
        }
        // TreeSet sorts the keys in natural String order and drops duplicates before the rows are
        // built.
        List keys = new ArrayList(new TreeSet(preferences.stringPropertyNames()));
        DefaultTableModel model = new DefaultTableModel(new Object[] {"Key", "Value"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the Value column can be edited, so each row's key still names an existing
                // preference when values are written back.
                return column == 1;
            }
        };
        for (Object key : keys) {
            model.addRow(new Object[] {key, preferences.getString((String) key)});
        }
        JTable table = new JTable(model);
        // The main frame owns the dialog when it exists; otherwise the owner is null and the
        // dialog still opens.
        Component owner = AppContext.applicationContext != null
            && AppContext.applicationContext.getMainFrame() != null
            ? AppContext.applicationContext.getMainFrame().getFrame() : null;
        int answer = JOptionPane.showConfirmDialog(owner, new JScrollPane(table), "System Properties",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) {
            setStatus(CANCELED);
            return;
        }
        // A cell still being edited holds its text in the editor; stopping the edit moves that
        // text into the model, otherwise the last edit would be lost.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        for (int row = 0; row < model.getRowCount(); row++) {
            String key = (String) model.getValueAt(row, 0);
            String value = String.valueOf(model.getValueAt(row, 1));
            // Only values that differ from the stored string are set, but save runs even when
            // nothing changed.
            if (!value.equals(preferences.getString(key))) {
                preferences.setString(key, value);
            }
        }
        preferences.save();
    }
}
