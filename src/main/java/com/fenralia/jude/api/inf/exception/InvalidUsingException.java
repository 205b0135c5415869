package com.fenralia.jude.api.inf.exception;

/**
 * その版やモード (プラグイン以外からの呼び出しなど) では使えない API を使ったときに投げる例外。
 * キーは理由の種類 ("illegalUseXmiError" など) を表す。
 */
public class InvalidUsingException extends Exception {

    private final String key;

    public InvalidUsingException(String key, String message) {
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
