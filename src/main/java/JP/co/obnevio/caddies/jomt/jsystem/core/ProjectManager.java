/*
 * Tracks a process-wide current project, plus an opened project that serves as the return point
 * when another project is made current for a while, along with saved paths, save ids and a
 * template path. Each change to the current project updates state under the manager's lock and
 * then calls fireLoaded outside it. fireLoaded picks between a loaded-state event and a
 * project-switch event. newInstance swaps in a fresh singleton that carries the state but none of
 * the listeners.
 */
package JP.co.obnevio.caddies.jomt.jsystem.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

/**
 * 現在のプロジェクトを管理する。
 * <p>
 * プロジェクトが開かれたとき (現在のプロジェクトが無い状態から有る状態へ) と閉じられたときに、
 * このマネージャをソースとして "isLoadedPrj" の変更をリスナに通知する。開いたまま別のプロジェクトへ
 * 切り替わったときは、前後のプロジェクトを持つ "currentProject" の変更を通知する。
 * 参照モデルの取り込みなどで一時的に別のプロジェクトを現在のものにしたときは、
 * {@link #resetCurrentProject()} で開いているプロジェクトに戻す。
 */
public class ProjectManager {

    /** 開いている/いないの変更を表すプロパティ名。 */
    public static final String LOADED_PROPERTY = "isLoadedPrj";

    /** 開いたままの現在のプロジェクトの切り替えを表すプロパティ名。 */
    public static final String CURRENT_PROJECT_PROPERTY = "currentProject";

    /** 保存したプロジェクトの名前 (別名で保存すれば新しい名前) を表すプロパティ名。 */
    public static final String SAVED_PROPERTY = "savedProject";

    private static ProjectManager instance;

    /**
     * Not copied by newInstance, so listeners must be added again to the new manager to hear its
     * events.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /** 現在のプロジェクト。 */
    private Project currentProject;

    /** 開いているプロジェクト (一時的に切り替えたときの戻り先)。 */
    private Project openedProject;

    /** 保存したファイルのパス。 */
    private final List savedPaths = new ArrayList();

    /** パスごとの保存 ID。 */
    private final Map saveIds = new HashMap();

    /** 新しいプロジェクトを作るときのテンプレートのパス。 */
    private String templatePath;

    protected ProjectManager() {
    }

    /**
     * インスタンスを取得する。
     * @return プロジェクトマネージャ
     */
    public static synchronized ProjectManager getInstance() {
        if (instance == null) {
            instance = new ProjectManager();
        }
        return instance;
    }

    /**
     * リスナを持たない新しいマネージャに入れ替える。現在のプロジェクト、開いているプロジェクト、
     * 保存の記録は引き継ぐ。マージの間、プロジェクトの切り替えを画面に知らせないために使う。
     * @return 新しいマネージャ
     */
    public static synchronized ProjectManager newInstance() {
        ProjectManager old = instance;
        ProjectManager manager = new ProjectManager();
        if (old != null) {
            // Saved paths and save ids are copied into the new manager's own collections, so later
            // changes to them in either manager do not show in the other.
            manager.currentProject = old.currentProject;
            manager.openedProject = old.openedProject;
            manager.savedPaths.addAll(old.savedPaths);
            manager.saveIds.putAll(old.saveIds);
            manager.templatePath = old.templatePath;
        }
        instance = manager;
        return manager;
    }

    /**
     * 現在のプロジェクト。
     * @return プロジェクト。無いときは null
     */
    public synchronized Project getCurrentProject() {
        return currentProject;
    }

    /**
     * 現在のプロジェクトのストア。
     * @return ストア。プロジェクトが無いときは null
     */
    public synchronized JomtEntityStore getCurrentStore() {
        return currentProject != null ? currentProject.doc : null;
    }

    /**
     * 現在のプロジェクトを設定する。開いているプロジェクトが無かったときは、これが開いている
     * プロジェクトになる。
     * @param project プロジェクト。null なら現在のプロジェクトを無くす
     */
    public void setCurrentProject(Project project) {
        Project old;
        // State changes under the lock, but the event fires after the lock is released, so
        // listeners run without holding it.
        synchronized (this) {
            old = currentProject;
            currentProject = project;
            // Example: setting A and then B leaves B current and A opened, so resetCurrentProject
            // later returns to A with a currentProject event from B to A.
            if (openedProject == null) {
                openedProject = project;
            }
        }
        fireLoaded(old, project);
    }

    /**
     * 現在のプロジェクトを、開いているプロジェクトに戻す。
     */
    public void resetCurrentProject() {
        Project old;
        Project opened;
        synchronized (this) {
            old = currentProject;
            opened = openedProject;
            // With no opened project this clears the current one. If a project was current, that
            // fires isLoadedPrj from true to false.
            currentProject = opened;
        }
        fireLoaded(old, opened);
    }

    /**
     * プロジェクトを閉じたものとして外す。現在のプロジェクトだったときは、開いている
     * プロジェクト (それも閉じたなら無し) に戻る。
     * @param project 閉じたプロジェクト
     */
    public void closeProject(Project project) {
        if (project == null) {
            return;
        }
        Project old;
        Project current;
        synchronized (this) {
            old = currentProject;
            // Projects are compared by identity.
            if (openedProject == project) {
                openedProject = null;
            }
            if (currentProject == project) {
                // Example: with A opened and B current, closing B makes A current. Closing A while
                // it is current clears both and fires isLoadedPrj from true to false.
                currentProject = openedProject;
            }
            current = currentProject;
        }
        fireLoaded(old, current);
    }

    private void fireLoaded(Project oldProject, Project newProject) {
        boolean wasLoaded = oldProject != null;
        boolean loaded = newProject != null;
        // When the loaded state is the same, nothing fires if the object is the same, including
        // both null; otherwise a currentProject event carries both projects. A change in loaded
        // state fires isLoadedPrj with Boolean values instead.
        if (wasLoaded == loaded) {
            if (oldProject == newProject) {
                return;
            }
            changeSupport.firePropertyChange(CURRENT_PROJECT_PROPERTY, oldProject, newProject);
        } else {
            changeSupport.firePropertyChange(LOADED_PROPERTY, Boolean.valueOf(wasLoaded), Boolean.valueOf(loaded));
        }
    }

    /**
     * 新しいプロジェクトを作るときのテンプレートを設定する。
     * @param path テンプレートのパス。null なら使わない
     */
    public synchronized void setTemplatePath(String path) {
        this.templatePath = path;
    }

    /**
     * 新しいプロジェクトを作るときのテンプレート。
     * @return テンプレートのパス。無いときは null
     */
    public synchronized String getTemplatePath() {
        return templatePath;
    }

    /**
     * このセッションで保存したファイルのパス。
     * @return パスのリスト (複製)
     */
    public synchronized List getSavedPaths() {
        return new ArrayList(savedPaths);
    }

    /**
     * 保存を記録し、保存したプロジェクトの名前を知らせる。
     * @param file 保存したファイルのパス
     * @param name プロジェクト名
     */
    public void notifySaved(String file, String name) {
        synchronized (this) {
            // A null or already recorded path is not added. The saved event below still fires,
            // because a null old value always lets PropertyChangeSupport fire.
            if (file != null && !savedPaths.contains(file)) {
                savedPaths.add(file);
            }
        }
        changeSupport.firePropertyChange(SAVED_PROPERTY, null, name);
    }

    /**
     * パスの保存 ID を記録する。
     * @param path ファイルのパス
     * @param id 保存 ID
     */
    public synchronized void putSaveId(String path, String id) {
        // A later id for the same path replaces the earlier one.
        saveIds.put(path, id);
    }

    /**
     * 変更を通知するリスナを加える。
     * @param listener リスナ
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * リスナを外す。
     * @param listener リスナ
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
