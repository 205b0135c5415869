package com.fenralia.jude.api.imp.project;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLockManager;

import com.fenralia.jude.api.inf.exception.ProjectLockedException;

import java.io.IOException;

/**
 * API から現在のプロジェクトを保存する。
 */
class ProjectSaver {

    private final String path;

    /**
     * @param accessor 保存を頼んだプロジェクトアクセサ
     * @param path 保存先。null ならプロジェクトのファイル
     */
    ProjectSaver(ProjectAccessorImp accessor, String path) {
        this.path = path;
    }

    /**
     * 保存先をプロジェクトのファイルにする。
     * @throws IOException 読み取り専用のプロジェクトのとき、書き込めないとき
     * @throws ProjectLockedException ほかのプログラムが保存先をロックしているとき
     */
    void save() throws IOException, ProjectLockedException {
        Project project = AppContext.projectManager.getCurrentProject();
        if (project.isReadOnlyMode()) {
            throw new IOException("the project is read only");
        }
        String target = path != null ? path : project.doc.getFilePath();
        if (ProjectLockManager.getInstance().isLocked(target,
                AppContext.preferences.getBoolean("file.lock_project_file"))) {
            throw new ProjectLockedException();
        }
        EntityStore.setCompressSave(AppContext.preferences.getBoolean("file.compress_save"));
        project.doc.save(target);
    }
}
