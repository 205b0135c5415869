/*
 * Modal dialog with one field for a matrix cell value. The text field, OK and Cancel all end in
 * close, which records 1 or 0 and then hides and disposes the dialog. showDialog blocks on the
 * modal setVisible and returns that code; getValue then reads the field's text.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * マトリクスのセルに書く値を入力するモーダルダイアログです。
 */
public class MatrixCellValueDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /** 値の入力欄 */
    final JTextField valueField;

    final JButton okButton;

    final JButton cancelButton;

    private int option;

    /**
     * @param owner 親フレーム
     * @param location ダイアログを中央に置く基準のコンポーネント
     * @param value 入力欄の初期値
     */
    public MatrixCellValueDialog(Frame owner, Component location, String value) {
        super(owner, true);
        String title = SystemSettings.getMessageResource().getString("ui.matrix_cell_value_dialog.title");
        // Falls back to "Value" when the message resource has no title.
        setTitle(title != null ? title : "Value");
        // A null value starts the field empty, and 20 sets its preferred width in columns.
        valueField = new JTextField(value == null ? "" : value, 20);
        // Pressing Enter in the field counts as OK.
        valueField.addActionListener(e -> close(1));
        okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        okButton.addActionListener(e -> close(1));
        cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(e -> close(0));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(valueField, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(location);
    }

    private void close(int value) {
        option = value;
        setVisible(false);
        dispose();
    }

    /**
     * ダイアログを表示し、閉じるまで待ちます。
     *
     * @return OK (または入力欄で Enter) なら 1、それ以外は 0
     */
    public int showDialog() {
        // The code is reset to 0 first, so closing the dialog any way other than OK or Enter
        // returns 0.
        option = 0;
        setVisible(true);
        return option;
    }

    /**
     * @return 入力された値
     */
    public String getValue() {
        return valueField.getText();
    }
}
