/*
 * Modal dialog that shows a list of names and records the outcome in result and selectedText. A
 * caller shows it, which blocks until OK or Cancel hides it, and then reads getResult and
 * getSelectedText. The list's selection and mouse listeners are handed this dialog, the list, the
 * read-only text area and the names.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * 名前の一覧から一つを選ぶモーダルダイアログです。
 * 一覧で選んだ名前が下のテキストエリアに写り、OK かダブルクリックで確定します。
 */
@SuppressWarnings("serial")
public class ItemSelectionDialog extends JDialog {

    /** 選ばれた名前。何も選ばれていなければ null。 */
    String selectedText;

    /** 確定したとき 1、キャンセルしたとき 0。 */
    int result;

    public ItemSelectionDialog(final Frame owner, final String title, final String[] itemNames) {
        // Passing true makes the dialog modal, so setVisible(true) does not return until a button
        // hides the dialog.
        super(owner, title, true);

        final JList list = new JList(itemNames);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JTextArea area = new JTextArea(2, 24);
        area.setEditable(false);
        list.addListSelectionListener(new ListSelectionTextUpdater(this, list, area, itemNames));
        list.addMouseListener(new DoubleClickSelectAdapter(this, list, area, itemNames));

        // Button texts come from the look and feel's option pane strings rather than from the
        // application's own messages.
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // OK counts as confirmed only when a name has been chosen; while selectedText is
                // still null it records 0, the same as Cancel.
                result = selectedText != null ? 1 : 0;
                setVisible(false);
            }
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = 0;
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel south = new JPanel(new BorderLayout());
        south.add(new JScrollPane(area), BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * 確定したかどうかを返します。
     * @return 確定したとき 1、キャンセルしたとき 0
     */
    public int getResult() {
        return result;
    }

    /**
     * 選ばれた名前を返します。
     * @return 選ばれた名前。確定していなければ null
     */
    public String getSelectedText() {
        // A dialog that was cancelled gives null here even if selectedText still holds a name, so
        // callers need not check getResult first.
        return result == 1 ? selectedText : null;
    }
}
