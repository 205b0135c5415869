/*
 * Lists stereotype definitions in a single-selection JList, each drawn with its stereotype name
 * and a 32-pixel icon. It preselects the definition whose UUID matches the current icon ID, or the
 * first one otherwise. OK, Cancel and a double-click all go through close, which records approval
 * and hides the dialog. Callers then read isApproved and getSelectedItem.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * 図要素に使うカスタムアイコンを、ステレオタイプ定義の一覧（アイコンとステレオタイプ名）から
 * 一つ選ぶモーダルダイアログです。OK かダブルクリックで確定します。
 */
@SuppressWarnings("serial")
public class CustomIconDialog extends JDialog {

    /** 一覧のアイコンの一辺 */
    private static final int ICON_SIZE = 32;

    private final JList list;

    /**
     * Stays false unless close(true) runs while an item is selected.
     */
    private boolean approved;

    /**
     * @param owner 親のフレーム (null 可)
     * @param definitions 選べるステレオタイプ定義
     * @param iconID いま使われているアイコンの ID。一致する定義を選んだ状態で開きます
     */
    public CustomIconDialog(Frame owner, List definitions, String iconID) {
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until close
        // hides it.
        super(owner, SystemSettings.getMessageResource().getString("ui.custom_icon_dialog.title"), true);
        list = new JList(definitions.toArray());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList l, Object value, int index,
                    boolean selected, boolean focus) {
                StereotypeDefinition def = (StereotypeDefinition) value;
                // The label text is the definition's stereotype rather than its toString.
                JLabel label = (JLabel) super.getListCellRendererComponent(l, def.getStereotype(),
                        index, selected, focus);
                Image image = def.getIconImage(ICON_SIZE, ICON_SIZE);
                // The renderer reuses one label for every row. Clearing the icon keeps a
                // definition without an image from showing the previous row's icon.
                label.setIcon(image == null ? null : new ImageIcon(image));
                return label;
            }
        });
        // The first row is the fallback. On an empty list this call does nothing, and no row is
        // selected.
        list.setSelectedIndex(0);
        // The loop does not stop at a match, so with duplicate UUIDs the last match is selected.
        for (int i = 0; i < definitions.size(); i++) {
            if (((StereotypeDefinition) definitions.get(i)).getUuid().equals(iconID)) {
                list.setSelectedIndex(i);
            }
        }
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click approves whatever is selected at that moment.
                if (e.getClickCount() == 2) {
                    close(true);
                }
            }
        });
        // The button texts come from the look and feel's option pane strings.
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(true);
            }
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        // Centers the dialog over the owner, or on the screen when the owner is null.
        setLocationRelativeTo(owner);
    }

    private void close(boolean ok) {
        // Approval needs a selection, so OK with nothing selected ends like Cancel.
        approved = ok && list.getSelectedValue() != null;
        setVisible(false);
    }

    /**
     * @return OK で閉じたなら true
     */
    public boolean isApproved() {
        return approved;
    }

    /**
     * @return 選ばれているステレオタイプ定義 (無ければ null)
     */
    public StereotypeDefinition getSelectedItem() {
        return (StereotypeDefinition) list.getSelectedValue();
    }
}
