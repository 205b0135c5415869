package com.fenralia.jude.api.inf.exception;

/**
 * ライセンスがないために API の操作が行えないときに投げる例外。
 */
public class LicenseNotFoundException extends Exception {

    public LicenseNotFoundException() {
        super();
    }
}
