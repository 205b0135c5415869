/*
 * Starts the GUI. main runs a JudeRunTask on the event dispatch thread and waits for it, exiting
 * with status 1 if it throws. launch fills AppContext, sets the look and feel, and builds the main
 * window, wiring it to the project manager and view manager before showing it. It keeps the view
 * manager subscribed to the current project's store, starts plugins on a daemon thread, installs
 * quit handlers, and opens a project file named by the first argument.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ViewManager;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.jomt.license.LicenseManager;

import com.fenralia.astah.extension.plugin.PluginManager;
import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.intellijthemes.FlatAllIJThemes;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;

/**
 * GUI の起動クラス。外観、アプリケーションの文脈、メインウィンドウを用意し、
 * コマンドラインで指定されたプロジェクトファイルを開きます。
 */
public class Jude {

    private static final Logger logger = LoggerFactory.getLogger(Jude.class);

    /** 外観のクラス名を保存する設定のキー。 */
    private static final String LOOK_AND_FEEL_KEY = "ui.look_and_feel";

    /** メインウィンドウ。launch までは null。 */
    private ManagementView managementView;

    /** ビューの管理が変更を聞いているストア。無ければ null。 */
    private JomtEntityStore heardStore;

    /**
     * GUI を起動します。
     *
     * @param args コマンドライン引数。最初の引数がプロジェクトファイルなら、それを開きます
     */
    public static void main(String[] args) {
        Jude jude = new Jude();
        try {
            // invokeAndWait blocks until the task finishes on the event dispatch thread. A failure
            // there arrives wrapped in InvocationTargetException.
            EventQueue.invokeAndWait(new JudeRunTask(jude, args));
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and main then returns without exiting.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            logger.error("start failed", e.getCause());
            System.exit(1);
        }
    }

    /**
     * イベントディスパッチスレッドで GUI を起動します。
     *
     * @param args コマンドライン引数
     */
    public void launch(String[] args) {
        // The context must exist first, because setUpLookAndFeel reads the saved choice from
        // AppContext.preferences.
        setUpContext();
        setUpLookAndFeel();
        // The window is built after the look and feel is set, so its components use the chosen
        // one.
        managementView = new ManagementView();
        managementView.buildView();
        AppContext.applicationContext.setMainFrame(managementView);
        AppContext.projectManager.addPropertyChangeListener(managementView);
        AppContext.viewManager.setEditorWindow(managementView);
        AppContext.viewManager.setHierarchyView(managementView.getTreePane());
        AppContext.viewManager.addManagementView(managementView.getPropertyView());
        // Every property change from the project manager re-checks the store, so switching
        // projects moves the store listener.
        AppContext.projectManager.addPropertyChangeListener(event -> listenToCurrentStore());
        // Called once directly, because no change event has fired yet for the store that is
        // current at start.
        listenToCurrentStore();
        managementView.setVisible(true);
        startPluginManager(args);
        installQuitHandlers();
        File project = getProjectFile(args);
        if (project != null) {
            // The project opens synchronously on this thread, after the window is already visible.
            new OpenProjectTask(this, project, null).run();
        }
    }

    /**
     * ビューの管理が現在のプロジェクトのストアの変更を聞くようにし、前のプロジェクトのストアからは外します。
     * 取り消しとやり直しの有効状態も現在のプロジェクトの履歴に合わせます。
     */
    private void listenToCurrentStore() {
        // The undo state is refreshed on every call, even when the store is unchanged.
        AppContext.undoActionUpdater.update();
        JomtEntityStore store = AppContext.projectManager.getCurrentStore();
        // The same store, including null twice, returns early so that the listener is not added
        // again.
        if (store == heardStore) {
            return;
        }
        if (heardStore != null) {
            heardStore.removeEntityStoreListener(AppContext.viewManager);
        }
        if (store != null) {
            store.addEntityStoreListener(AppContext.viewManager);
        }
        // Remembered so that the next switch removes the listener from exactly this store.
        heardStore = store;
    }

    /**
     * @return メインウィンドウ。launch の前は null
     */
    public ManagementView getManagementView() {
        return managementView;
    }

    /**
     * コマンドのイベントをイベントキューに置きます。コマンドはイベントディスパッチスレッドで
     * CommandExecutor により実行されます。
     *
     * @param event コマンドを持つイベント
     */
    public void postEvent(CommandEvent event) {
        // The command is read now on the caller's thread, and the event is attached to it later on
        // the event dispatch thread, just before it runs.
        final BaseCommand command = event.getCommand();
        EventQueue.invokeLater(() -> {
            command.setEvent(event);
            CommandExecutor.getInstance().execute(command);
        });
    }

    /**
     * 設定、ライセンス、アプリケーションの文脈、ビューのファクトリとビューの管理を AppContext に用意します。
     */
    private void setUpContext() {
        // Preferences and the project manager are kept if they are already set, while the other
        // four entries are replaced on every call.
        if (AppContext.preferences == null) {
            AppContext.preferences = new PreferenceStore();
        }
        if (AppContext.projectManager == null) {
            AppContext.projectManager = ProjectManager.getInstance();
        }
        AppContext.licenseManager = LicenseManager.getInstance();
        AppContext.applicationContext = new ApplicationContext();
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        AppContext.viewManager = ViewManager.getInstance();
    }

    /**
     * Metal の太字を止め、FlatLaf の外観とテーマを登録して、保存されている外観 (なければ FlatLaf Light) にします。
     */
    private void setUpLookAndFeel() {
        new BoldMetalDisabler().run();
        FlatLightLaf.installLafInfo();
        FlatDarkLaf.installLafInfo();
        FlatIntelliJLaf.installLafInfo();
        FlatDarculaLaf.installLafInfo();
        // Adds each IntelliJ theme to the installed look-and-feel list so it can be chosen and
        // saved later.
        for (FlatAllIJThemes.FlatIJLookAndFeelInfo info : FlatAllIJThemes.INFOS) {
            UIManager.installLookAndFeel(info);
        }
        String saved = AppContext.preferences != null
            ? AppContext.preferences.getString(LOOK_AND_FEEL_KEY) : null;
        try {
            // The saved class name is tried first. A missing, empty or failing value falls through
            // to FlatLaf Light.
            if (saved != null && !saved.isEmpty()) {
                UIManager.setLookAndFeel(saved);
                return;
            }
        } catch (Exception e) {
            logger.warn("look and feel {} not available", saved, e);
        }
        FlatLightLaf.setup();
    }

    /**
     * プラグインマネージャーを別のスレッドで起動します。
     */
    private void startPluginManager(String[] args) {
        Thread thread = new Thread(new PluginManagerStartTask(this, PluginManager.getInstance(), args),
            "PluginManagerStart");
        // As a daemon, this thread does not keep the JVM alive once the other threads have ended.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * プラットフォームの Desktop が扱えるなら情報・設定・ファイルを開く・終了の要求を受け取り、
     * 端末からの割り込み (INT) と終了 (TERM) のシグナルでも終了するようにします。
     */
    private void installQuitHandlers() {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            // The Desktop handler is created only when all four actions (about, preferences, open
            // file and quit handler) are supported.
            if (desktop.isSupported(Desktop.Action.APP_ABOUT)
                    && desktop.isSupported(Desktop.Action.APP_PREFERENCES)
                    && desktop.isSupported(Desktop.Action.APP_OPEN_FILE)
                    && desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
                new DesktopEventHandler();
            }
        }
        SignalQuitHandler handler = new SignalQuitHandler();
        for (String name : new String[] {"INT", "TERM"}) {
            try {
                Signal.handle(new Signal(name), handler);
            } catch (IllegalArgumentException e) {
                logger.debug("signal {} not supported", name);
            }
        }
    }

    /**
     * @return 最初の引数が既存のファイルならそのファイル、そうでなければ null
     */
    private static File getProjectFile(String[] args) {
        // A first argument that starts with '-' is taken as an option, not as a project path.
        if (args == null || args.length == 0 || args[0] == null || args[0].startsWith("-")) {
            return null;
        }
        // Made absolute so that later use does not depend on the working directory.
        File file = new File(args[0]).getAbsoluteFile();
        if (!file.isFile()) {
            logger.warn("project file not found: {}", file);
            return null;
        }
        return file;
    }
}
