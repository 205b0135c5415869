/*
 * Builds a modal dialog that lists the given templates on the left and the item labels of the
 * selected template on the right. Each change of selection rebuilds the right-hand list through
 * showItems. OK passes the selected template to UCDescriptionTemplate.setAppliedTemplate and then
 * closes. Cancel only closes.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * 適用するユースケース記述テンプレートを選ぶモーダルダイアログです。左にテンプレートの一覧、右に選んだ
 * テンプレートの項目を出します。OK で選んだテンプレートを適用し (設定に保存)、キャンセルは何も変えません。
 */
@SuppressWarnings("serial")
public class UCDescriptionTemplateDialog extends JDialog {

    /**
     * Single-selection list built on an array copy of the templates passed in, so later changes to
     * that list do not show here.
     */
    private final JList templates;

    /**
     * Model behind the right-hand list. showItems clears it and fills it again on every selection
     * change.
     */
    private final DefaultListModel items = new DefaultListModel();

    /**
     * @param owner 親のウィンドウ (null 可)
     * @param all 選べるテンプレート
     * @param applied いま適用されているテンプレート (null 可)
     */
    public UCDescriptionTemplateDialog(Window owner, List all, UCDescriptionTemplate applied) {
        super(owner, SystemSettings.getMessageResource().getString("ui.ucdescription_template_dialog.title"),
                ModalityType.APPLICATION_MODAL);
        templates = new JList(all.toArray());
        templates.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener is added before the first selection is set, so selecting the applied
        // template fills the item list at once. When applied is null or not in the list, nothing
        // is selected and the right list stays empty.
        templates.addListSelectionListener(e -> showItems());
        templates.setSelectedValue(applied, true);
        JPanel lists = new JPanel(new GridLayout(1, 2, 4, 0));
        lists.add(new JScrollPane(templates));
        lists.add(new JScrollPane(new JList(items)));
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> {
            // With no row selected, OK closes the dialog and leaves the applied template as it
            // was.
            if (templates.getSelectedValue() != null) {
                UCDescriptionTemplate.setAppliedTemplate((UCDescriptionTemplate) templates.getSelectedValue());
            }
            dispose();
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(lists, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private void showItems() {
        // Clearing first means a deselection leaves the list empty rather than still showing the
        // previous template's items.
        items.clear();
        UCDescriptionTemplate selected = (UCDescriptionTemplate) templates.getSelectedValue();
        if (selected != null) {
            // Each item is cast to String and shown through getItemLabel, in the template's own
            // order.
            for (Iterator it = selected.getItems().iterator(); it.hasNext();) {
                items.addElement(UCDescriptionTemplate.getItemLabel((String) it.next()));
            }
        }
    }
}
