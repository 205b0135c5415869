package com.fenralia.jude.api.imp.project;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;

/**
 * API だけで (メインウィンドウを開かずに) 使うとき、起動処理の代わりにプロジェクトの管理を用意する。
 */
final class SystemInitializer {

    private SystemInitializer() {
    }

    /**
     * プロジェクトの管理がまだなければ設定する。
     */
    static void initialize() {
        if (AppContext.projectManager == null) {
            AppContext.projectManager = ProjectManager.getInstance();
        }
    }
}
