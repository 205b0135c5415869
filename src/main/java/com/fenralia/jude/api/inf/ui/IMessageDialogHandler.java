package com.fenralia.jude.api.inf.ui;

import java.awt.Component;

/**
 * メッセージダイアログを出す。
 */
public interface IMessageDialogHandler {

    /** 予期しないエラーの報告の案内を出す。 */
    void showUnexpecedErrorMessage(Component parent);

    /** 警告を出す。 */
    void showWarningMessage(Component parent, String message);

    /** 情報を出す。 */
    void showInformationMessage(Component parent, String message);

    /** エラーを出す。 */
    void showErrorMessage(Component parent, String message);

    /**
     * 確認を求める。
     *
     * @return JOptionPane の選ばれた選択肢
     */
    int showComfirmMessage(Component parent, String message);
}
