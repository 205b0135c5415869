/*
 * Modal dialog that gathers matrix settings and exposes them through getters that are read after
 * it closes. The two element kinds and the relation kind come from fixed lists, and the two total
 * checkboxes feed getRowTotalSetting and getColumnTotalSetting. getRowElements and
 * getColumnElements look up elements in the current project at the moment they are called, not
 * when OK is pressed. Header and cell colors come from preferences, not from the dialog's
 * controls.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.matrix.MatrixUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import unnamed.AwtColorValue;
import unnamed.ColorValue;

/**
 * マトリクス図を作る前に、行と列に並べる要素の種類、セルの値にする関係の種類、
 * 合計の行・列を付けるかを選ぶモーダルダイアログです。OK で閉じたときだけ結果が 1 になります。
 */
public class MatrixSettingDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /** 行の要素の種類 */
    final JComboBox rowKind = new JComboBox(MatrixUtilities.ELEMENT_KINDS);

    /** 列の要素の種類 */
    final JComboBox columnKind = new JComboBox(MatrixUtilities.ELEMENT_KINDS);

    /** セルの値にする関係の種類 */
    final JComboBox relationKind = new JComboBox(MatrixUtilities.RELATION_KINDS);

    /** 合計の行を付けるか */
    final JCheckBox rowTotal = new JCheckBox();

    /** 合計の列を付けるか */
    final JCheckBox columnTotal = new JCheckBox();

    final JButton okButton;

    final JButton cancelButton;

    /**
     * Stays 0 unless OK calls close(1), so closing from the title bar also reads as cancel.
     */
    private int result;

    /**
     * @param owner 親フレーム
     */
    public MatrixSettingDialog(Frame owner) {
        super(owner, true);
        setTitle(text("ui.matrix_setting_dialog.title", "Matrix"));
        // A GridLayout with 0 rows and 2 columns adds a row for every two components. That gives
        // three rows of a label and a combo box, then both checkboxes side by side on a fourth
        // row.
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel(text("ui.matrix_setting_dialog.row.label", "Rows")));
        fields.add(rowKind);
        fields.add(new JLabel(text("ui.matrix_setting_dialog.column.label", "Columns")));
        fields.add(columnKind);
        fields.add(new JLabel(text("ui.matrix_setting_dialog.relation.label", "Relation")));
        fields.add(relationKind);
        rowTotal.setText(text("ui.matrix_setting_dialog.row_total.label", "Row total"));
        columnTotal.setText(text("ui.matrix_setting_dialog.column_total.label", "Column total"));
        fields.add(rowTotal);
        fields.add(columnTotal);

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

    private static String text(String key, String fallback) {
        // A missing resource key falls back to the given English text.
        String value = SystemSettings.getMessageResource().getString(key);
        return value != null ? value : fallback;
    }

    private void close(int value) {
        // The result is set before setVisible(false) ends the modal show, so it is ready when the
        // caller resumes.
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
     * @return 今のプロジェクトにある、行の種類の要素 (名前の順)
     */
    public List getRowElements() {
        return getElements((String) rowKind.getSelectedItem());
    }

    /**
     * @return 今のプロジェクトにある、列の種類の要素 (名前の順)
     */
    public List getColumnElements() {
        return getElements((String) columnKind.getSelectedItem());
    }

    private static List getElements(String kind) {
        // Requires AppContext.projectManager to be set.
        Project project = AppContext.projectManager.getCurrentProject();
        // With no project or no document an empty list is returned; otherwise the selected kind
        // string goes to MatrixUtilities.
        if (project == null || project.doc == null) {
            return new ArrayList();
        }
        return MatrixUtilities.getElements(project.doc, kind);
    }

    /**
     * @return 合計の行を付けるなら true
     */
    public boolean getRowTotalSetting() {
        return rowTotal.isSelected();
    }

    /**
     * @return 合計の列を付けるなら true
     */
    public boolean getColumnTotalSetting() {
        return columnTotal.isSelected();
    }

    /**
     * @return 図に書くスタイル: 行・列の要素の種類と関係の種類
     */
    public Map getStyleMap() {
        // Builds a new map on each call, keyed by the MatrixUtilities kind keys and holding the
        // selected items as they are.
        Map styles = new HashMap();
        styles.put(MatrixUtilities.ROW_KIND_KEY, rowKind.getSelectedItem());
        styles.put(MatrixUtilities.COLUMN_KIND_KEY, columnKind.getSelectedItem());
        styles.put(MatrixUtilities.RELATION_KIND_KEY, relationKind.getSelectedItem());
        return styles;
    }

    /**
     * @return 列 (モデル) の見出しの色。設定が無ければ null
     */
    public ColorValue getModelHeaderColor() {
        // Each color getter reads one preference key. The model header belongs to columns and the
        // function header belongs to rows.
        return color("matrix.model_header.color");
    }

    /**
     * @return 行 (機能) の見出しの色。設定が無ければ null
     */
    public ColorValue getFunctionHeaderColor() {
        return color("matrix.function_header.color");
    }

    /**
     * @return 合計の列の見出しの色。設定が無ければ null
     */
    public ColorValue getModelTotalHeaderColor() {
        return color("matrix.model_total_header.color");
    }

    /**
     * @return 合計の行の見出しの色。設定が無ければ null
     */
    public ColorValue getFunctionTotalHeaderColor() {
        return color("matrix.function_total_header.color");
    }

    /**
     * @return 自動セルの色。設定が無ければ null
     */
    public ColorValue getAutomaticCellColor() {
        return color("matrix.automatic_cell.color");
    }

    private static ColorValue color(String key) {
        // With no preferences store the result is null; otherwise the stored string goes to
        // AwtColorValue.parse.
        return AppContext.preferences != null ? AwtColorValue.parse(AppContext.preferences.getString(key)) : null;
    }
}
