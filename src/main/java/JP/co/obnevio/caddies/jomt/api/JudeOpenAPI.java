/*
 * Starts the application without a window, opens a project file as the current one and closes it
 * again. run prepares the shared state in AppContext (API mode unless batch mode, a preference
 * store and a project manager), and openProject and quit work on that state. openProject reads
 * AppContext.projectManager without a null check, so it relies on run having set it first.
 * openProject and quit both go through closeCurrentProject, which does nothing when there is no
 * manager or no current project.
 */
package JP.co.obnevio.caddies.jomt.api;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;

import java.io.File;

/**
 * アプリケーションを画面なしで動かし、プロジェクトを開いて閉じる入口。
 */
public class JudeOpenAPI {

    /**
     * Created on first call to getInstance, which holds the class lock, so concurrent first calls
     * still share one object.
     */
    private static JudeOpenAPI instance;

    /**
     * Set by run and cleared by quit, and only run reads it. A run after quit therefore sets up
     * again, but keeps the preference store and project manager already in AppContext.
     */
    private boolean running;

    private JudeOpenAPI() {
    }

    /**
     * 唯一のインスタンスを返す。
     * @return インスタンス
     */
    public static synchronized JudeOpenAPI getInstance() throws Exception {
        if (instance == null) {
            instance = new JudeOpenAPI();
        }
        return instance;
    }

    /**
     * アプリケーションを開始する。製品の設定と利用者の設定を読み、プロジェクトの管理を用意する。
     * バッチモードでなければ API モードで動く。2 回目以降は何もしない。
     * @param showWindow メインウィンドウを出すかどうか。出さない開始だけを受け付ける
     */
    public synchronized void run(boolean showWindow) throws Exception {
        // Only a windowless start is accepted, and true throws before any state changes.
        if (showWindow) {
            throw new IllegalArgumentException("the open API runs without a window");
        }
        // Repeated calls return at once, so nothing is set up twice.
        if (running) {
            return;
        }
        // Settings are read on first use; SystemSettings.initialize() is not called because it
        // watches the keyboard, which needs a window.
        SystemSettings.getInstance();
        if (!AppContext.isBatchMode()) {
            AppContext.setApiMode(true);
        }
        // An existing store or manager, for example one left by batch mode or an earlier run, is
        // kept; only missing ones are created.
        if (AppContext.preferences == null) {
            AppContext.preferences = new PreferenceStore();
        }
        if (AppContext.projectManager == null) {
            AppContext.projectManager = ProjectManager.getInstance();
        }
        running = true;
    }

    /**
     * プロジェクトファイルを読み込み、現在のプロジェクトにする。開いていたプロジェクトは閉じる。
     * @param path プロジェクトファイルのパス
     */
    public void openProject(String path) throws Exception {
        File file = new File(path);
        // The file is loaded before the old project is closed, so if loading throws, the current
        // project stays open.
        Project project = ProjectLoader.load(file, false);
        closeCurrentProject();
        AppContext.projectManager.setCurrentProject(project);
        // getAbsoluteFile makes a bare name such as "a.prj" yield the working directory here,
        // where getParent on the plain File would give null.
        AppContext.setCurrentDirectory(file.getAbsoluteFile().getParent());
    }

    /**
     * 開いているプロジェクトを閉じ、アプリケーションを終える。
     */
    public synchronized void quit() throws Exception {
        closeCurrentProject();
        running = false;
    }

    private void closeCurrentProject() {
        if (AppContext.projectManager == null) {
            return;
        }
        Project project = AppContext.projectManager.getCurrentProject();
        if (project == null) {
            return;
        }
        // The project is removed from the manager first, and then its entity store is closed if it
        // has one.
        AppContext.projectManager.closeProject(project);
        if (project.doc != null) {
            project.doc.close();
        }
    }
}
