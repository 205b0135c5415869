package JP.co.obnevio.caddies.jomt.jsystem;

import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;

import JP.co.obnevio.caddies.golf.model.LockDatabase;
import JP.co.obnevio.caddies.golf.model.StyleClipboard;
import JP.co.obnevio.caddies.jomt.jcontrol.SelectionManager;
import JP.co.obnevio.caddies.jomt.jmodel.ClipboardHandler;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.DiagramUpdater;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jsystem.core.SelectionHighlighter;
import JP.co.obnevio.caddies.jomt.jsystem.core.UndoActionUpdater;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.jomt.jview.ViewManager;
import JP.co.obnevio.caddies.jomt.jview.ViewPeerFactory;
import JP.co.obnevio.caddies.jomt.license.LicenseManager;
import JP.co.obnevio.caddies.jomt.server.ServerManager;
import JP.co.obnevio.caddies.jomt.server.ServerSession;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

/**
 * 実行中のアプリケーションのサービスを持つ静的なレジストリ。
 * <p>
 * 各フィールドは起動処理 (画面、バッチ、API) が設定する。設定されていないサービスは null なので、
 * 呼び出し側は必要に応じて null を確かめる。{@link #applicationContext} は画面を持たない
 * バッチと API では null のまま。
 */
public final class AppContext {

    private AppContext() {
    }

    /** 現在のプロジェクトの管理。 */
    public static ProjectManager projectManager = ProjectManager.getInstance();

    /** メインウィンドウと編集中のエディタ。画面が無いときは null。 */
    public static ApplicationContext applicationContext;

    /** 利用者の設定。 */
    public static PreferenceStore preferences;

    /** ライセンスの管理。 */
    public static LicenseManager licenseManager;

    /** エディタとビューの管理 (GUI の起動時に設定)。画面が無いときは null。 */
    public static ViewManager viewManager;

    /** ビューの peer を作るファクトリ (GUI の起動時に設定)。 */
    public static ViewPeerFactory viewFactory;

    /** コマンドが開くダイアログを作るファクトリ。 */
    public static JomtWidgetFactory widgetFactory;

    /** エディタをメインウィンドウのタブに置くか、それぞれの窓に置くか。 */
    public static WindowSettings windowSettings = new WindowSettings();

    /** 図を変更したコマンドが画面を描き直させる窓口。 */
    public static DiagramUpdater diagramUpdater = new DiagramUpdater();

    /** 取り消しとやり直しのアクションを履歴に合わせる窓口。 */
    public static UndoActionUpdater undoActionUpdater = new UndoActionUpdater();

    /** プロジェクトツリーで選択されているもの。 */
    public static SelectionManager selectionManager = SelectionManager.getInstance();

    /** 現在の図エディタで選択されている図要素に注目の印を付ける。 */
    public static SelectionHighlighter selectionHighlighter = new SelectionHighlighter();

    /** マインドマップのトピックが作られたことを知る相手。設定されていなければ null。 */
    public static TopicListener topicListener;

    /** ノートを作った後にその本文を編集する窓。設定されていなければ null。 */
    public static java.awt.Window noteEditor;

    /** 現在のプロジェクトの設定。 */
    public static ProjectSettings projectSettings = new ProjectSettings();

    /** プロジェクトのプロファイル (ステレオタイプ定義など) の管理。 */
    public static UMLProfileManager profileManager = UMLProfileManager.instance();

    /** 表のセルからコピーしたスタイル。 */
    public static StyleClipboard styleClipboard = new StyleClipboard();

    /** 図からコピーしたプレゼンテーション。 */
    public static ClipboardHandler clipboard = new ClipboardHandler();

    /** サーバ上のプロジェクトで編集のためにロックした要素。サーバに接続していなければ null。 */
    public static LockDatabase lockDatabase;

    /** サーバへのログインの状態。 */
    public static ServerManager serverManager = ServerManager.getInstance();

    /** 作ったビューの控え。ビューを作り直す前とプロジェクトを閉じた後に空にする。 */
    public static Map viewCache = new HashMap();

    /** 通知を抑える間 true。 */
    public static boolean suppressNotification = false;

    /** モデルの検査中は true。 */
    public static boolean modelCheckMode = false;

    /** メッセージを表示済みなら true。 */
    public static boolean messageFlag = false;

    /** プラグインマネージャを起動したら true。 */
    public static boolean pluginManagerStarted = false;

    /**
     * 画面の表示の状態。
     */
    public static final class ViewState {

        /** 木の節が変わったときに木にフォーカスを移すなら true。 */
        private static boolean focusOnChange = false;

        private ViewState() {
        }

        /**
         * @return 木の節が変わったときに木にフォーカスを移すなら true
         */
        public static boolean isFocusOnChange() {
            return focusOnChange;
        }

        /**
         * @param focusOnChange 木の節が変わったときに木にフォーカスを移すなら true
         */
        public static void setFocusOnChange(boolean focusOnChange) {
            ViewState.focusOnChange = focusOnChange;
        }
    }

    /**
     * プロジェクトビュー (メインウィンドウのツリー) に表示するプロジェクト。
     */
    public static final class ProjectViewManager {

        private static Project project;

        private ProjectViewManager() {
        }

        /**
         * プロジェクトをプロジェクトビューから外す。ビューはそのストアの変更を聞かなくなる。
         * @param target 外すプロジェクト
         */
        public static void detachProject(Project target) {
            if (project == target) {
                project = null;
            }
            ProjectView view = getView();
            if (view != null) {
                view.reload(null);
            }
        }

        /**
         * @param target 表示するプロジェクト。null なら何も表示しない
         */
        public static void setCurrentProject(Project target) {
            project = target;
        }

        /**
         * 表示するプロジェクトでプロジェクトビューを作り直す。
         */
        public static void refresh() {
            ProjectView view = getView();
            if (view != null) {
                view.reload(project != null ? project.doc : null);
            }
        }

        private static ProjectView getView() {
            return applicationContext != null ? applicationContext.getProjectView() : null;
        }
    }

    /**
     * メインウィンドウのエディタの管理。
     */
    public static final class WindowManager {

        private WindowManager() {
        }

        /**
         * 開いているエディタをすべて閉じる。プロジェクトを閉じた後に呼ぶ。
         */
        public static void reset() {
            if (applicationContext != null) {
                applicationContext.closeAllEditors();
            }
        }
    }

    /**
     * 共同開発の状態。サーバに接続していなければセッションは null。
     */
    public static final class Collaboration {

        /** 共同開発サーバとのセッション。接続していなければ null。 */
        public static ServerSession session;

        /** 共同開発のプロジェクトを開いていれば true。 */
        public static boolean projectOpen = false;

        private Collaboration() {
        }

        /**
         * @param newSession 共同開発サーバとのセッション。切断したら null
         */
        public static void setSession(ServerSession newSession) {
            session = newSession;
        }
    }

    /** モデル要素をプロジェクトから削除している最中かどうか。 */
    public static final DeleteState deleteState = new DeleteState();

    /**
     * プロジェクトからの削除の状態。削除コマンドが動いている間だけ立てる。
     */
    public static final class DeleteState {

        private boolean deleting = false;

        DeleteState() {
        }

        /**
         * @return 削除している最中なら true
         */
        public boolean isDeleting() {
            return deleting;
        }

        /**
         * @param deleting 削除を始めるなら true、終えたら false
         */
        public void setDeleting(boolean deleting) {
            this.deleting = deleting;
        }
    }

    /**
     * 制限なしで使えるかどうか。ライセンスによらずに機能を解放することはないので常に false。
     * 制限の有無は {@link LicenseManager#hasFullLicense()} が決める。
     */
    public static final boolean unrestricted = false;

    private static boolean batchMode = false;
    private static boolean apiMode = false;
    private static boolean pluginMode = false;
    private static boolean merging = false;
    private static boolean updatingReferences = false;
    private static boolean ignorePropertyChange = false;

    private static String currentDirectory;

    /**
     * コマンドラインから画面なしで動いているかどうか。
     * @return バッチモードなら true
     */
    public static boolean isBatchMode() {
        return batchMode;
    }

    /**
     * バッチモードを設定する。
     * @param b バッチモードなら true
     */
    public static void setBatchMode(boolean b) {
        batchMode = b;
    }

    /**
     * ダイアログを出さずに動くかどうか。バッチモード、API モード、画面の無い環境で true。
     * @return ダイアログを出さないなら true
     */
    public static boolean isHeadless() {
        return batchMode || apiMode || GraphicsEnvironment.isHeadless();
    }

    /**
     * API から使われているかどうか。
     * @return API モードなら true
     */
    public static boolean isApiMode() {
        return apiMode;
    }

    /**
     * API モードを設定する。
     * @param b API モードなら true
     */
    public static void setApiMode(boolean b) {
        apiMode = b;
    }

    /**
     * プラグインや API からの呼び出しを処理している間かどうか。
     * @return その間なら true
     */
    public static boolean isPluginMode() {
        return pluginMode;
    }

    /**
     * プラグインや API からの呼び出しを処理している間かどうかを設定する。
     * @param b その間なら true
     */
    public static void setPluginMode(boolean b) {
        pluginMode = b;
    }

    /**
     * 開発用の動作をするかどうか。システムプロパティ jomt.development が true のとき。
     * @return 開発モードなら true
     */
    public static boolean isDevelopmentMode() {
        return Boolean.getBoolean("jomt.development");
    }

    /**
     * 参照モデルをマージしている間かどうか。
     * @return マージ中なら true
     */
    public static boolean isMerging() {
        return merging;
    }

    /**
     * 参照モデルをマージしている間かどうかを設定する。
     * @param b マージ中なら true
     */
    public static void setMerging(boolean b) {
        merging = b;
    }

    /**
     * 参照モデルを更新している間かどうか。
     * @return 更新中なら true
     */
    public static boolean isUpdatingReferences() {
        return updatingReferences;
    }

    /**
     * 参照モデルを更新している間かどうかを設定する。
     * @param b 更新中なら true
     */
    public static void setUpdatingReferences(boolean b) {
        updatingReferences = b;
    }

    /**
     * プロパティの変更通知を無視している間かどうか。
     * @return 無視するなら true
     */
    public static boolean isIgnorePropertyChange() {
        return ignorePropertyChange;
    }

    /**
     * プロパティの変更通知を無視するかどうかを設定する。
     * @param b 無視するなら true
     */
    public static void setIgnorePropertyChange(boolean b) {
        ignorePropertyChange = b;
    }

    /**
     * ファイルダイアログで最後に使ったディレクトリ。
     * @return ディレクトリ。まだ無いときは既定のディレクトリ
     */
    public static String getCurrentDirectory() {
        return currentDirectory != null ? currentDirectory : getDefaultDirectory();
    }

    /**
     * ファイルダイアログで最後に使ったディレクトリを記録する。
     * @param dir ディレクトリ
     */
    public static void setCurrentDirectory(String dir) {
        currentDirectory = dir;
    }

    /**
     * 既定の作業ディレクトリ (ホームディレクトリ)。
     * @return ディレクトリ
     */
    public static String getDefaultDirectory() {
        return System.getProperty("user.home");
    }

    /**
     * {@link #projectManager} が無いときに使う、開いているプロジェクト。
     * @return プロジェクト。無いときは null
     */
    public static Project getDefaultProject() {
        ProjectManager manager = projectManager != null ? projectManager : ProjectManager.getInstance();
        return manager.getCurrentProject();
    }
}
