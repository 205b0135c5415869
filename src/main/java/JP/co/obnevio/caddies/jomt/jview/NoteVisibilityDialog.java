/*
 * Builds one checkbox per note, labelled with the first line of the note's text and ticked when
 * the note is currently visible, and stacks the checkboxes above OK and Cancel buttons. Either
 * button records whether the dialog was approved, then hides and disposes it. The caller then
 * reads isApproved and splits the notes by checkbox state with getVisibleNotes and getHiddenNotes.
 * Together those two results cover every position of the note list once each.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * 図のノートを一つずつチェックボックスで並べ、表示するノートを選ぶモーダルダイアログです。
 * チェックボックスは今ノートが表示されていれば入った状態で始まります。OK で閉じたときだけ承認されます。
 */
public class NoteVisibilityDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /**
     * A copy, so changes to the caller's list afterwards cannot misalign notes and checkboxes.
     */
    private final List notes;

    /** ノートと同じ順のチェックボックス */
    final List checks = new ArrayList();

    final JButton okButton;

    final JButton cancelButton;

    /**
     * Only the OK button sets this true; every other way of closing leaves it false.
     */
    private boolean approved;

    /**
     * @param owner 親フレーム
     * @param notes 並べるノート (INotePresentation)
     */
    public NoteVisibilityDialog(JFrame owner, List notes) {
        super(owner, true);
        this.notes = new ArrayList(notes);
        setTitle(SystemSettings.getMessageResource().getString("ui.note_visibility_dialog.title"));

        JPanel list = new JPanel(new GridLayout(0, 1));
        // Index i pairs each note with checks.get(i); collect depends on this order.
        for (int i = 0; i < this.notes.size(); i++) {
            INotePresentation note = (INotePresentation) this.notes.get(i);
            // A null note text gives an empty label.
            JCheckBox check = new JCheckBox(getFirstLine(note.getNoteString()), note.getVisibility());
            checks.add(check);
            list.add(check);
        }

        okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        // Both buttons go through close, which differs only in the approval flag it records.
        okButton.addActionListener(e -> close(true));
        cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(e -> close(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        JPanel north = new JPanel(new BorderLayout());
        // Putting the grid at NORTH of a BorderLayout keeps each checkbox at its preferred height
        // at the top. Otherwise the rows would stretch to fill the scroll pane's viewport.
        north.add(list, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(north), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private static String getFirstLine(String text) {
        if (text == null) {
            return "";
        }
        // For example, "Title\nbody" gives "Title"; text without '\n' is returned whole.
        int end = text.indexOf('\n');
        return end < 0 ? text : text.substring(0, end);
    }

    private void close(boolean approve) {
        // Set before hiding. When the dialog is modal, setVisible(false) returns control to the
        // code that showed it, and that code then reads isApproved.
        approved = approve;
        setVisible(false);
        dispose();
    }

    /**
     * @return OK で閉じたとき true
     */
    public boolean isApproved() {
        return approved;
    }

    /**
     * @return チェックの入ったノート (並べた順)
     */
    public List getVisibleNotes() {
        return collect(true);
    }

    /**
     * @return チェックの外れたノート (並べた順)
     */
    public List getHiddenNotes() {
        return collect(false);
    }

    private List collect(boolean selected) {
        List result = new ArrayList();
        for (int i = 0; i < notes.size(); i++) {
            // A note is kept when its checkbox state matches the requested state; kept notes stay
            // in list order.
            if (((JCheckBox) checks.get(i)).isSelected() == selected) {
                result.add(notes.get(i));
            }
        }
        return result;
    }
}
