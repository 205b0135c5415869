package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.DialogUtil;

/**
 * エラーやメッセージを利用者に知らせるクラス。<br>
 * メッセージはキーでリソースから引きます (bundle は "app", "uml", "er")。
 * ヘッドレスやバッチモードではダイアログを出さずにログに書きます。
 */
public class ErrorReporter {

    private static final Logger logger = LoggerFactory.getLogger(ErrorReporter.class);

    /** 確認を省略したときの戻り値 */
    public static final int SKIPPED = JOptionPane.CLOSED_OPTION;

    private ErrorReporter() {
    }

    /**
     * ダイアログを出さずに処理するモードかどうかを返します。
     *
     * @return ヘッドレス、バッチモードの場合 true
     */
    public static boolean isSilentMode() {
        return GraphicsEnvironment.isHeadless() || AppContext.isHeadless()
                || AppContext.isBatchMode();
    }

    /**
     * 例外を知らせます。ログには常にスタックトレースを書きます。
     *
     * @param t 例外
     */
    public static void showException(Throwable t) {
        logger.error("error has occurred.", t);
        if (isSilentMode()) {
            return;
        }
        String text = t.getLocalizedMessage();
        if (text == null || text.length() == 0) {
            text = t.getClass().getName();
        }
        show(null, text, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * エラーメッセージを表示します。
     *
     * @param bundle "app", "uml", "er"
     * @param key メッセージキー
     */
    public static void showError(String bundle, String key) {
        String text = getMessage(bundle, key, null);
        logger.error(text);
        show(null, text, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * 詳細付きのエラーメッセージを表示します。
     *
     * @param bundle "app", "uml", "er"
     * @param key メッセージキー
     * @param detail 詳細
     */
    public static void showErrorWithDetail(String bundle, String key, String detail) {
        String text = getMessage(bundle, key, null);
        if (detail != null) {
            text = text + detail;
        }
        logger.error(text);
        show(null, text, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * 警告メッセージを表示します。
     *
     * @param bundle "app", "uml", "er"
     * @param key メッセージキー
     */
    public static void showWarning(String bundle, String key) {
        String text = getMessage(bundle, key, null);
        logger.warn(text);
        show(null, text, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * 情報メッセージを表示します。
     *
     * @param bundle "app", "uml", "er"
     * @param key メッセージキー
     */
    public static void showMessage(String bundle, String key) {
        showMessage(bundle, key, (Object[]) null);
    }

    /**
     * 引数を埋め込んだ情報メッセージを表示します。
     *
     * @param bundle "app", "uml", "er"
     * @param key メッセージキー
     * @param args 埋め込む値 (null 可)
     */
    public static void showMessage(String bundle, String key, Object[] args) {
        String text = getMessage(bundle, key, args);
        logger.info(text);
        show(null, text, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * 親を指定して情報メッセージを表示します。
     *
     * @param parent 親コンポーネント
     * @param bundle "app", "uml", "er"
     * @param key メッセージキー
     */
    public static void showMessage(Component parent, String bundle, String key) {
        String text = getMessage(bundle, key, null);
        logger.info(text);
        show(parent, text, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * 文字列をそのまま情報メッセージとして表示します。
     *
     * @param text 表示する文字列
     */
    public static void showMessage(String text) {
        logger.info(text);
        show(null, text, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * はい/いいえの確認ダイアログを表示します。
     *
     * @param bundle "app", "uml", "er"
     * @param key メッセージキー
     * @return 0: はい, 1: いいえ, 確認を省略した場合 {@link #SKIPPED}
     */
    public static int showConfirmDialog(String bundle, String key) {
        return confirm(getMessage(bundle, key, null), JOptionPane.YES_NO_OPTION);
    }

    /**
     * はい/いいえ/キャンセルの確認ダイアログを表示します。
     *
     * @param bundle "app", "uml", "er"
     * @param key メッセージキー
     * @return 0: はい, 1: いいえ, 2: キャンセル, 確認を省略した場合 {@link #SKIPPED}
     */
    public static int showYesNoCancelDialog(String bundle, String key) {
        return confirm(getMessage(bundle, key, null), JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * メッセージキーからメッセージを作ります。キーが見つからない場合はキーをそのまま使います。
     *
     * @param bundle "app", "uml", "er"
     * @param key メッセージキー
     * @param args 埋め込む値 (null 可)
     * @return メッセージ
     */
    public static String getMessage(String bundle, String key, Object[] args) {
        String pattern = lookup(bundle, key);
        if (args == null || args.length == 0) {
            return pattern;
        }
        return MessageFormat.format(pattern, args);
    }

    /**
     * 書式に値を一つ埋め込みます。
     *
     * @param arg 埋め込む値
     * @param pattern 書式 ({0} が値に置き換わる)
     * @return 埋め込んだ文字列
     */
    public static String formatMessage(String arg, String pattern) {
        return MessageFormat.format(pattern, new Object[] { arg });
    }

    /**
     * ラベルなどの文字列をリソースから引きます。見つからない場合はキーを返します。
     *
     * @param key キー
     * @return 文字列
     */
    public static String getText(String key) {
        return lookup(null, key);
    }

    private static String lookup(String bundle, String key) {
        if (key == null) {
            return "";
        }
        String value = null;
        if ("app".equals(bundle)) {
            value = SystemSettings.getMessageResource().getString(key);
        } else if ("uml".equals(bundle)) {
            value = SystemSettings.getUmlMessageProperties().getString(key);
        } else if ("er".equals(bundle)) {
            value = SystemSettings.getERMessageProperties().getString(key);
        }
        if (value == null) {
            value = SystemSettings.getInstance().getString(key);
        }
        return value != null ? value : key;
    }

    private static int confirm(final String text, final int optionType) {
        if (isSilentMode()) {
            logger.info("confirmation skipped: {}", text);
            return SKIPPED;
        }
        final int[] result = { SKIPPED };
        runOnEventThread(new Runnable() {
            public void run() {
                result[0] = JOptionPane.showConfirmDialog(getParent(null), text, null, optionType);
            }
        });
        return result[0];
    }

    private static void show(final Component parent, final String text, final int type) {
        if (isSilentMode()) {
            return;
        }
        runOnEventThread(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(getParent(parent), text, null, type);
            }
        });
    }

    private static Component getParent(Component parent) {
        if (parent != null) {
            return parent;
        }
        Component active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        return active != null ? active : DialogUtil.getDefaultOwner();
    }

    private static void runOnEventThread(Runnable task) {
        if (EventQueue.isDispatchThread()) {
            task.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(task);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            logger.error("error has occurred.", e.getTargetException());
        }
    }
}
