/*
 * Lists, in sorted order, every preference key that contains ".color." and does not end in
 * ".alpha", each with its current value from ProjectPropertyUtil in an editable second column. OK
 * commits any cell still being edited, disposes the dialog and runs a SetProjectPropertyCommand
 * with the argument "set" through CommandExecutor. The command receives the dialog itself, which
 * exposes the store captured at construction and the edited values. Cancel only disposes. A
 * current project must be open when the dialog is created.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.SetProjectPropertyCommand;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ProjectPropertyUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * プロジェクトプロパティ (プロジェクトに保存する色) を表で編集するダイアログ。適用すると
 * SetProjectPropertyCommand (set) がこのダイアログの値をプロジェクトに書き込みます。
 */
@SuppressWarnings("serial")
public class ProjectPropertyDialog extends JDialog {

    private final JomtEntityStore store;

    /**
     * Only column 1, the value, is editable; column 0 holds the key. Both column headers are empty
     * strings.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {"", ""}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }
    };

    private final JTable table = new JTable(model);

    /**
     * @param owner 親のフレーム (null 可)
     * @return 現在のプロジェクトのダイアログ
     */
    public static ProjectPropertyDialog create(Frame owner) {
        return new ProjectPropertyDialog(owner);
    }

    /**
     * @param owner 親のダイアログ
     * @return 現在のプロジェクトのダイアログ
     */
    public static ProjectPropertyDialog create(Dialog owner) {
        return new ProjectPropertyDialog(owner);
    }

    private ProjectPropertyDialog(Window owner) {
        // APPLICATION_MODAL blocks input to all other windows of the application while the dialog
        // is open.
        super(owner, SystemSettings.getMessageResource().getString("ui.project_property_dialog.title"),
                ModalityType.APPLICATION_MODAL);
        // Captured once; if the current project changes later, getStore still returns this store.
        store = AppContext.projectManager.getCurrentProject().doc;
        // Keys come from the application preferences, not from the project, and are sorted in
        // String order. For example, "diagram.color.fill" is listed, while
        // "diagram.color.fill.alpha" and "diagram.font" are not.
        List keys = new ArrayList(AppContext.preferences.stringPropertyNames());
        Collections.sort(keys);
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (key.indexOf(".color.") != -1 && !key.endsWith(".alpha")) {
                model.addRow(new Object[] {key, ProjectPropertyUtil.getTextValue(key)});
            }
        }
        JButton apply = new JButton(UIManager.getString("OptionPane.okButtonText"));
        apply.addActionListener(e -> apply());
        JButton close = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(apply);
        buttons.add(close);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * 表の値をプロジェクトに適用します (このダイアログは閉じ、適用の後に開き直されます)。
     */
    private void apply() {
        // A cell still being edited has not reached the model yet. Stopping the editor writes its
        // value, so getValues sees it.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        // Disposing only releases the window; the model and store stay readable while the command
        // runs.
        dispose();
        SetProjectPropertyCommand command = new SetProjectPropertyCommand();
        command.setDialog(this);
        command.setArgument("set");
        CommandExecutor.getInstance().execute(command);
    }

    /**
     * @return このダイアログを開いたときのプロジェクトのストア
     */
    public JomtEntityStore getStore() {
        return store;
    }

    /**
     * @return キーごとの表の値
     */
    public Map getValues() {
        Map values = new HashMap();
        for (int i = 0; i < model.getRowCount(); i++) {
            // Keys come from a set of property names, so no entry overwrites another.
            values.put(model.getValueAt(i, 0), model.getValueAt(i, 1));
        }
        return values;
    }
}
