/*
 * Modal dialog that edits grid options through a map. setOptions fills the checkbox, the two
 * interval fields and the colour button from whichever keys are present. OK or Cancel then store 1
 * or 0 as the result and hide the dialog. Because the dialog is modal, setVisible(true) returns
 * only after it is hidden, and the caller then reads getResult and getOptions. The chosen colour
 * is kept in colorValue and shown as the button's background.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * 格子点の表示 (grid.diagram_visibility)、間隔 (grid.interval_x, grid.interval_y) と色 (grid.color) を
 * 設定するモーダルダイアログ。OK で閉じたとき結果は 1 です。
 */
@SuppressWarnings("serial")
public class GridDialog extends JDialog {

    private final JCheckBox visible = new JCheckBox("grid.diagram_visibility");

    private final JTextField intervalX = new JTextField(6);

    private final JTextField intervalY = new JTextField(6);

    private final JButton color = new JButton(" ");

    /**
     * Null until a colour comes from the options or is picked; getOptions leaves out the colour
     * key while it is null.
     */
    private ColorValue colorValue;

    /**
     * Keeps its last value between shows; closing the window without pressing OK or Cancel does
     * not change it.
     */
    private int result = 0;

    /**
     * @param owner 親のフレーム (null 可)
     */
    public GridDialog(Frame owner) {
        super(owner, true);
        // Opens the colour chooser preset to the current colour. Cancelling the chooser returns
        // null, which leaves the current colour unchanged.
        color.addActionListener(e -> {
            Color chosen = JColorChooser.showDialog(this, null,
                    colorValue != null ? colorValue.getColor() : null);
            if (chosen != null) {
                setColor(new AwtColorValue(chosen));
            }
        });
        // Two-column grid. The empty label fills the cell beside the checkbox so that the label
        // and field pairs below line up.
        JPanel fields = new JPanel(new GridLayout(0, 2));
        fields.add(visible);
        fields.add(new JLabel());
        fields.add(new JLabel("grid.interval_x"));
        fields.add(intervalX);
        fields.add(new JLabel("grid.interval_y"));
        fields.add(intervalY);
        fields.add(new JLabel("grid.color"));
        fields.add(color);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> close(1));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> close(0));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private void close(int result) {
        this.result = result;
        setVisible(false);
    }

    private void setColor(ColorValue value) {
        colorValue = value;
        color.setBackground(value != null ? value.getColor() : null);
    }

    /**
     * 入力欄に値を入れます。無いキーの欄はそのままです。
     *
     * @param options grid.diagram_visibility (Boolean), grid.interval_x / grid.interval_y (数), grid.color (ColorValue)
     */
    public void setOptions(Map options) {
        if (options.get("grid.diagram_visibility") != null) {
            // The value must be a Boolean, and the colour entry a ColorValue, or the cast throws
            // ClassCastException.
            visible.setSelected(((Boolean) options.get("grid.diagram_visibility")).booleanValue());
        }
        if (options.get("grid.interval_x") != null) {
            // Any value type is accepted; its toString becomes the field text, for example 10.0
            // for a Double.
            intervalX.setText(options.get("grid.interval_x").toString());
        }
        if (options.get("grid.interval_y") != null) {
            intervalY.setText(options.get("grid.interval_y").toString());
        }
        if (options.get("grid.color") != null) {
            setColor((ColorValue) options.get("grid.color"));
        }
    }

    /**
     * @return 入力された値: grid.diagram_visibility (Boolean), grid.interval_x / grid.interval_y (入力の文字列。空なら無し),
     *         grid.color (ColorValue。選ばれていなければ無し)
     */
    public Map getOptions() {
        Map options = new HashMap();
        options.put("grid.diagram_visibility", Boolean.valueOf(visible.isSelected()));
        // Intervals are returned as trimmed strings, not numbers, so parsing and checking are left
        // to the caller. For example, " 12 " becomes "12", and blank input drops the key.
        if (intervalX.getText().trim().length() > 0) {
            options.put("grid.interval_x", intervalX.getText().trim());
        }
        if (intervalY.getText().trim().length() > 0) {
            options.put("grid.interval_y", intervalY.getText().trim());
        }
        if (colorValue != null) {
            options.put("grid.color", colorValue);
        }
        return options;
    }

    /**
     * @return OK で閉じたなら 1、それ以外は 0
     */
    public int getResult() {
        return result;
    }
}
