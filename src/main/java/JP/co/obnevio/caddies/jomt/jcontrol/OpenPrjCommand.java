/*
 * Loads a project file into a new entity store and makes it the current project, closing whatever
 * project was current. The file comes from setFile, or else from the command argument. A missing
 * or non-file target, or any exception while reading, shows an error and sets FAILED without
 * touching the current project. On success the stereotype definitions stored in the file are
 * merged into the project profile, and the file's folder becomes the current directory.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * プロジェクトファイルを開き、現在のプロジェクトにするコマンド。開いていたプロジェクトは閉じます。
 * ファイルは setFile で、またはアクション文字列の引数 ("OpenPrj%パス") で指定します。
 */
public class OpenPrjCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(OpenPrjCommand.class);

    private File file;

    /**
     * @param file 開くプロジェクトファイル
     */
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public void execute() {
        // A file given through setFile takes priority over the argument, and an empty argument
        // counts as none.
        File target = file;
        if (target == null && argument != null && !argument.isEmpty()) {
            target = new File(argument);
        }
        // Directories and nonexistent paths fail here, before any store is built.
        if (target == null || !target.isFile()) {
            ErrorReporter.showError("app", "tell_open_fail.message");
            setStatus(FAILED);
            return;
        }
        String path = target.getAbsolutePath();
        JomtEntityStore doc = new JomtEntityStore();
        // The file is read before the current project is closed, so a file that cannot be read
        // leaves the open project as it was.
        try {
            doc.setContents(doc.readFile(path));
        } catch (Exception e) {
            logger.warn("cannot open {}", path, e);
            ErrorReporter.showErrorWithDetail("app", "tell_open_fail.message", e.toString());
            setStatus(FAILED);
            return;
        }
        doc.setFilePath(path);
        Project current = AppContext.projectManager.getCurrentProject();
        if (current != null) {
            ClosePrjCommand close = new ClosePrjCommand();
            close.setProject(current);
            executeCommand(close);
        }
        AppContext.projectManager.setCurrentProject(new Project(doc));
        // プロジェクトに保存されたステレオタイプ定義 (EditStereotypeDefinitionCommand が書く) を読む
        UMLProfileManager profiles = UMLProfileManager.instance();
        // Definitions come from a temporary project profile built from the new store and are
        // appended to the shared profile named PROJECT_PROFILE_NAME. The temporary profile is then
        // removed on the next line.
        profiles.getProfile(UMLProfileManager.PROJECT_PROFILE_NAME).getAllStereotypeDefinitions()
                .addAll(profiles.setProjectProfile(doc).getAllStereotypeDefinitions());
        profiles.removeProjectProfile(doc);
        // OpenPrjSeqCommand starts its file chooser in this directory.
        AppContext.setCurrentDirectory(target.getAbsoluteFile().getParent());
        setStatus(SUCCEEDED);
    }
}
