/*
 * Modal dialog for the requirement table settings. The constructor reads each control's starting
 * value from a map of string settings. OK or Cancel stores 1 or 0 and disposes the dialog.
 * getSettings then returns a copy of that map with the control values written over it as strings.
 * FLAGS and FLAG_LABELS are read by the same index, so they must keep the same length and order.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

/**
 * 要求テーブルの設定 (行の順、行にする要求の範囲、列の表示) を変えるモーダルダイアログです。
 * 設定は表のスタイルのキー (table.order など) と文字列の値の表で受け渡します。OK で閉じたときだけ結果が 1 になります。
 */
public class RequirementTableSettingDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /** 行の順 (SetTableOrderCommand の値) */
    private static final String[] ORDERS = {"id_asc", "id_desc", "name_asc", "name_desc", "text_asc", "text_desc"};

    /** チェックボックスで変える設定のキー */
    private static final String[] FLAGS = {"table.parent.visibility", "table.subpackage.requirements.visibility",
        "table.all.hierarchy", "table.hierarchy.range", "table.id.visibility", "table.name.visibility",
        "table.text.visibility"};

    private static final String[] FLAG_LABELS = {"Show parent packages", "Include sub packages",
        "All hierarchy levels", "Hierarchy range", "Show ID", "Show name", "Show text"};

    /**
     * The combo box is not editable, so a stored order outside ORDERS leaves the first item,
     * id_asc, selected.
     */
    final JComboBox order = new JComboBox(ORDERS);

    final JCheckBox[] flags = new JCheckBox[FLAGS.length];

    final JSpinner level;

    final JButton okButton;

    final JButton cancelButton;

    /**
     * The map as received. It is never written, because getSettings works on a copy.
     */
    private final Map settings;

    /**
     * Stays 0 unless OK is pressed, so closing the window also reads as 0.
     */
    private int result;

    /**
     * @param owner 親フレーム
     * @param settings 今の設定 (表のスタイルの写し)
     */
    public RequirementTableSettingDialog(Frame owner, Map settings) {
        super(owner, true);
        this.settings = settings;
        setTitle(text("ui.requirement_table_setting_dialog.title", "Requirement Table"));
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel(text("ui.requirement_table_setting_dialog.order.label", "Order")));
        // A missing table.order selects name_asc.
        order.setSelectedItem(settings.get("table.order") != null ? settings.get("table.order") : "name_asc");
        fields.add(order);
        for (int i = 0; i < FLAGS.length; i++) {
            flags[i] = new JCheckBox(text("ui.requirement_table_setting_dialog." + FLAGS[i] + ".label", FLAG_LABELS[i]),
                Boolean.valueOf((String) settings.get(FLAGS[i])).booleanValue());
            fields.add(flags[i]);
        }
        int value = 1;
        try {
            // A missing value throws NumberFormatException and keeps 1. A value of "0" becomes
            // max(1, 0) = 1.
            value = Math.max(1, Integer.parseInt((String) settings.get("table.hierarchy.value")));
        } catch (NumberFormatException e) {
            // 値が無いか数でなければ 1 段
        }
        level = new JSpinner(new SpinnerNumberModel(value, 1, 99, 1));
        fields.add(new JLabel(text("ui.requirement_table_setting_dialog.hierarchy.label", "Hierarchy levels")));
        fields.add(level);

        okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        okButton.addActionListener(e -> close(1));
        cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(e -> close(0));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Falls back to the English text when the message lookup returns null.
     */
    private static String text(String key, String fallback) {
        String value = SystemSettings.getMessageResource().getString(key);
        return value != null ? value : fallback;
    }

    private void close(int value) {
        // The result is stored before hiding, because hiding a modal dialog returns control to the
        // caller, which then reads getResult.
        result = value;
        setVisible(false);
        dispose();
    }

    /**
     * @return OK で閉じたとき 1、それ以外は 0
     */
    public int getResult() {
        return result;
    }

    /**
     * @return 受け取った設定に、ダイアログで選んだ値 (文字列) を重ねた表
     */
    public Map getSettings() {
        // Keys that the dialog does not handle pass through unchanged. For example, a level
        // spinner value of 3 is stored as "3".
        Map map = new HashMap(settings);
        map.put("table.order", order.getSelectedItem());
        for (int i = 0; i < FLAGS.length; i++) {
            map.put(FLAGS[i], String.valueOf(flags[i].isSelected()));
        }
        map.put("table.hierarchy.value", String.valueOf(level.getValue()));
        return map;
    }
}
