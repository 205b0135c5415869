/*
 * Reports message dialogs as suppressed exactly when AppContext says the application is headless.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * メッセージダイアログを出すかどうかの全体設定です。
 */
public class DialogSettings {

    /**
     * Used only through its static method; no instances are made.
     */
    private DialogSettings() {
    }

    /**
     * メッセージダイアログを出さずに済ませるかどうかを返します。
     * バッチモード、API モード、画面の無い環境では出しません。
     * @return 出さないなら true
     */
    public static boolean isMessageDialogSuppressed() {
        return AppContext.isHeadless();
    }
}
