package com.fenralia.jude.api.inf.exception;

/**
 * プロジェクトファイルが他から使用中 (ロック中) のときに投げる例外。
 */
public class ProjectLockedException extends Exception {

    public ProjectLockedException() {
        super();
    }
}
