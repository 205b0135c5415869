/*
 * Edits one StereotypeDefinition in a modal dialog with a meta-model combo box, stereotype and
 * description fields, and an icon path filled from a file chooser. The constructor loads the
 * definition's current values. close(true) compares each field with the definition and calls a
 * setter only where they differ, setting modified when it does; close(false) changes nothing. Both
 * paths hide and dispose the dialog, and callers then read isOkPressed and isModified.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * ステレオタイプ定義 (対象の種類、ステレオタイプ、説明、アイコン) を編集するモーダルダイアログです。
 * OK で閉じたときだけ、変わった値を定義に書き込みます。アイコンはファイルを選んだときだけ替えます。
 */
@SuppressWarnings("serial")
public class StereotypeDefinitionDialog extends BaseDialog {

    private final StereotypeDefinition definition;

    /**
     * The entries of typeStrings line up index for index with typeValues; both the constructor and
     * close rely on this parallel order.
     */
    private final JComboBox metaModel = new JComboBox(StereotypeDefinition.typeStrings);

    private final JTextField stereotype = new JTextField(20);

    private final JTextField description = new JTextField(20);

    private final JTextField iconPath = new JTextField(20);

    private boolean okPressed = false;

    private boolean modified = false;

    /**
     * @param owner 親のフレーム (null 可)
     * @param definition 編集するステレオタイプ定義
     */
    public StereotypeDefinitionDialog(Frame owner, StereotypeDefinition definition) {
        super(owner, true);
        this.definition = definition;
        setTitle(label("ui.stereotype_definition_dialog.title"));
        // If no value equals the definition's meta-model, the combo keeps its initial selection,
        // and OK then compares that entry's value with the definition.
        for (int i = 0; i < StereotypeDefinition.typeValues.length; i++) {
            if (StereotypeDefinition.typeValues[i] == definition.getMetaModel()) {
                metaModel.setSelectedIndex(i);
            }
        }
        stereotype.setText(text(definition.getStereotype()));
        description.setText(text(definition.getDefinition()));
        // The icon field starts empty and is filled only when a file is chosen here.
        JButton browse = new JButton("...");
        browse.addActionListener(e -> chooseIcon());
        JPanel icon = new JPanel(new BorderLayout());
        icon.add(iconPath, BorderLayout.CENTER);
        icon.add(browse, BorderLayout.EAST);

        // Four rows of label and field, with a 4-pixel gap in each direction.
        JPanel fields = new JPanel(new GridLayout(4, 2, 4, 4));
        fields.add(new JLabel(label("ui.stereotype_definition_dialog.meta_model.label")));
        fields.add(metaModel);
        fields.add(new JLabel(label("ui.stereotype_definition_dialog.stereotype.label")));
        fields.add(stereotype);
        fields.add(new JLabel(label("ui.stereotype_definition_dialog.description.label")));
        fields.add(description);
        fields.add(new JLabel(label("ui.stereotype_definition_dialog.icon.label")));
        fields.add(icon);

        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> close(true));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> close(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in a field triggers OK.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    private static String label(String key) {
        String text = SystemSettings.getMessageResource().getString(key);
        // A missing resource falls back to the key itself, so the label is never null.
        return text != null ? text : key;
    }

    private static String text(String value) {
        // Used both to fill the fields and in the comparisons in close, so a null value and an
        // empty field count as equal and are not a change.
        return value != null ? value : "";
    }

    private void chooseIcon() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Cancelling the chooser leaves the field as it was.
            iconPath.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * ダイアログを閉じます。OK なら変わった値を定義に書き込みます。
     *
     * @param ok OK で閉じるなら true
     */
    private void close(boolean ok) {
        okPressed = ok;
        if (ok) {
            // The selected index maps to the type code through the parallel typeValues array.
            int type = StereotypeDefinition.typeValues[metaModel.getSelectedIndex()];
            if (type != definition.getMetaModel()) {
                definition.setMetaModel(type);
                modified = true;
            }
            if (!stereotype.getText().equals(text(definition.getStereotype()))) {
                definition.setStereotype(stereotype.getText());
                modified = true;
            }
            if (!description.getText().equals(text(definition.getDefinition()))) {
                definition.setDefinition(description.getText());
                modified = true;
            }
            // An empty path skips setIcon. modified is set only when setIcon returns true.
            if (!iconPath.getText().isEmpty() && definition.setIcon(iconPath.getText())) {
                modified = true;
            }
        }
        // The flags remain readable on the object after dispose.
        setVisible(false);
        dispose();
    }

    /**
     * @return OK で閉じたなら true
     */
    public boolean isOkPressed() {
        return okPressed;
    }

    /**
     * @return OK で閉じ、定義が変わったなら true
     */
    public boolean isModified() {
        return modified;
    }
}
