/*
 * Modal dialog that collects a row element kind, a column element kind and a target file. It hands
 * them to an AllMatrixToExcelCommand, which runs through CommandExecutor. The file field starts
 * from the current project's file path with its extension replaced by .xls, and the browse button
 * can replace it through a save chooser. Element lists are taken from the current project only
 * when OK is pressed; Cancel only disposes the dialog.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.AllMatrixToExcelCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.matrix.MatrixUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * 行と列に並べる要素の種類と出力先のファイルを選び、OK で
 * {@link AllMatrixToExcelCommand} により関係の種類ごとのマトリクスを Excel ファイルへ書き出す
 * モーダルダイアログです。
 */
public class MatrixExcelDialog extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /** 行の要素の種類 */
    final JComboBox rowKind = new JComboBox(MatrixUtilities.ELEMENT_KINDS);

    /** 列の要素の種類 */
    final JComboBox columnKind = new JComboBox(MatrixUtilities.ELEMENT_KINDS);

    /** 出力先のファイル */
    final JTextField fileField = new JTextField(30);

    final JButton okButton;

    final JButton cancelButton;

    /**
     * @param owner 親フレーム
     * @return 今のプロジェクトのファイルの隣の .xls を出力先の初期値にしたダイアログ
     */
    public static MatrixExcelDialog create(JFrame owner) {
        return new MatrixExcelDialog(owner);
    }

    private MatrixExcelDialog(JFrame owner) {
        super(owner, true);
        setTitle(text("ui.matrix_excel_dialog.title", "Matrix to Excel"));
        fileField.setText(defaultFile());
        JButton browse = new JButton("...");
        browse.addActionListener(e -> chooseFile());
        JPanel file = new JPanel(new BorderLayout());
        file.add(fileField, BorderLayout.CENTER);
        file.add(browse, BorderLayout.EAST);

        // A two-column grid that adds rows as needed, with each label to the left of its control.
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel(text("ui.matrix_setting_dialog.row.label", "Rows")));
        fields.add(rowKind);
        fields.add(new JLabel(text("ui.matrix_setting_dialog.column.label", "Columns")));
        fields.add(columnKind);
        fields.add(new JLabel(text("ui.matrix_excel_dialog.file.label", "File")));
        fields.add(file);

        okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        okButton.addActionListener(e -> export());
        cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private static String text(String key, String fallback) {
        // A missing key yields the given English fallback text.
        String value = SystemSettings.getMessageResource().getString(key);
        return value != null ? value : fallback;
    }

    private static String defaultFile() {
        // Requires AppContext.projectManager to be set. With no project, no document or no file
        // path, the field starts empty.
        Project project = AppContext.projectManager.getCurrentProject();
        String path = project != null && project.doc != null ? project.doc.getFilePath() : null;
        if (path == null || path.isEmpty()) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // Only a dot after the last separator counts as an extension. With '/' as separator,
        // "/work/model.jude" becomes "/work/model.xls", while "/work/v1.0/model" keeps its name
        // and becomes "/work/v1.0/model.xls".
        return (dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path) + ".xls";
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser();
        // Preselects the typed path in the chooser. The field changes only when the user approves
        // a file.
        if (!fileField.getText().isEmpty()) {
            chooser.setSelectedFile(new File(fileField.getText()));
        }
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            fileField.setText(chooser.getSelectedFile().getPath());
        }
    }

    /** 選んだ種類の要素を行と列にして書き出し、ダイアログを閉じる。ファイルが空なら何もしない。 */
    private void export() {
        // A path of only whitespace counts as empty.
        String path = fileField.getText().trim();
        Project project = AppContext.projectManager.getCurrentProject();
        if (path.isEmpty() || project == null || project.doc == null) {
            // Returns with the dialog still open, so the user can still fill in the file.
            return;
        }
        AllMatrixToExcelCommand command = new AllMatrixToExcelCommand();
        // The selected items are cast to String, so the kind lists must hold strings.
        command.setRows(MatrixUtilities.getElements(project.doc, (String) rowKind.getSelectedItem()));
        command.setColumns(MatrixUtilities.getElements(project.doc, (String) columnKind.getSelectedItem()));
        command.setFilePath(path);
        // The dialog is hidden and disposed before the export runs, so it is gone while the
        // command works.
        setVisible(false);
        dispose();
        CommandExecutor.getInstance().execute(command);
    }
}
