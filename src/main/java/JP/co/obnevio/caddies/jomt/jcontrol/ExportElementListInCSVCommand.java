/*
 * execute picks the output file, sorts the project's packages by full name, and lets the subclass
 * choose elements from them. It then writes the header and one quoted row per element. Subclasses
 * supply the header, the file name suffix and the element selection, and may switch the second
 * column to the owning classifier. A missing project does nothing, no file means canceled, and a
 * write error means failed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * プロジェクトの要素の一覧を CSV ファイルに書き出すコマンドの基底。<br>
 * プロジェクトのすべてのパッケージからサブクラスが集めた要素を、名前・所属・定義の 3 列で
 * 1 行ずつ書きます。所属は、所有者を含める場合は要素を持つ分類子の名前、そうでなければ要素の
 * 名前空間のフルパスです。出力先は引数 ("Name%path") で指定でき、無ければファイル選択ダイアログで
 * 選びます。
 */
public abstract class ExportElementListInCSVCommand extends BaseCommand {

    /**
     * 出力ファイル名の既定値でプロジェクト名の後ろに付ける文字列を返します。
     *
     * @return 接尾辞 ("_Class" など)
     */
    protected abstract String getSuffix();

    /**
     * 見出しの行を返します。
     *
     * @return 改行で終わる見出しの行
     */
    protected abstract StringBuilder getHeader();

    /**
     * 2 列目を要素の所有者 (属性なら分類子) にするかどうかを返します。
     *
     * @return 所有者にする場合 true。名前空間にする場合 false
     */
    protected boolean shouldIncludeOwned() {
        // Default false, so rows show the namespace path.
        return false;
    }

    /**
     * パッケージから書き出す要素を集めます。
     *
     * @param umlPackages プロジェクトのパッケージ (モデルを含む)
     * @return 書き出す要素
     */
    protected abstract List collectElements(List umlPackages);

    @Override
    public void execute() {
        Project project = AppContext.projectManager.getCurrentProject();
        if (project == null || project.doc == null) {
            return;
        }
        // A non-empty argument is used as the path directly and skips the dialog even in
        // interactive runs.
        File file = argument != null && argument.length() > 0 ? new File(argument) : chooseFile();
        // Null comes from a canceled dialog, a missing screen, batch mode or a non-interactive
        // run, and all of these are treated as canceled.
        if (file == null) {
            setStatus(CANCELED);
            return;
        }
        List packages = ModelUtil.getPackages(project.doc);
        // Sorting by full name hands subclasses the packages in a repeatable order.
        Collections.sort(packages, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((UPackage) o1).getFullName().compareTo(((UPackage) o2).getFullName());
            }
        });
        List elements = collectElements(packages);
        // try-with-resources closes the writer on both success and error; FileWriter uses the
        // platform default encoding.
        try (Writer writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(getHeader().toString());
            for (Iterator it = elements.iterator(); it.hasNext();) {
                writer.write(toRow((UModelElement) it.next()));
            }
        } catch (IOException e) {
            // Any write error gives only a generic save-failure message.
            setStatus(FAILED);
            ErrorReporter.showError("app", "tell_save_fail.message");
            return;
        }
        // The completion message is shown only in interactive runs outside batch mode.
        if (interactive && !AppContext.isBatchMode()) {
            ErrorReporter.showMessage("app", "tell_exported.message");
        }
    }

    /**
     * 要素の行 (名前、所属、定義) を返します。
     */
    private String toRow(UModelElement element) {
        String owner = "";
        // The owner's plain name is used only when the subclass asks for it and the element is a
        // feature that has an owner; otherwise the column is the namespace full path, or empty
        // when there is no namespace.
        if (shouldIncludeOwned() && element instanceof UFeature
                && ((UFeature) element).getOwner() != null) {
            owner = ((UFeature) element).getOwner().getNameString();
        } else {
            UNamespace namespace = element.getNamespace();
            if (namespace != null) {
                owner = namespace.getFullName();
            }
        }
        return quote(element.getNameString()) + "," + quote(owner) + ","
                + quote(element.getDefinitionString()) + "\n";
    }

    /**
     * CSV の 1 項目にします。カンマ、引用符、改行を含む値は引用符で囲み、引用符は二重にします。
     */
    static String quote(String value) {
        // Example: a,b becomes "a,b", say "hi" becomes "say ""hi""", null becomes an empty field,
        // and plain text stays as is.
        if (value == null) {
            return "";
        }
        // Carriage return is checked as well as line feed, so Windows line breaks also force
        // quoting.
        if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0
                && value.indexOf('\r') < 0) {
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * 保存先をファイル選択ダイアログで選びます。画面が無い場合や取り消した場合は null。
     */
    private File chooseFile() {
        // No dialog is shown without a screen, in batch mode, or for non-interactive runs.
        if (GraphicsEnvironment.isHeadless() || AppContext.isBatchMode() || !interactive) {
            return null;
        }
        String projectName = AppContext.applicationContext != null
                ? AppContext.applicationContext.getProjectName() : null;
        // Example: project Shop with suffix _Class suggests Shop_Class.csv; with no project name
        // it suggests project_Class.csv.
        String base = projectName == null || projectName.length() == 0 ? "project" : projectName;
        JFileChooser chooser = new JFileChooser(AppContext.getCurrentDirectory());
        chooser.setSelectedFile(new File(base + getSuffix() + ".csv"));
        // The main frame is used as the dialog's parent when one exists, otherwise there is none.
        Component parent = AppContext.applicationContext != null
                && AppContext.applicationContext.getMainFrame() != null
                ? AppContext.applicationContext.getMainFrame().getFrame() : null;
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // The chosen folder becomes the current directory for later dialogs.
        AppContext.setCurrentDirectory(file.getParent());
        return file;
    }
}
