package com.fenralia.jude.api.imp.project;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLockManager;

import com.fenralia.jude.api.inf.exception.ProjectLockedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * API からプロジェクトファイル (またはその内容のストリーム) を読み込み、現在のプロジェクトにする。
 * 開いていたプロジェクトは閉じる。
 */
class ProjectLoader {

    private final ProjectAccessorImp accessor;

    private final File file;

    private final InputStream stream;

    private final boolean readOnly;

    private final boolean makeBackup;

    /**
     * @param makeBackup 保存するときに前のファイルをバックアップとして残すなら true
     * @param usesDangerousPath 使わない
     */
    ProjectLoader(ProjectAccessorImp accessor, File file, boolean readOnly, boolean makeBackup,
            boolean usesDangerousPath) {
        this.accessor = accessor;
        this.file = file;
        this.stream = null;
        this.readOnly = readOnly;
        this.makeBackup = makeBackup;
    }

    /**
     * ストリームから読むプロジェクトはファイルを持たない (保存には saveAs が要る)。
     */
    ProjectLoader(ProjectAccessorImp accessor, InputStream stream, boolean readOnly) {
        this.accessor = accessor;
        this.file = null;
        this.stream = stream;
        this.readOnly = readOnly;
        this.makeBackup = true;
    }

    /**
     * @throws ProjectLockedException 読み取り専用でなく、ファイルに書き込めないかほかのプログラムがロックしているとき
     */
    void execute() throws IOException, ClassNotFoundException, ProjectLockedException {
        String path = file != null ? file.getAbsolutePath() : null;
        if (path != null && !readOnly && ProjectLockManager.getInstance().isLocked(path, true)) {
            throw new ProjectLockedException();
        }
        JomtEntityStore doc = new JomtEntityStore();
        if (path != null) {
            doc.setContents(doc.readFile(path));
            doc.setFilePath(path);
        } else {
            File temp = File.createTempFile("project", ".tmp");
            try {
                Files.copy(stream, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                doc.setContents(doc.readFile(temp.getPath()));
            } finally {
                temp.delete();
            }
        }
        accessor.close();
        Project project = new Project(doc);
        project.setReadOnlyMode(readOnly);
        EntityStore.setCreateBackup(makeBackup);
        AppContext.projectManager.setCurrentProject(project);
        if (path != null && !readOnly) {
            ProjectLockManager.getInstance().lock(path);
        }
        accessor.registerReferenceModelListeners();
    }
}
