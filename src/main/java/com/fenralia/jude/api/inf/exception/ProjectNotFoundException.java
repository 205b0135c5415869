package com.fenralia.jude.api.inf.exception;

/**
 * プロジェクトが開かれていない、またはプロジェクトファイルが見つからないときに投げる例外。
 */
public class ProjectNotFoundException extends Exception {

    public ProjectNotFoundException() {
        super();
    }
}
