/*
 * Edits an element's hyperlinks through a modal table dialog. The owner is the selection manager's
 * element, or else the first item of the project view selection. Rows match existing links by
 * position: row n edits link n, and extra rows may create new links. The dialog offers no way to
 * remove a row. After OK, all changes are written in one transaction when useTransaction is on;
 * cancel leaves the model untouched.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.HyperlinkUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 構造ツリーで選択された要素 (モデルの無い図要素ならその図要素) のハイパーリンクを編集するコマンド。
 * リンクの種類と名前の表を出し、OK なら変えたリンクと加えたリンクを一つのトランザクションで書き込む。
 */
public class HyperlinkInfoFromPrjCommand extends BaseCommand {

    @Override
    public void execute() {
        IExObservable owner = SelectionManager.getInstance().getSelectedElement();
        if (owner == null) {
            List selection = AppContext.applicationContext.getProjectView().getSelectionList();
            // An empty selection, or a first item that can't hold links, ends the command without
            // a status change.
            if (selection.isEmpty() || !(selection.get(0) instanceof IExObservable)) {
                return;
            }
            owner = (IExObservable) selection.get(0);
        }
        List<Hyperlink> links = HyperlinkUtil.getHyperlinks(owner);
        Resources resource = SystemSettings.getProjectViewResource();
        // The table starts with zero rows and gets one row per existing link in link order, which
        // the save loop relies on to pair rows with links.
        final DefaultTableModel table = new DefaultTableModel(new Object[] {
                resource.getString("projectview.table.header.type.label"),
                resource.getString("projectview.table.header.name.label")}, 0);
        for (Hyperlink link : links) {
            table.addRow(new Object[] {link.getType(), link.getName()});
        }
        JTable view = new JTable(table);
        // The type column is edited through a combo of url, file and model; names are free text.
        view.getColumnModel().getColumn(0).setCellEditor(
                new DefaultCellEditor(new JComboBox(new String[] {"url", "file", "model"})));
        JButton add = new JButton(resource.getString("projectview.button.add.label"));
        // New rows start as url with an empty name, and such a row is skipped on save unless a
        // name is typed.
        add.addActionListener(e -> table.addRow(new Object[] {"url", ""}));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(view), BorderLayout.CENTER);
        panel.add(add, BorderLayout.SOUTH);
        int answer = JOptionPane.showConfirmDialog(
                AppContext.applicationContext.getMainFrame() != null
                        ? AppContext.applicationContext.getMainFrame().getFrame() : null,
                panel, resource.getString("projectview.tab.hyperlink.label"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // A cell still being edited when the dialog closes is committed first, so its typed text
        // is in the table when rows are read.
        if (view.isEditing()) {
            view.getCellEditor().stopCellEditing();
        }
        if (answer != JOptionPane.OK_OPTION) {
            setStatus(CANCELED);
            return;
        }
        EntityStore store = AppContext.projectManager.getCurrentProject().doc;
        try {
            if (useTransaction) {
                store.beginTransaction();
            }
            for (int row = 0; row < table.getRowCount(); row++) {
                // String.valueOf turns a null cell into the text null rather than throwing.
                String type = String.valueOf(table.getValueAt(row, 0));
                String name = String.valueOf(table.getValueAt(row, 1)).trim();
                // Example: with two links and three rows, rows 0 and 1 update those links, and row
                // 2 creates a link only if its trimmed name is non-empty.
                Hyperlink link = row < links.size() ? links.get(row) : null;
                if (link == null && name.length() > 0) {
                    link = HyperlinkUtil.createHyperlink(owner);
                }
                // A link is written only when its type or name differs, so unchanged rows cause no
                // store change; an existing link whose name is cleared is kept with an empty name.
                if (link != null && !(type.equals(link.getType()) && name.equals(link.getName()))) {
                    link.setType(type);
                    link.setName(name);
                }
            }
            if (useTransaction) {
                store.commitTransaction();
            }
        } catch (RuntimeException ex) {
            // The abort is guarded by isInTransaction, so a failure when no transaction is open
            // does not try to abort one.
            if (useTransaction && store.isInTransaction()) {
                store.abortTransaction();
            }
            setStatus(FAILED);
            ErrorReporter.showException(ex);
        }
    }
}
