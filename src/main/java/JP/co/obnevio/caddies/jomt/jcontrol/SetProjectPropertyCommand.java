/*
 * Writes project property values (colors) from the preferences, and optionally from the project
 * property dialog, into both the preferences and the model root's style map, under a mode chosen
 * through setArgument or setMode. Each mode first resets unreadable colors to their defaults
 * (validateSettings) and then fills keys and valueMap (collectSettings). Every key is then written
 * inside a transaction while auto-save is held paused. "set" mode also requires a launch from this
 * project's property dialog, and after writing it issues a new set command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.ProjectPropertyUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ProjectPropertyDialog;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * プロジェクト設定を行うコントローラクラスです。
 *
 */
public class SetProjectPropertyCommand extends ProjectStyleCommand {

    /** 実行モード */
    private String mode = "";

    private static final Logger logger = LoggerFactory.getLogger(SetProjectPropertyCommand.class);
    /** 表示対象ダイアログ */
    protected JDialog dialog = null;

    /**
     * dialog を設定します。
     *
     * @param dialog ダイアログ
     */
    public void setDialog(JDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * コントローラの実行時に必要となる外部からのパラメタを設定します。
     *
     * @param value 外部パラメタ
     */
    @Override
    public void setArgument(String value) {
        setMode(value);
    }

    /**
     * 実行モードを設定します。
     * <ul>
     *   <li>[set]適用モードで実行します。</li>
     *   <li>[new]新規モードで実行します。</li>
     *   <li>[sync]同期モードで実行します。</li>
     *   <li>[system]システムモードで実行します。</li>
     * </ul>
     * @param value 実行モード
     */
    public void setMode(String value) {
        // Any value other than set, new, sync or system makes execute return without doing
        // anything; the empty default behaves the same way.
        mode = value;
    }

    /**
     * 実行モードに応じてプロジェクトプロパティを設定します。
     *
     */
    @Override
    public void execute() {
        // 設定が未初期化の場合は何もしない
        if (AppContext.preferences == null) {
            // Without preferences nothing can be read or written, so every mode stops here.
            return;
        }

        boolean isReload = false;
        boolean showSuccessMessage = false;

        // プロジェクトドキュメントの取得
        JomtEntityStore doc = AppContext.projectManager.getCurrentProject().doc;

        // 実行モードに応じた処理を行う
        if ("set".equals(mode)) {

            // プロジェクトオプション設定適用
            // ダイアログの表示が必要な場合はダイアログを表示する
            if (requiresDialog(doc)) {
                // When the command was not launched from this project's dialog, the dialog is
                // opened instead of applying anything.
                showPropertyDialog();
                return;
            } else if (ErrorReporter.showConfirmDialog("app", "project_property_apply.message") != 0) {
                return;
            }

            // 初期化設定(バリデーション)
            validateSettings();

            // 初期化設定(keys,valueMapの内容適用)
            collectSettings();
            // Only set mode reloads; set and sync show the success message, while new and system
            // stay silent.
            isReload = true;
            showSuccessMessage = true;

        } else if ("new".equals(mode)) {

            // 初期化設定(バリデーション)
            validateSettings();

            // 初期化設定(keys,valueMapの内容適用)
            collectSettings();

        } else if ("sync".equals(mode)) {

            // プロジェクトプロパティ同期設定
            if (ErrorReporter.showConfirmDialog("app", "project_property_sync.message") != 0) {
                return;
            }

            // 初期化設定(バリデーション)
            validateSettings();

            // 初期化設定(keys,valueMapの内容適用)
            collectSettings();
            showSuccessMessage = true;
        } else if ("system".equals(mode)) {

            // 初期化設定(バリデーション)
            validateSettings();

            // 初期化設定(keys,valueMapの内容適用)
            collectSettings();
        } else {
            return;
        }

        // プロジェクト自動保存機能の状態を保持
        boolean isBackUpOn = AutoSavePrjSeqCommand.isAutoSavePaused();

        try {
            // トランザクションを開始する。
            if (useTransaction) {
                doc.beginTransaction();
            }

            // エンティティストアを設定する。
            SimpleUmlUtil.setEntityStore(doc);

            // 指定されたキーに対し、プロジェクトの属性を更新する。
            for (int i = 0; i < keys.size(); i++) {

                String key = (String) keys.get(i);
                // A key with no entry in valueMap yields null here, and value.toString() then
                // throws; the generic catch reports it and rolls back.
                Object value = valueMap.get(key);

                // A SimpleModel on the model root is built for each key, and each value goes both
                // to the preferences and to the style map.
                SimpleModel simpleModel = new SimpleModel(doc, ModelUtil.getModel(doc));
                AppContext.preferences.setValue(key, ProjectPropertyUtil.getTextValue(key), value.toString());

                // RGBA値の場合はα値を分けて設定する
                if (JomtUtilities.isRgbaValue(value.toString())) {
                    // 設定値の先頭1バイトはα値を表すので スタイルマップを分ける
                    // α値はキーに「.alpha」を付加する
                    simpleModel.addStyleMap(key + ".alpha", value.toString().substring(1, 3));
                    // The two digits after "#" become the alpha and the rest becomes the color:
                    // "#80FF0000" stores "80" under key.alpha and "#FF0000" under key.
                    simpleModel.addStyleMap(key, "#" + value.toString().substring(3));

                } else {
                    simpleModel.addStyleMap(key, value.toString());
                }

                logger.trace("[Key]={} [Value]={}", key, value.toString());
            }

            // トランザクションをコミットする。
            if (useTransaction) {
                // Auto-save stays paused from here through the commit until finally restores the
                // remembered state.
                AutoSavePrjSeqCommand.setAutoSavePaused(true);
                doc.commitTransaction();
            }

            if (AppContext.projectSettings != null) {
                // Settings are refreshed only after the writes complete without an exception.
                AppContext.projectSettings.refresh(false);
            }

            // 適用・同期時のみ完了メッセージを表示する。
            if (showSuccessMessage) {
                ErrorReporter.showMessage("app", "project_property_apply_success.message", (Object[]) null);
            }
        } catch (BadTransactionException ae) {
            ErrorReporter.showException(ae);
            // 失敗時にはロールバックする。
            if (useTransaction) {
                doc.abortTransaction();
            }
        } catch (Exception e) {
            ErrorReporter.showException(e);
            // 失敗時にはロールバックする。
            if (useTransaction) {
                doc.abortTransaction();
            }
        } finally {
            // Runs on success and failure alike.
            AutoSavePrjSeqCommand.setAutoSavePaused(isBackUpOn);
        }

        // 適用モードの場合はコマンドを再発行する
        if (isReload) {
            // The new command has no dialog, so when it runs in set mode requiresDialog is true
            // for it and it opens the property dialog.
            SetProjectPropertyCommand command = new SetProjectPropertyCommand();
            command.setArgument("set");
            executeCommand(command);
        }
    }

    /**
     * プロジェクトオプションのダイアログを表示します。
     * <ul>
     *   <li>設定されたダイアログが存在しない場合、メインウィンドウのフレームを親にダイアログを生成する</li>
     * </ul>
     */
    private void showPropertyDialog() {

        // ダイアログが設定されていない場合はメインウィンドウのフレームを親にする。
        Object obj = null;
        ProjectPropertyDialog optionDialog = null;
        if (dialog == null) {
            // Without a given dialog the new dialog is parented to the main window frame;
            // otherwise it is parented to the given dialog.
            optionDialog = ProjectPropertyDialog.create(AppContext.applicationContext.getMainFrame().getFrame());
        } else {
            optionDialog = ProjectPropertyDialog.create(dialog);
        }
        optionDialog.setVisible(true);
    }

    /**
     * 適用する値を持つプロジェクトプロパティダイアログ (このプロジェクトのもの) から起動されていなければ、
     * ダイアログの表示が必要です。
     */
    private boolean requiresDialog(JomtEntityStore doc) {
        // True when the given dialog is not a ProjectPropertyDialog (null included) or belongs to
        // an entity store other than doc.
        return !(dialog instanceof ProjectPropertyDialog) || ((ProjectPropertyDialog) dialog).getStore() != doc;
    }

    /**
     * 設定にある色の値のうち色として読めないものを既定値に戻します。
     */
    private void validateSettings() {
        // keys is refilled first, so the check covers the current style keys.
        collectStyleKeys();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            // .alpha keys hold two hex digits rather than a #-color, so they are exempt; a key
            // whose value fails isColor and has no default keeps its value.
            if (!key.endsWith(".alpha") && !isColor(AppContext.preferences.getString(key))
                    && AppContext.preferences.getDefaultValue(key) != null) {
                AppContext.preferences.setString(key, AppContext.preferences.getDefaultValue(key));
            }
        }
    }

    /**
     * 設定の色のキーと値を集めます。ダイアログから起動されたときは、ダイアログで入力された色で値を置き換えます。
     */
    private void collectSettings() {
        collectStyleKeys();
        collectStyleValues();
        // Dialog edits replace a value only for keys already collected and only when they are
        // colors, so extra or malformed entries from the dialog are ignored.
        if (dialog instanceof ProjectPropertyDialog) {
            Map edited = ((ProjectPropertyDialog) dialog).getValues();
            for (Iterator i = edited.keySet().iterator(); i.hasNext();) {
                Object key = i.next();
                if (keys.contains(key) && isColor((String) edited.get(key))) {
                    valueMap.put(key, edited.get(key));
                }
            }
        }
    }

    private static boolean isColor(String value) {
        // Accepts "#" followed by six hex digits, or by eight with a leading alpha pair: "#1A2B3C"
        // and "#801A2B3C" pass, while "#FFF" and null fail.
        return value != null && value.matches("#([0-9A-Fa-f]{2})?[0-9A-Fa-f]{6}");
    }
}
