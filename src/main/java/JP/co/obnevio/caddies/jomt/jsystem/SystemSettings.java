package JP.co.obnevio.caddies.jomt.jsystem;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Locale;

import JP.co.obnevio.caddies.golf.util.Resources;

/**
 * 製品の設定 (エディション、言語、リソース、ユーザ設定ディレクトリ)。
 * <p>
 * エディションのコード ("P", "U", "J", "T", "V" など) と版は同梱の製品プロパティ
 * (JudeProp) から読む。ライセンスとは関係しない。ラベルとメッセージは同梱のリソース
 * (AppMessageProp, ProjectViewProp, …) から読む。
 */
public final class SystemSettings {

    /** 同梱リソースの置き場所。 */
    public static final String RESOURCE_PATH = "/JP/co/obnevio/caddies/jomt/jsystem/resources/";

    private static SystemSettings instance;

    private static boolean initialized = false;

    private static volatile boolean shiftKeyDown = false;

    private final Resources judeProperties;
    private final Resources appMessages;
    private final Resources managementView;
    private final Resources projectView;
    private final Resources diagramEditor;
    private final Resources mindmap;
    private final Resources collaboration;
    private final Resources ucDescription;
    private final Resources umlMessages;
    private final Resources erMessages;

    /** getString で探す順。 */
    private final Resources[] lookupOrder;

    private SystemSettings() {
        Locale locale = Locale.getDefault();
        judeProperties = Resources.load(RESOURCE_PATH + "JudeProp", null);
        appMessages = Resources.load(RESOURCE_PATH + "AppMessageProp", locale, judeProperties);
        managementView = Resources.load(RESOURCE_PATH + "ManagementViewProp", locale);
        projectView = Resources.load(RESOURCE_PATH + "ProjectViewProp", locale);
        diagramEditor = Resources.load(RESOURCE_PATH + "DiagramEditorProp", locale);
        mindmap = Resources.load(RESOURCE_PATH + "MindmapProp", locale);
        collaboration = Resources.load(RESOURCE_PATH + "CollaborationProp", locale);
        ucDescription = Resources.load(RESOURCE_PATH + "UcDescriptionProp", locale);
        umlMessages = Resources.load(RESOURCE_PATH + "UmlMessageProp", locale);
        erMessages = Resources.load(RESOURCE_PATH + "ERMessageProp", locale);
        lookupOrder = new Resources[] {appMessages, umlMessages, projectView, managementView,
                diagramEditor, erMessages, mindmap, collaboration, ucDescription, judeProperties};
    }

    /**
     * インスタンスを取得する。初めて呼ばれたときにリソースを読む。
     * @return 製品の設定
     */
    public static synchronized SystemSettings getInstance() {
        if (instance == null) {
            instance = new SystemSettings();
        }
        return instance;
    }

    /**
     * リソースを読み、画面があるときは Shift キーの状態の監視を始める。2 回目以降は何もしない。
     */
    public static synchronized void initialize() {
        getInstance();
        if (initialized) {
            return;
        }
        initialized = true;
        if (!GraphicsEnvironment.isHeadless()) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
                if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
                    shiftKeyDown = e.getID() == KeyEvent.KEY_PRESSED;
                } else {
                    shiftKeyDown = e.isShiftDown();
                }
                return false;
            });
        }
    }

    /**
     * どのリソースにあるキーでも引く (projectview.*, uml.*, ui.*, jude.* など)。
     * @param key キー
     * @return 値。どこにも無いときは null
     */
    public String getString(String key) {
        for (int i = 0; i < lookupOrder.length; i++) {
            String value = lookupOrder[i].getString(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- edition and language

    /**
     * エディションのコード。
     * @return "P", "U", "J", "T", "V" など
     */
    public static String getEdition() {
        String edition = getInstance().judeProperties.getString("jude.edition");
        return edition != null ? edition.trim() : "";
    }

    /**
     * 閲覧専用のエディションかどうか。
     * @return エディションが "V" なら true
     */
    public static boolean isViewerEdition() {
        return "V".equals(getEdition());
    }

    /**
     * 機能を絞ったエディション (ER 図やデータフロー図などを持たない) かどうか。
     * @return エディションが "U" か "J" なら true
     */
    public static boolean isLimitedEdition() {
        String edition = getEdition();
        return "U".equals(edition) || "J".equals(edition);
    }

    /**
     * 無償のエディションかどうか。
     * @return エディションが "J" なら true
     */
    public static boolean isCommunityEdition() {
        return "J".equals(getEdition());
    }

    /**
     * エディションのためにモデルを変更できないかどうか。
     * @return 閲覧専用のエディションなら true
     */
    public static boolean isReadOnlyMode() {
        return isViewerEdition();
    }

    /**
     * プロジェクトを保存できないかどうか。
     * @return 閲覧専用のエディションなら true
     */
    public static boolean isSaveDisabled() {
        return isViewerEdition();
    }

    /**
     * キー入力による編集を受け付けないかどうか。
     * @return 閲覧専用のエディションなら true
     */
    public static boolean isKeyInputDisabled() {
        return isViewerEdition();
    }

    /**
     * Shift キーが押されているかどうか ({@link #initialize()} 以降のキー操作から判断する)。
     * @return 押されていれば true
     */
    public static boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    /**
     * 表示言語のコード。
     * @return 日本語なら "J", それ以外は "E"
     */
    public static String getLanguage() {
        return "ja".equals(Locale.getDefault().getLanguage()) ? "J" : "E";
    }

    /**
     * ダイアログでキャンセルボタンを OK ボタンより先 (左) に置くかどうか。
     * @return Mac OS なら true
     */
    public static boolean isCancelButtonFirst() {
        return Platform.isMac();
    }

    /**
     * デスクトップ領域に製品の背景色を付けるかどうか。
     * @return 製品プロパティ jude.desktop_colored が true なら true
     */
    public static boolean isDesktopColored() {
        return Boolean.parseBoolean(getInstance().judeProperties.getString("jude.desktop_colored"));
    }

    /**
     * OS のファイルダイアログを使うかどうか。
     * @return Mac OS なら true
     */
    public static boolean isNativeFileDialog() {
        return Platform.isMac();
    }

    // ---------------------------------------------------------------- resources

    /**
     * アプリケーションのメッセージとラベル (AppMessageProp)。
     * @return リソース
     */
    public static Resources getMessageResource() {
        return getInstance().appMessages;
    }

    /**
     * 製品プロパティ (JudeProp): クラス名、製品の名前と版、エディションなど。読み取り専用。
     * @return リソース
     */
    public static Resources getJudeProperties() {
        return getInstance().judeProperties;
    }

    /**
     * アクション名 (図エディタのアクションとそのコマンド)。
     * @return リソース
     */
    public static Resources getActionNames() {
        return getInstance().diagramEditor;
    }

    /**
     * 図エディタのラベルとキー割り当て (DiagramEditorProp)。
     * @return リソース
     */
    public static Resources getDiagramViewResource() {
        return getInstance().diagramEditor;
    }

    /**
     * プロジェクトビューのラベル (ProjectViewProp)。
     * @return リソース
     */
    public static Resources getProjectViewResource() {
        return getInstance().projectView;
    }

    /**
     * メインウィンドウのラベルとキー割り当て (ManagementViewProp)。
     * @return リソース
     */
    public static Resources getManagementViewResource() {
        return getInstance().managementView;
    }

    /**
     * マインドマップのラベル (MindmapProp)。
     * @return リソース
     */
    public static Resources getMindmapProperties() {
        return getInstance().mindmap;
    }

    /**
     * 共同作業のラベル (CollaborationProp)。
     * @return リソース
     */
    public static Resources getCollaborationProperties() {
        return getInstance().collaboration;
    }

    /**
     * ユースケース記述のラベル (UcDescriptionProp)。
     * @return リソース
     */
    public static Resources getUcDescriptionProperties() {
        return getInstance().ucDescription;
    }

    /**
     * UML 要素のラベル (UmlMessageProp)。
     * @return リソース
     */
    public static Resources getUmlMessageProperties() {
        return getInstance().umlMessages;
    }

    /**
     * ER 要素のラベル (ERMessageProp)。
     * @return リソース
     */
    public static Resources getERMessageProperties() {
        return getInstance().erMessages;
    }

    // ---------------------------------------------------------------- labels, urls and paths

    private static String message(String key) {
        String value = getMessageResource().getString(key);
        return value != null ? value : key;
    }

    /** @return DFD 階層の Excel 出力のシート名 */
    public static String getDfdHierarchySheetName() {
        return message("ui.export_dfd_hierarchy.sheet_name.label");
    }

    /** @return DFD 階層の Excel 出力の ID 列の見出し */
    public static String getDfdHierarchyIdHeader() {
        return message("ui.export_dfd_hierarchy.id_header.label");
    }

    /** @return DFD 階層の Excel 出力の名前列の見出し */
    public static String getDfdHierarchyNameHeader() {
        return message("ui.export_dfd_hierarchy.name_header.label");
    }

    /** @return DFD 階層の Excel 出力の階層列の見出しの接頭辞 */
    public static String getDfdHierarchyLevelPrefix() {
        return message("ui.export_dfd_hierarchy.level_header_prefix.label");
    }

    /** @return 要求表の ID 列の見出し */
    public static String getRequirementIdLabel() {
        return message("ui.requirement_table.id.label");
    }

    /** @return 要求表の名前列の見出し */
    public static String getRequirementNameLabel() {
        return message("ui.requirement_table.name.label");
    }

    /** @return 要求表の本文列の見出し */
    public static String getRequirementTextLabel() {
        return message("ui.requirement_table.text.label");
    }

    /** @return 要求表の表題 */
    public static String getRequirementTableTitleLabel() {
        return message("ui.requirement_table.title.label");
    }

    /**
     * 新しい版を入手する URL (製品プロパティ product.download_url)。
     * @return URL。設定が無いときは空文字列
     */
    public static String getDownloadUrl() {
        String url = getJudeProperties().getString("product.download_url");
        return url != null ? url : "";
    }

    /**
     * リリースノートの URL (製品プロパティ product.release_note_url)。
     * @return URL。設定が無いときは空文字列
     */
    public static String getReleaseNoteUrl() {
        String url = getJudeProperties().getString("product.release_note_url");
        return url != null ? url : "";
    }

    /**
     * ユーザ設定ディレクトリ: ホーム/user.config_dir/user.config_product_dir。
     * @return ディレクトリのパス
     */
    public static String getUserSettingsDirectory() {
        Resources props = getJudeProperties();
        String configDir = props.getString("user.config_dir");
        String productDir = props.getString("user.config_product_dir");
        File dir = new File(System.getProperty("user.home"), configDir != null ? configDir : ".jomt");
        if (productDir != null && productDir.length() > 0) {
            dir = new File(dir, productDir);
        }
        return dir.getPath();
    }
}
