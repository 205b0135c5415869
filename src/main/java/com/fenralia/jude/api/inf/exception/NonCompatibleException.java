package com.fenralia.jude.api.inf.exception;

/**
 * プロジェクトファイルのモデルバージョンがこのプログラムと互換でないときに投げる例外。
 */
public class NonCompatibleException extends Exception {

    public NonCompatibleException() {
        super();
    }
}
