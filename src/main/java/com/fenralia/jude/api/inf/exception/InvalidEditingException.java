package com.fenralia.jude.api.inf.exception;

/**
 * API からの編集が受け付けられないときに投げる例外。
 * キーは理由の種類 ("parameterError", "badTransaction" など) を表す。
 */
public class InvalidEditingException extends Exception {

    private final String key;

    public InvalidEditingException(String key, String message) {
        super(message);
        this.key = key;
    }

    /**
     * 理由の種類を表すキーを返す。
     */
    public String getKey() {
        return key;
    }
}
