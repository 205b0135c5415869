/*
 * Merges the models of referenced project files into a project, either into the current project
 * from a list of reference paths or, when reference entries are set, across a chain of projects
 * ordered so that a referenced project is updated before the projects that refer to it. A
 * reference file is loaded into a temporary store, corrected, has its own references merged into
 * it recursively, and is then merged into the target inside a transaction with the listener
 * registry detached. Its timestamp and element-id tagged values are then rewritten, and outcomes
 * are tallied in a statistics array.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.ListenerRegistry;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.golf.util.ProgressMonitor;
import JP.co.obnevio.caddies.jomt.jmodel.BulkUpdate;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.JomtReadOnlyElementRule;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.FeatureSwitch;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.BackgroundRunner;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.ProjectFileLock;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ReferedModelEntry;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingPalettePeer;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ApiElementConverter;

/**
 * 参照先プロジェクトのモデルを更新するコマンド
 */
public class UpdateReferedModelsCommand extends JomtLongCommand {

    /**
     * The listener registry and read-only control are static on EntityStore, so they are installed
     * only when the feature switch is on and no registry exists yet; a later instance leaves an
     * installed registry alone. The timestamp source is read from the
     * "merge_model.use_builtin_time" preference here and can be overridden through
     * setUseBuiltinTime.
     */
    public UpdateReferedModelsCommand() {
        if (FeatureSwitch.isEnabled() && EntityStore.getListenerRegistry() == null) {
            EntityStore.setListenerRegistry(createElementRule());
            EntityStore.setReadOnlyControl(new ReadOnlyControl());
        }
        updateNeeded = true;
        useBuiltinTime = AppContext.preferences.getBoolean("merge_model.use_builtin_time");
        statistics = null;
    }
    
    /**
     * Factory for the registry installed by the constructor; a subclass can return a different
     * rule object.
     */
    protected JomtReadOnlyElementRule createElementRule() {
        return new JomtReadOnlyElementRule();
    }
    
    /**
     * Source of every progress and error message pattern looked up below by key.
     */
    protected static final Resources resourceBundle = SystemSettings.getMessageResource();
    private static final Logger log = LoggerFactory
            .getLogger(UpdateReferedModelsCommand.class);

    /**
     * Reference paths for the current-project mode; setReferPaths normalizes them, and
     * updateProject replaces the array with deduplicated and filtered copies before merging.
     */
    protected String[] referPaths;
    /**
     * List of ReferedModelEntry objects; when non-empty, updateProject and execute switch to the
     * project-chain mode and referPaths is not used to choose the targets.
     */
    protected List referItems;
    protected String basePath;  // 相対参照パスを解決する基準パス
    /**
     * Cleared when there is nothing to update, when every reference is invalid, or when a lock
     * check in execute blocks the run; set again after a chain run completes its loop.
     */
    public boolean updateNeeded;  // \u66f4\u65b0\u304c\u5fc5\u8981\u304b\u3069\u3046\u304b\uff08\u30ed\u30c3\u30af\u30c1\u30a7\u30c3\u30af\u7528\uff09
    /**
     * Passed to the timestamp lookup when the reference's timestamp tagged value is rewritten.
     */
    private boolean useBuiltinTime;
    /**
     * Holds the throwable caught by updateProject or updateProjectChain so callers can inspect it
     * through getError after the run.
     */
    protected Throwable error;
    protected int[] statistics;  // [成功数, 既に最新数, 見つからない数, 失敗数]
    protected Object targetView;  // コマンドを起動したビュー (参照モデル管理ダイアログなど)
    protected boolean needsRefresh;  // ビューの更新が必要か
    
    // 更新が必要かどうかを返す
    public boolean isUpdateNeeded() {
        return updateNeeded;
    }

    /**
     * コマンドを起動したビュー (参照モデル管理ダイアログなど) を設定する。
     */
    public void setDialog(Object view) {
        targetView = view;
    }

    /**
     * 進捗として書いたメッセージを返す (バッチ実行で出力するため)。
     */
    public String getProgressMessages() {
        return progressMonitor.getMessages();
    }

    /* ================================================================
     * Batch / statistics API
     * ================================================================ */

    public void setReferPaths(final String[] refPaths) {
        // The elements are converted in place, so the caller's array is changed too and the field
        // refers to that same array; a null array throws NullPointerException.
        for (int i = 0; i < refPaths.length; i++) {
            refPaths[i] = JomtUtilities.convertForAllOsString(refPaths[i]);
        }
        this.referPaths = refPaths;
    }

    public void setReferItems(List items) {
        this.referItems = items;
    }

    public void setStatistics(int[] stats) {
        this.statistics = stats;
    }
    
    // 参照チェーン順にソートする
    private List sortByReferenceOrder(TreeMap referItemsMap) {
        // パスの正規化マップ（正規化パス → 元キー）
        Map canonicalKeys = new LinkedHashMap();
        // Maps each key's canonical path back to the key as it appears in the TreeMap, so a
        // resolved reference spelled differently (for example with "." segments) still finds its
        // owner entry. Null or empty keys are stored as "" without canonicalizing, so the current
        // project's "" key maps to itself.
        for (String key : (Set<String>) referItemsMap.keySet()) {
            String k = (key != null && !key.isEmpty()) ? key : "";
            canonicalKeys.put(k.isEmpty() ? "" : canonicalPath(k), k);
        }

        // Kahn's algorithm によるトポロジカルソート
        // 他のキーを参照しないキーから順に出力する
        Set allKeys = new HashSet(referItemsMap.keySet());
        // Each key starts with in-degree 0 and an empty list of dependants; the insertion order
        // follows the HashSet, not the sorted TreeMap order.
        Map inDegree = new LinkedHashMap();
        Map adjacency = new LinkedHashMap(); // 参照先キー -> 参照元キーのリスト
        for (String k : (Set<String>) allKeys) {
            inDegree.put(k, Integer.valueOf(0));
            adjacency.put(k, new ArrayList());
        }

        // 参照関係からグラフ構築
        for (Map.Entry entry : (Set<Map.Entry>) referItemsMap.entrySet()) {
            // Every reference of an owner that resolves to another key adds an edge from that
            // target to the owner. Example: if "/w/A.asta" holds an item whose path resolves to
            // "/w/B.asta", then adjacency of B gains A and A's in-degree becomes 1, so B is
            // emitted first and A after it.
            String owner = (String) entry.getKey();
            List items = (List) entry.getValue();
            for (Object obj : items) {
                ReferedModelEntry item = (ReferedModelEntry) obj;
                String refPath = item.referenceFullName;
                // Relative reference paths are resolved against the owner key, so each project's
                // references are read relative to that project.
                String absolutePath = ReferModelUtil.resolveRefPathToAbsolute(refPath, owner);
                String target = (String) canonicalKeys.get(
                        absolutePath != null && !absolutePath.isEmpty() ? canonicalPath(absolutePath) : absolutePath);
                // References that match no key, or that point back at their own owner, add no
                // edge. Two items of one owner pointing at the same target add the edge twice,
                // which stays consistent because the decrement below also runs twice.
                if (target != null && !target.equals(owner)) {
                    List deps = (List) adjacency.get(target);
                    deps.add(owner);
                    inDegree.put(owner, ((Integer) inDegree.get(owner)).intValue() + 1);
                }
            }
        }

        // 入次数 0 のノードから着手
        LinkedList queue = new LinkedList();
        // Keys referenced by nothing in the map start the queue, in the in-degree map's iteration
        // order.
        for (Map.Entry e : (Set<Map.Entry>) inDegree.entrySet()) {
            if (((Integer) e.getValue()).intValue() == 0) {
                queue.add((String) e.getKey());
            }
        }

        List result = new ArrayList();
        // Emitting a key lowers the in-degree of each project that refers to it; a project enters
        // the queue only when all of its targets have been emitted.
        while (!queue.isEmpty()) {
            String key = (String) queue.pollFirst();
            result.add(createEntry(key, (List) referItemsMap.get(key)));
            for (String dep : (List<String>) adjacency.get(key)) {
                int newDeg = ((Integer) inDegree.get(dep)).intValue() - 1;
                inDegree.put(dep, Integer.valueOf(newDeg));
                if (newDeg == 0) {
                    queue.add(dep);
                }
            }
        }

        // 残りのキー（循環参照に含まれるノード）を追加
        for (String k : (Set<String>) allKeys) {
            // Keys whose in-degree never reached 0 are in a cycle or depend on one; they are
            // appended in HashSet order so every key still appears exactly once in the result.
            if (((Integer) inDegree.get(k)).intValue() != 0) {
                result.add(createEntry(k, (List) referItemsMap.get(k)));
            }
        }
        return result;
    }

    /**
     * Pairs a project key with its entries so updateProjectChain can read both from one list
     * element.
     */
    private Map.Entry createEntry(final String key, final List items) {
        return new AbstractMap.SimpleEntry(key, items);
    }

    /**
     * updateProjectChain calls reportDetails when detail reporting is on and reportSummary only
     * otherwise; subclasses switch between them by overriding these flags.
     */
    protected boolean isSummaryEnabled() {
        return true;
    }

    protected boolean isDetailReportEnabled() {
        return false;
    }

    /**
     * When true, execute checks the file lock of every external project named in referItems before
     * starting.
     */
    protected boolean isLockCheckRequired() {
        return false;
    }

    // サブクラスが詳細な統計情報を出力するためのフック
    protected void reportDetails(final int[] stats) {
    }

    /**
     * Nothing is printed when the array is null or when success, missing and failure counts are
     * all zero; the up-to-date count never triggers or appears in the summary. Example: {2, 1, 1,
     * 0} prints the pattern with 2, 1 and 0, while {0, 3, 0, 0} prints nothing.
     */
    private void reportSummary(final int[] stats) {
        if (stats == null
                || (stats[0] == 0 && stats[2] == 0
                        && !(stats.length >= 4 && stats[3] != 0))) {
            return;
        }
        String pattern = resourceBundle.getString("ui.progress.reference_chain_summary_force.label");
        if (pattern == null || pattern.isEmpty()) {
            return;
        }
        // Arrays shorter than four entries report zero failures instead of reading past the end.
        int fail = (stats.length >= 4) ? stats[3] : 0;
        progressMonitor.addMessage(MessageFormat.format(pattern, stats[0], stats[2], fail));
    }
    
    // パスの正規化（取得できない場合は絶対パス）
    private String canonicalPath(final String path) {
        // Falls back to the absolute path when canonicalization throws, for example on an
        // IOException from the file system.
        if (path == null || path.isEmpty()) {
            return path;
        }
        try {
            return new File(path).getCanonicalPath();
        } catch (Exception e) {
            return new File(path).getAbsolutePath();
        }
    }
    
    // 更新対象の参照先、または対象とする見つからない参照先が 1 件以上あるかを判定
    private boolean hasUpdatableReferences(final String basePath2, final String[] refPaths,
            final boolean[] updateFlags) {
        // Decides whether an external project has anything to merge, which updateProjectChain uses
        // to decide whether to check its lock first. With null flags every existing reference
        // counts; with flags, only positions whose flag is true count, and positions beyond the
        // flag array count as unselected.
        if (refPaths == null || refPaths.length == 0) {
            return false;
        }
        // 空文字列の基準パスは null として扱う
        final String effectiveBase = (basePath2 != null && !basePath2.isEmpty())
                ? basePath2 : null;
        int updateCount = 0;
        boolean hasMissing = false;
        for (int i = 0; i < refPaths.length; i++) {
            String refPath = refPaths[i];
            String absolutePath = ReferModelUtil.resolveRefPathToAbsolute(refPath, effectiveBase);
            File file = new File(absolutePath);
            // The extension test uses the raw reference path, while the existence and read checks
            // use the resolved absolute path.
            boolean exists = file.exists() && file.canRead() && isProjectFile(refPath);
            if (exists) {
                if (updateFlags == null || (i < updateFlags.length && updateFlags[i])) {
                    updateCount++;
                }
            } else {
                hasMissing = true;
            }
        }
        // A missing reference makes the project updatable only when a subclass opts in through
        // isIncludeMissingReferences.
        return updateCount > 0 || (hasMissing && isIncludeMissingReferences());
    }

    private void updateProjectChain() {
        // モデル単位のエントリをプロジェクト単位に集約
        final TreeMap modelsByProject = new TreeMap();
        // Entries with no file path are grouped under "", which stands for the currently open
        // project; other entries are grouped by the project file they belong to, and the TreeMap
        // sorts those keys.
        for (Object obj : referItems) {
            ReferedModelEntry item = (ReferedModelEntry) obj;
            String projectKey = item.referenceFilePath != null ? item.referenceFilePath : "";
            List projectItems = (List) modelsByProject.computeIfAbsent(projectKey,
                    k -> new ArrayList());
            projectItems.add(item);
        }

        // 参照チェーン順にソート
        final List sortedEntries = sortByReferenceOrder(modelsByProject);

        // 統計情報 [成功数, 既に最新数, 見つからない数, 失敗数]
        int[] stats = new int[4];
        // Set once any entry targets the open project, so the view refresh after the loop runs
        // only in that case.
        boolean localProjectNeedsUpdate = false;

        // The merging flag stays on for the whole chain and is cleared in the finally block, even
        // on failure.
        AppContext.setMerging(true);
        try {
            progressMonitor.addMessage(resourceBundle.getString("ui.progress.processing_reference_chain.label"));
            for (Object obj : sortedEntries) {
                Map.Entry entry = (Map.Entry) obj;
                String projectPath = (String) entry.getKey();
                List projectItems = (List) entry.getValue();

                // 参照先パスとインデックスの配列を構築
                String[] paths = new String[projectItems.size()];
                // paths and indices stay aligned by position, so indices[i] is the reference slot
                // of paths[i] inside that project's tagged values.
                int[] indices = new int[projectItems.size()];
                for (int i = 0; i < projectItems.size(); i++) {
                    ReferedModelEntry item = (ReferedModelEntry) projectItems.get(i);
                    paths[i] = JomtUtilities.convertForAllOsString(item.referenceFullName);
                    indices[i] = item.index;
                }

                Project p;
                boolean needsSave = false;

                // The open project is merged in memory and not saved here, so needsSave stays
                // false; an entry for it is skipped when no project or document is open.
                if (projectPath.isEmpty()) {
                    // 現在開いているプロジェクト
                    p = AppContext.projectManager.getCurrentProject();
                    if (p == null || p.doc == null) {
                        continue;
                    }
                    // prepareUpdate runs once for each chain entry that targets the open project,
                    // before its merge.
                    localProjectNeedsUpdate = true;
                    if (AppContext.applicationContext != null) {
                        AppContext.applicationContext.prepareUpdate();
                    }
                } else {
                    // 外部プロジェクト: 更新対象があればロックを確認する
                    if (hasUpdatableReferences(projectPath, paths, null)) {
                        // The lock mode passed to the check is on only when the edition is not "J"
                        // and the "file.lock_project_file" preference is set; the check is skipped
                        // entirely when the project has nothing updatable.
                        boolean isLocked = !SystemSettings.getEdition().equals("J")
                                && AppContext.preferences.getBoolean("file.lock_project_file");
                        // A nonzero lock result skips the project without loading it, prints the
                        // updating-project line and the locked message, and counts one failure.
                        if (ProjectFileLock.getInstance().check(projectPath, isLocked) != 0) {
                            String fileName = new File(projectPath).getName();
                            String prefix = AppContext.isBatchMode() ? "    \u2192 " : "";
                            String msgPattern = resourceBundle.getString("ui.progress.update_failed_locked.label");
                            progressMonitor.addMessage(resourceBundle.getString("ui.progress.updating_project.label") +
                                          fileName + "\"\n");
                            if (msgPattern != null && !msgPattern.isEmpty()) {
                                progressMonitor.addMessage(prefix + MessageFormat.format(msgPattern, fileName));
                            }
                            if (AppContext.isBatchMode()) {
                                progressMonitor.addMessage("\n");
                            }
                            if (stats.length >= 4) {
                                stats[3]++;
                            }
                            continue;
                        }
                    }
                    try {
                        // External projects are loaded from disk and marked for saving; the file
                        // path is set on the document so save and later path resolution use the
                        // chain key.
                        p = ProjectLoader.load(new File(projectPath), true);
                        needsSave = true;
                        p.doc.setFilePath(projectPath);
                    } catch (Exception e) {
                        // A project that fails to load is skipped and counted as a failure.
                        log.error("Failed to load project: {}", projectPath, e);
                        if (stats.length >= 4) {
                            stats[3]++;
                        }
                        continue; // 読み込み失敗はスキップ
                    }
                }

                // The display name comes from the open document's path for the current project and
                // from the chain key otherwise.
                String projectFileName = new File(
                        projectPath.isEmpty() ? p.doc.getFilePath() : projectPath).getName();

                try {
                    // Flags are null so every existing reference of the project is merged, and
                    // stats is shared so counts accumulate over the chain. External projects pass
                    // their own path as the base for relative references; the open project passes
                    // null, so updateReferences falls back to the document's file path.
                    updateReferences(p, projectFileName, paths, indices,
                            progressMonitor,
                            null, // 全項目を更新
                            stats, // 統計情報を収集
                            projectPath.isEmpty() ? null : projectPath);

                    if (needsSave && p != null) {
                        // 保存前に再度ロックを確認する
                        boolean isLocked = !SystemSettings.getEdition().equals("J")
                                && AppContext.preferences.getBoolean("file.lock_project_file");
                        // The lock is checked again just before saving, since the merge can take a
                        // long time; if it is now locked, the merged project stays unsaved and one
                        // failure is counted.
                        if (ProjectFileLock.getInstance().check(projectPath, isLocked) != 0) {
                            String fileName = new File(projectPath).getName();
                            String prefix = AppContext.isBatchMode() ? "    \u2192 " : "";
                            String msgPattern = resourceBundle.getString("ui.progress.update_failed_locked.label");
                            if (msgPattern != null && !msgPattern.isEmpty()) {
                                progressMonitor.addMessage(prefix + MessageFormat.format(msgPattern, fileName));
                            }
                            if (stats.length >= 4) {
                                stats[3]++;
                            }
                            continue;
                        }
                        p.doc.save(projectPath);
                    }
                } catch (NonCompatibleException e) {
                    // A NonCompatibleException escapes updateReferences when a single-reference
                    // merge fails; it is counted and the chain continues with the next project.
                    // Other exceptions leave the loop and reach the outer catch, which stops the
                    // remaining entries.
                    if (stats.length >= 4) {
                        stats[3]++;
                    }
                }
            }

            // Set even if some entries failed, since the loop itself finished.
            updateNeeded = true;

            // Undo history of the open project is cleared after its model was changed underneath
            // it, and diagrams are refreshed when an updater exists.
            if (localProjectNeedsUpdate) {
                Project currentProject = AppContext.projectManager.getCurrentProject();
                if (currentProject != null) {
                    currentProject.clearAllUndoableEdit();
                    if (AppContext.diagramUpdater != null) {
                        AppContext.diagramUpdater.update();
                    }
                    progressMonitor.addMessage(resourceBundle.getString("ui.progress.updating_view.label"));
                }
            }

            // The view task receives null when the open project was not part of the chain.
            Project viewProject = localProjectNeedsUpdate ? AppContext.projectManager.getCurrentProject() : null;
            BackgroundRunner.invokeLater(new UpdateChainViewTask(this, viewProject));

            progressMonitor.setProgress(100);
            progressMonitor.addMessage(resourceBundle.getString("ui.progress.done.label"));
            progressMonitor.addMessage("\n");
            // Detail reporting takes precedence; the summary is printed only when detail reporting
            // is off and the summary is enabled.
            if (isDetailReportEnabled()) {
                reportDetails(stats);
            } else if (isSummaryEnabled()) {
                reportSummary(stats);
            }

        } catch (Exception e) {
            // Any exception reaching here ends the whole chain, marks the command finished and
            // records the error for getError.
            error = e;
            finished = true;
            progressMonitor.addMessage(resourceBundle.getString("ui.progress.fail.label"));
            ErrorReporter.showException(e);
        } finally {
            AppContext.setMerging(false);
        }
    }

    @Override
    protected boolean isProgressVisible() {
        return true;
    }



    @Override
    public boolean isAutoCloseProgressAfterFinishSucessfully() {
        // 進捗ダイアログを自動で閉じない
        return false;
    }
    
    public Throwable getError() {
        return error;
    }

    /**
     * 参照先のマージが NonCompatibleException で失敗したときのフック。デフォルトは何もしない。
     *
     * @param e 発生した NonCompatibleException
     */
    protected void onMergeFailed(final NonCompatibleException e) {
    }

    /** 個別マージの失敗を進捗ログに記録する。理由があれば理由付きのメッセージを出す。 */
    private void reportMergeFailure(final String fileName, final NonCompatibleException e) {
        String prefix = AppContext.isBatchMode() || isBatchMerge() ? "    \u2192 " : "";
        String details = e.getMessage();
        if (details != null && !details.isEmpty()) {
            String msgPattern = resourceBundle.getString("ui.progress.merge_failed_with_reason.label");
            String msg = MessageFormat.format(msgPattern, fileName, details);
            progressMonitor.addMessage(prefix + msg);
        } else {
            String msgPattern = resourceBundle.getString("ui.progress.merge_failed.label");
            progressMonitor.addMessage(prefix + MessageFormat.format(msgPattern, fileName));
        }
    }

    /** 複数の参照先をまとめてマージするかどうか。Add/Delete のコマンドは対象外。 */
    protected boolean isBatchMerge() {
        // More than one reference path means per-reference failures are reported and counted
        // instead of aborting the run; the add and delete commands are excluded so a failure there
        // always propagates.
        return referPaths != null && referPaths.length > 1
                && !(this instanceof AddReferedModelsCommand)
                && !(this instanceof DeleteReferedModelsCommand);
    }

    /**
     * 参照先モデルを 1 件マージする。
     *
     * @param doc merge target doc
     * @param referPath refPath (absolute or with basePath)
     * @param index refFileIndex (-1 to look it up from the path)
     * @param totalCount batch size
     * @param fileName display name for messages
     * @param rollbackDoOnFail true=rollback on failure
     * @param reportAsReport true=report failure, false=throw
     * @return 0=success, 1=NonCompatibleException, 2=other exception
     */
    protected int mergeReferredModel(final JomtEntityStore doc,
            final String referPath, final int index, final int totalCount,
            final String fileName, final boolean rollbackDoOnFail, final boolean reportAsReport)
            throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {
        // Each reference gets an equal share of a 75 percent progress budget; with four references
        // the weight is 75 / 4 = 18, and with zero the divisor is clamped to 1. Cancellation
        // always propagates. With reportAsReport false, a NonCompatibleException is reported and
        // rethrown, and other exceptions are wrapped in a RuntimeException whose message starts
        // with "MERGE_FAILED_REF:" and the file name.
        try {
            mergeOneReference(doc, referPath, index, 75 / Math.max(1, totalCount));
            return 0;
        } catch (CancelException e) {
            // Rethrown before the generic catch below so cancellation is never turned into a
            // reported failure.
            throw e;
        } catch (NonCompatibleException e) {
            if (reportAsReport) {
                reportMergeFailure(fileName, e);
                return 1;
            }
            // The target transaction is aborted only when the caller asked for it, and any error
            // from the abort is ignored so the original exception is the one rethrown.
            if (rollbackDoOnFail) {
                try { doc.abortTransaction(); } catch (Exception ignored) {}
            }
            reportMergeFailure(fileName, e);
            throw e;
        } catch (Exception e) {
            if (reportAsReport) {
                log.error("Merge failed for referenced model: {}", fileName, e);
                String prefix = reportAsReport ? "    \u2192 " : "";
                String msg = MessageFormat.format(
                        resourceBundle.getString("ui.progress.merge_failed_with_reason.label"),
                        fileName, resourceBundle.getString("ui.progress.merge_failed_see_log.label"));
                progressMonitor.addMessage(prefix + msg);
                return 2;
            } else {
                // Failures other than NonCompatibleException reach the caller wrapped, with the
                // exception kept as the cause.
                throw new RuntimeException("MERGE_FAILED_REF:" + fileName, e);
            }
        }
    }
    
    @Override
    public void updateProject() {
        // Chain mode handles its own projects, transactions and locks, so the current-project flow
        // below is bypassed entirely.
        if (referItems != null && !referItems.isEmpty()) {
            updateProjectChain();
            return;
        }

        // A current project is required; its document is captured before the try so the finally
        // block can abort on it.
        Project p = AppContext.projectManager
                .getCurrentProject();
        JomtEntityStore srcDoc = p.doc;
        ListenerRegistry registry = EntityStore.getListenerRegistry();
        // The auto-save paused state at entry is kept so the finally block can restore it after
        // the commit paused it.
        boolean autoSaveEnabled = AutoSavePrjSeqCommand.isAutoSavePaused();
        try {
            AppContext.setMerging(true);
            // Duplicates are removed before filtering so a missing file is reported only once.
            referPaths = dedupeReferPaths();
            String projName = new File(p.doc.getFilePath()).getName();
            progressMonitor.addMessage(resourceBundle.getString("ui.progress.updating_project.label") + projName + "\"\n");
            // Missing references are reported and dropped here; with all of them dropped, the
            // early return below shows the all-links-broken message.
            if (shouldFilterBrokenLinks()) {
                referPaths = filterExistingPaths(referPaths);
            }
            // An empty list ends the run before any transaction begins; the finally block still
            // runs and marks the command finished.
            if (referPaths == null || referPaths.length == 0) {
                // 更新対象の参照先がない
                updateNeeded = false;
                if (shouldFilterBrokenLinks()) {
                    progressMonitor.addMessage(resourceBundle.getString("ui.progress.all_link_broken_cannot_update.label"));
                    progressMonitor.setProgress(100);
                }
                AppContext.setMerging(false);
                return;
            }
            // Progress runs from 5 before merging to 80 after the last reference, 90 after commit
            // and 100 when done.
            progressMonitor.setProgress(5);

            if (AppContext.applicationContext != null) {
                AppContext.applicationContext.prepareUpdate();
            }
            // A fresh project manager is installed before the bulk update starts.
            AppContext.projectManager = ProjectManager
                    .newInstance();
            FramePresentation.NEED_UPDATED = false;
            // Bulk update mode starts here and is ended after the commit decision; frame updates
            // stay off until the finally block turns them on again.
            BulkUpdate.begin();
            // マージ中は解除し、終了後に元へ戻す
            EntityStore.setListenerRegistry((ListenerRegistry) null);
            // All merges share one transaction on the current document, and the beforeUpdate hook
            // runs inside it.
            srcDoc.beginTransaction();
            beforeUpdate();

            // 参照先プロジェクトのマージ処理
            final boolean batchMerge = isBatchMerge();
            boolean anySuccess = false;
            boolean anyFailure = false;
            // An index of -1 makes updateTaggedValues look up the reference slot from the path. In
            // batch mode a failed merge returns a nonzero code and the loop continues; otherwise
            // the transaction is aborted and the failure is thrown into the catch blocks below.
            for (int index = 0; index < referPaths.length; index++) {
                int result = mergeReferredModel(srcDoc, referPaths[index], -1, referPaths.length,
                        new File(referPaths[index]).getName(), true, batchMerge);
                if (result == 0) {
                    anySuccess = true;
                } else {
                    anyFailure = true;
                }
                // Example with three references: progress becomes 5 + 75 / 3 = 30, then 55, then
                // 80.
                progressMonitor.setProgress(5 + (75 * (index + 1)) / referPaths.length);
            }

            // バッチで 1 件も成功せず失敗があった場合はコミットしない
            if (!batchMerge || anySuccess || !anyFailure) {
                // The commit is skipped only when a batch had failures and no success; for example
                // one success and two failures still commits. Before committing, the hook runs,
                // the converter is reset, the palette is refreshed, the store is flagged as
                // changed, and auto-save is paused.
                onAfterMerge(p);
                progressMonitor.addMessage("\n");
                progressMonitor.addMessage(resourceBundle.getString("ui.progress.commit_transaction.label"));
                ApiElementConverter.getInstance().reset();
                SwingPalettePeer.refresh(srcDoc);
                EntityStore.setChanged(true);
                EntityStore.setSaveNeeded(true);
                // Auto-save is paused for the commit. The finally block restores whatever state was
                // saved at the start.
                AutoSavePrjSeqCommand.setAutoSavePaused(true);

                srcDoc.commitTransaction();
                progressMonitor.setProgress(90);
            }

            // The saved listener registry is reattached once the merges are done; the finally
            // block does the same for paths that leave early.
            EntityStore.setListenerRegistry(registry);
            BulkUpdate.end();

            // An all-failed batch prints only the failure message and skips the undo reset, view
            // refresh and done message.
            if (batchMerge && !anySuccess && anyFailure) {
                progressMonitor.addMessage(resourceBundle.getString("ui.progress.fail.label"));
            } else {
                AppContext.projectManager.getCurrentProject()
                        .clearAllUndoableEdit();
                if (AppContext.diagramUpdater != null) {
                    AppContext.diagramUpdater.update();
                }
                progressMonitor.addMessage(resourceBundle.getString("ui.progress.updating_view.label"));
                BackgroundRunner.invokeLater(new UpdateProjectViewTask(this, p));

                progressMonitor.setProgress(100);
                progressMonitor.addMessage(resourceBundle.getString("ui.progress.done.label"));
                // The add command finishes its own work only after the merge has succeeded.
                if (this instanceof AddReferedModelsCommand) {
                    AddReferedModelsCommand addCmd = (AddReferedModelsCommand) this;
                    progressMonitor.addMessage("\n");
                    addCmd.completeAdd();
                }
            }
        } catch (OutOfMemoryError e) {
            // Error dialogs are suppressed in headless runs, but the error is recorded in every
            // branch, so the finally block appends the failure message.
            if (!AppContext.isHeadless()) {
            ErrorReporter.showError("app", "out_of_memory.message");
            }
            error = e;
        } catch (StackOverflowError e) {
            if (!AppContext.isHeadless()) {
            ErrorReporter.showMessage("app", "stack_overflow_error.message");
            }
            error = e;
        } catch (IOException e) {
            if (AppContext.isHeadless()) {
            } else {
            ErrorReporter.showErrorWithDetail("app", "tell_refer_file_not_exist.message",
                    e.getMessage() != null ? e.getMessage() : "");
            }
            error = e;
        } catch (CancelException e) {
            if (!AppContext.isHeadless()) {
            ErrorReporter.showMessage("app",
                    "tell_open_fail.message");
            }
            error = e;
        } catch (NonCompatibleException e) {
            // Incompatible references go to the overridable hook instead of a dialog; the finally
            // block still runs after the return.
            onMergeFailed(e);
            error = e;
            return;
        } catch (Throwable e1) {
            ErrorReporter.showException(e1);
            error = e1;
        }
        finally {
            // Runs on every exit, including the early return: it clears the merging flag,
            // re-enables frame updates, marks the command finished, aborts the transaction, and
            // restores the listener registry and the saved auto-save state.
            AppContext.setMerging(false);
            if (error != null) {
                progressMonitor.addMessage(resourceBundle.getString("ui.progress.fail.label"));
            }
            FramePresentation.NEED_UPDATED = true;
            finished = true;

            srcDoc.abortTransaction();

            EntityStore.setListenerRegistry(registry);
            AutoSavePrjSeqCommand.setAutoSavePaused(autoSaveEnabled);
        }
    }

    /**
     * reference merge source project
     */
    public void updateReferences(final Project p, final String projectName,
            final String[] referPaths, final int[] indices,
            final ProgressMonitor monitor,
            final boolean[] updateFlags,
            final int[] stats) throws IOException,
            ClassNotFoundException, CancelException, NonCompatibleException {
        // Passing null as the base path makes the overload below fall back to the project's own
        // file path.
        updateReferences(p, projectName, referPaths, indices, monitor, updateFlags, stats, null);
    }

    /**
     * reference merge source project with explicit basePath
     *
     * @param basePath 相対参照パスを絶対パスに変換する基準パス。null または空の場合はプロジェクトのファイルパスを使う。
     */
    public void updateReferences(final Project p, final String projectName,
            final String[] referPaths, final int[] indices,
            final ProgressMonitor monitor,
            final boolean[] updateFlags,
            final int[] stats,
            final String basePath) throws IOException,
            ClassNotFoundException, CancelException, NonCompatibleException {
        // The target project stays current for the whole call so path resolution and tagged-value
        // updates apply to it; the outer finally resets it.
        AppContext.projectManager.setCurrentProject(p);
        // The command's own monitor is kept and restored in the outer finally, so a monitor passed
        // in only applies to this call.
        ProgressMonitor tmpProgressMonitor = progressMonitor;
        ListenerRegistry registry = EntityStore.getListenerRegistry();

        progressMonitor = monitor != null ? monitor : progressMonitor;

        // Example: a base of "/w/A.asta" is used as given; a null or empty base falls back to the
        // project's document path, or null when there is no document.
        this.basePath = (basePath != null && !basePath.isEmpty())
                ? basePath
                : (p != null && p.doc != null ? p.doc.getFilePath() : null);
        try {
            // The field receives the caller's array after in-place normalization. Deduplication is
            // skipped when indices or batch flags are given, because it would shift positions out
            // of line with those arrays.
            setReferPaths(referPaths);
            // 選択済みの参照先を渡された場合は重複排除しない
            this.referPaths = (indices != null || (updateFlags != null && AppContext.isBatchMode()))
                    ? referPaths : dedupeReferPaths();
            if (this.referPaths == null || this.referPaths.length == 0) {
                return;
            }

        // Only references that exist, are readable, have a project extension and are selected by
        // the flags count as updatable.
        int updatableCount = 0;
        // Preselected means flags were given in batch mode; such a run continues into the loop
        // even when nothing is updatable so each reference gets its own message.
        boolean wasPreSelected = (updateFlags != null && AppContext.isBatchMode());
        for (int i = 0; i < this.referPaths.length; i++) {
            String resolvedPath = ReferModelUtil.resolveRefPathToAbsolute(this.referPaths[i], this.basePath);
            File file = new File(resolvedPath);
            boolean exists = file.exists() && file.canRead() && isProjectFile(this.referPaths[i]);
            if (exists && (updateFlags == null || (i < updateFlags.length && updateFlags[i]))) {
                updatableCount++;
            }
        }
        // With nothing to merge, nothing preselected and missing references not included, only the
        // missing references are logged and counted, and no transaction is opened.
        if (updatableCount == 0 && !wasPreSelected && !isIncludeMissingReferences()) {
            // 更新対象がないため、見つからない参照先のログのみ出力する
            String displayName = projectName != null && !projectName.isEmpty()
                    ? projectName : p.doc.getFilePath();
            progressMonitor.addMessage(resourceBundle.getString("ui.progress.updating_project.label") +
                          displayName + "\"\n");
            String prefix = AppContext.isBatchMode() ? "    \u2192 " : "";
            String msgPattern = resourceBundle.getString("ui.progress.reference_projects_not_found.label");
            for (int i = 0; i < this.referPaths.length; i++) {
                String resolvedPath = ReferModelUtil.resolveRefPathToAbsolute(this.referPaths[i], this.basePath);
                File file = new File(resolvedPath);
                boolean exists = file.exists() && file.canRead() && isProjectFile(this.referPaths[i]);
                if (!exists) {
                    String fileName = new File(this.referPaths[i]).getName();
                    progressMonitor.addMessage(prefix + msgPattern + fileName + "\"\n");
                    if (stats != null && stats.length >= 3) {
                        stats[2]++;
                    }
                }
            }
            if (AppContext.isBatchMode()) {
                progressMonitor.addMessage("\n");
            }
            return;
        }

        JomtEntityStore srcDoc = p.doc;
        boolean finallyNeedRollback = false;
        try {
            // Frame updates, bulk mode and the detached listener registry are undone in the inner
            // finally on every exit.
            FramePresentation.NEED_UPDATED = false;
            BulkUpdate.begin();
            EntityStore.setListenerRegistry((ListenerRegistry) null);
            // A transaction is opened only when something will be merged; otherwise the loop below
            // only writes messages and counts.
            boolean doUpdate = updatableCount > 0 || isIncludeMissingReferences();
            if (doUpdate) {
            srcDoc.beginTransaction();
            finallyNeedRollback = true;
            beforeUpdate();
            }

                String displayName = projectName != null && !projectName.isEmpty()
                        ? projectName : p.doc.getFilePath();
                progressMonitor.addMessage(resourceBundle.getString("ui.progress.updating_project.label") +
                              displayName + "\"\n");
                String prefix = AppContext.isBatchMode() ? "    \u2192 " : "";
                String alreadyUpToDateMsgPattern = resourceBundle.getString("ui.progress.already_up_to_date.label");
                String referenceProjectNotFoundMsgPattern =
                        resourceBundle.getString("ui.progress.reference_projects_not_found.label");

                boolean anySuccess = false;
                boolean anyFailure = false;
                // This batch test counts paths only and, unlike isBatchMerge, does not exclude the
                // add and delete commands.
                boolean batchMerge = (this.referPaths != null && this.referPaths.length > 1);
                for (int index = 0; index < this.referPaths.length; index++) {
                    String resolvedPath = ReferModelUtil.resolveRefPathToAbsolute(this.referPaths[index], this.basePath);
                    File file = new File(resolvedPath);
                    String itemName = new File(this.referPaths[index]).getName();
                    if (file.exists() && file.canRead() && isProjectFile(this.referPaths[index])) {
                        boolean update = updateFlags == null || (index < updateFlags.length && updateFlags[index]);
                        if (update) {
                            // Without explicit indices the array position is used as the reference
                            // slot.
                            int fileIndex = (indices != null && index < indices.length) ? indices[index] : index;
                            int result = mergeReferredModel(srcDoc, this.referPaths[index], fileIndex,
                                    this.referPaths.length, itemName, doUpdate, batchMerge);
                            if (result == 0) {
                                anySuccess = true;
                                if (stats != null && stats.length >= 3) {
                                    stats[0]++; // 成功数
                                }
                            } else {
                                anyFailure = true;
                                // A nonzero result arrives only in batch mode, since
                                // single-reference failures are thrown instead. Arrays of five or
                                // more entries also count failures caused by exceptions other than
                                // NonCompatibleException (result 2) in the fifth slot.
                                if (batchMerge && stats != null && stats.length >= 4) {
                                    stats[3]++; // 失敗数
                                }
                                if (batchMerge && result == 2 && stats != null && stats.length >= 5) {
                                    stats[4]++;
                                }
                            }
                        } else {
                            // 既に最新
                            progressMonitor.addMessage(prefix + alreadyUpToDateMsgPattern + itemName + "\"\n");
                            // An existing reference that the flags leave unselected is reported
                            // and counted as already up to date.
                            if (stats != null && stats.length >= 3) {
                                stats[1]++; // 既に最新数
                            }
                        }
                    } else {
                        // 見つからない参照先
                        if (!isIncludeMissingReferences()) {
                            progressMonitor.addMessage(prefix + referenceProjectNotFoundMsgPattern + itemName + "\"\n");
                        }
                        // Missing references are counted as missing only when they are not merged
                        // anyway.
                        if (stats != null && stats.length >= 3 && !isIncludeMissingReferences()) {
                            stats[2]++; // 見つからない数
                        }

                        // When a subclass includes missing references, the merge is attempted even
                        // though the file check failed, and its result is counted like any other
                        // merge.
                        if (isIncludeMissingReferences()) {
                            int fileIndex = (indices != null && index < indices.length) ? indices[index] : index;
                            int result = mergeReferredModel(srcDoc, this.referPaths[index], fileIndex,
                                    this.referPaths.length, itemName, doUpdate, batchMerge);
                            if (result == 0) {
                                anySuccess = true;
                                if (stats != null && stats.length >= 3) {
                                    stats[0]++;
                                }
                            } else {
                                anyFailure = true;
                                if (batchMerge && stats != null && stats.length >= 4) {
                                    stats[3]++;
                                }
                                if (batchMerge && result == 2 && stats != null && stats.length >= 5) {
                                    stats[4]++;
                                }
                            }
                        }
                    }
                }

            if (doUpdate) {
            // バッチで 1 件も成功せず失敗があった場合はロールバック
            if (batchMerge && !anySuccess && anyFailure) {
                // An all-failed batch is rolled back right away and the flag is cleared so the
                // finally block does not abort a second time.
                try {
                    srcDoc.abortTransaction();
                } catch (Exception e) {
                    // ignore rollback failure
                }
                finallyNeedRollback = false;
            } else {
            // On the commit path the hook runs, caches and palette are refreshed, the store is
            // flagged as changed, and the transaction is committed.
            onAfterMerge(p);
                ApiElementConverter.getInstance().reset();
                SwingPalettePeer.refresh(srcDoc);
                EntityStore.setChanged(true);
                EntityStore.setSaveNeeded(true);
                srcDoc.commitTransaction();
                finallyNeedRollback = false; // コミットした場合はロールバック不要

            }
            } // if (doUpdate)

            if (AppContext.isBatchMode()) {
                progressMonitor.addMessage("\n");
            }

        } finally {
            // The flag is still set when an exception escaped after the transaction began, so the
            // open transaction is aborted; an error from the abort is ignored.
            if (finallyNeedRollback) {
                try {
                    srcDoc.abortTransaction();
                } catch (Exception e) {
                    // ignore rollback failure
            }
            }
            EntityStore.setListenerRegistry(registry);
            BulkUpdate.end();
            FramePresentation.NEED_UPDATED = true;
        }
        } finally {
            // Restores the caller's monitor, clears the base path set for this call, and resets
            // the current project, including after the early returns.
            progressMonitor = tmpProgressMonitor;
            this.basePath = null;
            AppContext.projectManager.resetCurrentProject();
        }
    }

    /**
     * Hook called inside the transaction after all merges and before the commit; it is not called
     * when a batch rolls back.
     */
    protected void onAfterMerge(Project project) {
    }
    
    /**
     * Hook called right after the transaction begins and before any reference is merged.
     */
    protected void beforeUpdate() {
    }

    /**
     * 参照先パス配列の重複を排除する。
     *
     * @return 重複を排除した新パス配列。参照先パスが2件未満の場合は元配列をそのまま返す
     */
    protected String[] dedupeReferPaths() {
        // Keeps the first spelling of each reference and drops later ones that resolve to the same
        // absolute path; fewer than two paths are returned unchanged. Resolution depends on
        // basePath or the current store's path, so results can differ between callers.
        if (referPaths == null || referPaths.length < 2) {
            return referPaths;
        }
        List unique = new ArrayList();
        Set seen = new HashSet();
        for (int i = 0; i < referPaths.length; i++) {
            String key = resolvePath(referPaths[i]);
            if (!seen.contains(key)) {
                unique.add(referPaths[i]);
                seen.add(key);
            }
        }
        return (String[]) unique.toArray(new String[0]);
    }

    // ファイルが存在しない参照先も更新対象に含めるか
    protected boolean isIncludeMissingReferences() {
        return false;
    }

    // ファイルが存在しない参照先をフィルタするか
    protected boolean shouldFilterBrokenLinks() {
        return true;
    }

    /**
     * 参照先プロジェクトが実際に存在する項目のみを抽出する。
     * 見つからない参照先はメッセージを出力する。
     *
     * @param paths チェック対象の参照先パス配列
     * @return 存在する参照先のみを抜き出した新しい配列
     */
    protected String[] filterExistingPaths(final String[] paths) {
        // Relative paths are resolved against the current basePath, which can be null here; the
        // kept entries are the original spellings, not the resolved ones.
        if (paths == null || paths.length == 0) {
            return paths;
        }
        List existingPaths = new ArrayList();
        String notFoundPrefix = (AppContext.isBatchMode() ? "    \u2192 " : "")
                + resourceBundle.getString("ui.progress.reference_projects_not_found.label");
        for (String refPath : paths) {
            String resolvedPath;
            // Absolute paths are checked as given, without resolution.
            if (ReferModelUtil.isAbsoluteFilePath(refPath)) {
                resolvedPath = refPath;
            } else {
                resolvedPath = ReferModelUtil.resolveRefPathToAbsolute(refPath, this.basePath);
            }
            File referFile = new File(resolvedPath);
            if (referFile.exists() && referFile.canRead() && isProjectFile(refPath)) {
                existingPaths.add(refPath);
            } else {
                String refFileName = new File(refPath).getName();
                progressMonitor.addMessage(notFoundPrefix + refFileName + "\"\n");
            }
        }

        return (String[]) existingPaths.toArray(new String[0]);
    }


    /**
     * 参照先プロジェクトが存在しない場合1件目のみメッセージを出す
     */
    protected boolean areAllReferencesValid() {
        // Used by execute to refuse a run when a reference is unusable; it reports only the first
        // bad reference.
        return checkReferences(true);
    }
    
    /**
     * 参照先がすべて存在するかをチェックする
     */
    private boolean checkReferences(final boolean shouldTell) {
        // Stops at the first unusable reference and reports it; an empty or null path list counts
        // as invalid.
        if (referPaths == null || referPaths.length == 0) {
            return false;
        }

        for (int i = 0; i < referPaths.length; i++) {
            String refPath = referPaths[i];
            if (!ReferModelUtil.isAbsoluteFilePath(refPath)) {
                // With a base path set, relative paths go through resolvePath; otherwise they are
                // converted by the utility's own rule.
                refPath = (basePath != null && !basePath.isEmpty())
                        ? resolvePath(refPath)
                        : ReferModelUtil.convertRelativeToAbsolute(refPath);
            }
            File referFile = new File(refPath);
            if (!referFile.exists() || !referFile.canRead() || !isProjectFile(referPaths[i])) {
                reportMissingReference(shouldTell, i);
                return false;
            }
        }
        return true;
    }

    /**
     * プロジェクトファイルの拡張子を持つかどうかを判定する。
     *
     * @param path チェック対象のパス
     * @return プロジェクトファイルであれば true
     */
    protected boolean isProjectFile(final String path) {
        // Compares lowercase extensions, so upper-case names match too; a null path throws
        // NullPointerException.
        String lower = path.toLowerCase();
        return lower.endsWith(Project.FILE_EXTENTION)
                || lower.endsWith(Project.FILE_EXTENTION_ASTA)
                || lower.endsWith(Project.FILE_EXTENTION_JUTH);
    }
    
    /**
     * 参照先プロジェクトが見つからない場合のメッセージ出力
     */
    private void reportMissingReference(final boolean shouldTell, final int index) {
        // Only the first missing reference reaches the log, because checkReferences returns right
        // after calling this.
        if (shouldTell) {
            String msgPattern = resourceBundle.getString("ui.progress.reference_projects_not_found.label");
            String fileName = new File(referPaths[index]).getName();
            progressMonitor.addMessage(msgPattern + fileName + "\"\n");
        }
    }
    
    protected void mergeOneReference(final JomtEntityStore targetDoc,
            final String refPath, final int refIndex, final int weight)
            throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {
        // Detailed step messages appear only outside batch mode, and the completion line only in
        // batch mode. Progress rises by weight / 3 twice and the merge gets weight / 3 more; for a
        // weight of 25 that is 8, 8 and 8.
        String prefix = AppContext.isBatchMode() ? "    \u2192 " : "";
        String refFileName = new File(refPath).getName();
        boolean showDetail = !AppContext.isBatchMode();
        if (showDetail) {
            progressMonitor.addMessage(prefix + resourceBundle.getString("ui.progress.start_to_merge.label") + refFileName + "\"\n");
        }
        String stepPrefix = "    ";
        // 参照先を読み込む
        if (showDetail) {
            progressMonitor.addMessage(stepPrefix + resourceBundle.getString("ui.progress.reading.label"));
        }
        // Loading registers a project profile for the store; the finally block below removes it,
        // which requires the load itself to have succeeded.
        JomtEntityStore referModelDoc = loadReferenceStore(resolvePath(refPath));
        try {

        // 参照先がさらに参照しているプロジェクトを先にマージする
        mergeNestedReferences(referModelDoc, resolvePath(refPath));

        // Element ids are collected after the nested merges, so ids that came in from the
        // reference's own references are recorded too.
        String modelIds = buildModelIdList(referModelDoc);

        if (!AppContext.isBatchMode()) {
            progressMonitor.setProgress(progressMonitor.getProgress()
                    + weight / 3);
        }

        // The target becomes the current store before the merge command is created and run.
        EntityStore.setCurrentStore(targetDoc);
        MergeByUUIDCommand command = createMergeCommand();
        command.setTargetStore(targetDoc); // 更新対象のドキュメント
        command.setSourceEntities(referModelDoc.getEntities());
        // Only ids recorded for this reference and not claimed by another reference are included
        // in the merge.
        command.setIncludeModels(collectReferencedModelIds(refPath));
        command.setInteractive(false);
        // prepare, checkConflicts and doMerge must run in this order; the monitor is passed to
        // doMerge only outside batch mode.
        command.prepare();

        if (showDetail) {
            progressMonitor.addMessage(stepPrefix + resourceBundle.getString("ui.progress.checking_conflicts.label"));
        }
        command.checkConflicts();

        if (!AppContext.isBatchMode()) {
            progressMonitor.setProgress(progressMonitor.getProgress()
                    + weight / 3);
        }

        command.doMerge(AppContext.isBatchMode() ? null : progressMonitor,
                weight / 3, showDetail);

        // 参照情報のタグ付き値を更新
        if (showDetail) {
            progressMonitor.addMessage(stepPrefix + resourceBundle.getString("ui.progress.resetting_tagged_values.label"));
        }
        // Rewrites this reference's timestamp and element-id tags after a successful merge.
        updateTaggedValues(refPath, modelIds, refIndex);
        } finally {
            // Removing the profile in finally keeps the temporary store's profile from staying
            // registered when the merge fails.
            UMLProfileManager.instance().removeProjectProfile(referModelDoc);
        }

        if (AppContext.isBatchMode()) {
            progressMonitor.addMessage(prefix + resourceBundle.getString("ui.progress.merge_completed.label") + refFileName + "\"\n");
        }
    }

    /**
     * 読み込んだ参照先ストアが持つ参照先（jude.ref_prj.path.N）を再帰的にマージする。
     */
    private void mergeNestedReferences(final JomtEntityStore store, final String storePath)
            throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {
        // A fresh set per top-level call means loop protection applies only within one reference's
        // nested chain.
        mergeNestedReferences(store, storePath, new HashSet());
    }

    // inProgress は処理中のパスを保持し、循環参照によるループを防ぐ
    private void mergeNestedReferences(final JomtEntityStore store, final String storePath,
            final Set inProgress) throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {
        // Paths are compared as normalized absolute strings so the same file reached by different
        // relative spellings is recognized.
        String storePathKey = JomtUtilities.convertForAllOsString(
                new File(storePath).getAbsolutePath());
        if (inProgress.contains(storePathKey)) {
            return;
        }
        UModel storeModel = ModelUtil.getModel(store);
        // Stores with no reference slots return before any state is switched.
        int nestFileCount = ReferModelUtil.getReferFileNumber(storeModel);
        if (nestFileCount == 0) {
            return;
        }

        // A temporary project wrapper around the loaded store is made current for the nested
        // merges and replaced by the previous project afterwards.
        Project storeProject = new Project(store);
        storeProject.doc.setFilePath(storePath);

        // 相対パスの基準を storePath の親ディレクトリに切り替える
        String previousBasePath = basePath;
        Project previousProject = AppContext.projectManager.getCurrentProject();
        try {
            // Nested relative paths are resolved against the directory of the store file; a path
            // with no parent falls back to the path itself.
            basePath = new File(storePath).getParent();
            if (basePath == null) {
                basePath = storePath;
            }
            AppContext.projectManager.setCurrentProject(storeProject);

            // All nested merges into this store share one transaction, committed in the finally
            // block so merges done before a failure are kept.
            store.beginTransaction();
            try {
            for (int i = 0; i < nestFileCount; i++) {
                UTaggedValue pathTag = SimpleModelElement.getTaggedValue(
                        storeModel, "jude.ref_prj.path." + i);
                // Empty or missing reference slots are skipped, so gaps in the numbering are
                // tolerated.
                if (pathTag == null || pathTag.getValue() == null || pathTag.getValue().getBody() == null) {
                    continue;
                }
                String nestedRefPath = pathTag.getValue().getBody();
                String nestedAbsPath = ReferModelUtil.resolveRefPathToAbsolute(
                        nestedRefPath, basePath);
                String canonicalPath = JomtUtilities.convertForAllOsString(
                        new File(nestedAbsPath).getAbsolutePath());
                // A path already being processed higher up this chain is skipped, which stops A
                // referring to B referring back to A from recursing forever.
                if (inProgress.contains(canonicalPath)) {
                    continue; // ループ防止
                }
                File nestedFile = new File(nestedAbsPath);
                // Missing, unreadable or non-project files are skipped silently at nested levels.
                if (!nestedFile.exists() || !nestedFile.canRead() || !isProjectFile(nestedAbsPath)) {
                    continue;
                }
                JomtEntityStore nestedDoc = null;
                // The path is marked before recursing and unmarked in finally, so a sibling branch
                // can still load the same file later.
                inProgress.add(canonicalPath);
                try {
                    nestedDoc = loadReferenceStore(nestedAbsPath);
                    mergeNestedReferences(nestedDoc, nestedAbsPath, inProgress);

                    // Deeper references are merged into the nested store first, and then the
                    // nested store is merged into this store.
                    EntityStore.setCurrentStore(store);
                    MergeByUUIDCommand nestedCmd = createMergeCommand();
                    nestedCmd.setTargetStore(store);
                    nestedCmd.setSourceEntities(nestedDoc.getEntities());
                    // Nested merges pass an empty include set, unlike the top-level merge, which
                    // passes the ids computed for its reference.
                    nestedCmd.setIncludeModels(new HashSet());
                    nestedCmd.setInteractive(false);
                    nestedCmd.prepare();
                    nestedCmd.checkConflicts();
                    nestedCmd.doMerge(null, 0, false);

                    // Records the nested reference's timestamp and element ids under slot i before
                    // its profile is removed.
                    updateTaggedValues(nestedRefPath, buildModelIdList(nestedDoc), i);
                    UMLProfileManager.instance().removeProjectProfile(nestedDoc);
                    // The model is read again so later iterations read reference tags from the
                    // model as it is after this merge.
                    storeModel = ModelUtil.getModel(store);
                } catch (NonCompatibleException e) {
                    // An incompatible nested reference is skipped after its profile is removed;
                    // other exceptions still propagate after the path is unmarked.
                    if (nestedDoc != null) {
                        try {
                            UMLProfileManager.instance().removeProjectProfile(nestedDoc);
                        } catch (Exception ignore) {
                        }
                    }
                } finally {
                    inProgress.remove(canonicalPath);
                }
            } // for
            } finally {
                store.commitTransaction(); // commit nested merges
            }
        } finally {
            // Restores the base path and current project of the caller, whether the nested merges
            // succeeded or not.
            basePath = previousBasePath;
            AppContext.projectManager.setCurrentProject(previousProject);
        }
    }

    /**
     * 参照先パスを絶対パスに解決する。
     * 基準パスがない場合は現在のストアのファイルパスを基準にする。
     */
    protected String resolvePath(final String refPath) {
        // Absolute paths pass through; a relative path uses basePath, or the current store's file
        // path when basePath is null.
        if (ReferModelUtil.isAbsoluteFilePath(refPath)) {
            return refPath;
        }
        String base = basePath;
        if (base == null) {
            EntityStore doc = AppContext.projectManager.getCurrentStore();
            if (doc != null) {
                base = doc.getFilePath();
            }
        }
        return ReferModelUtil.resolveRefPathToAbsolute(refPath, base);
    }

    protected void notifyProjectUpdated(Project project) {
        // Does nothing without an application context or in headless runs; otherwise the view is
        // refreshed now and a notification task is queued.
        if (AppContext.applicationContext == null || AppContext.isHeadless()) {
            return;
        }
        AppContext.viewManager.refresh(project);
        BackgroundRunner.invokeLater(new NotifyProjectUpdatedTask(this, project));
    }

    /**
     * Factory hook so subclasses can supply a different merge command.
     */
    protected MergeByUUIDCommand createMergeCommand() {
        return new MergeByUUIDCommand();        
    }
    
    /**
     * 参照プロジェクト情報のタグ付き値を更新する。
     */
    protected void updateTaggedValues(final String referenceProjectPath,
            final String modelIds,
            final int refFileIndex) {
        // An explicit index wins; a negative index makes the slot be looked up from the path, and
        // a slot of -1 leaves the tags untouched.
        SimpleModelElement simpleUML = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(ModelUtil
                .getModel());

        // インデックスが指定されていなければパスから求める
        int index = refFileIndex >= 0 ? refFileIndex
                : ReferModelUtil.getReferedFilePathIndex(referenceProjectPath);
        // Example: slot 2 writes "jude.ref_prj.timestamp.2" and "jude.ref_prj.models.2".
        if (index != -1) {
            simpleUML.setTaggedValue("jude.ref_prj.timestamp." + index,
                    getTimestampValue(referenceProjectPath));
            simpleUML.setTaggedValue("jude.ref_prj.models." + index, modelIds);
        }
    }
    
    /**
     * タイムスタンプを取得。
     */
    protected String getTimestampValue(final String referenceProjectPath) {
        // The timestamp lookup uses the builtin-time setting taken from preferences or
        // setUseBuiltinTime.
        return String.valueOf(ReferModelUtil
                .getProjectTimeStampValue(referenceProjectPath, useBuiltinTime));
    }
    
    /**
     * ストア内の要素のIDをカンマ区切りで連結して返す。
     * モデルに付いたタグ付き値は除く。
     */
    private String buildModelIdList(final EntityStore referenceProjectEntityStore) {
        // Tagged values attached directly to the store's model are skipped, and entities that are
        // neither elements nor presentations have no id and are skipped too. Each id is followed
        // by a comma, so two ids give "id1,id2," with a trailing comma.
        UModel model = ModelUtil.getModel(referenceProjectEntityStore);
        StringBuilder modelIdList = new StringBuilder();
        for (Iterator i = referenceProjectEntityStore.entityIterator(); i.hasNext();) {
            Object obj = i.next();
            if (obj instanceof UTaggedValue && ((UTaggedValue) obj).getInvTaggedValue() == model) {
                continue;
            }
            String id = getElementId(obj);
            if (id == null) {
                continue;
            }
            modelIdList.append(id);
            modelIdList.append(",");
        }
        return modelIdList.toString();
    }
    
    /**
     * 参照先プロジェクトを読み込み、補正したストアを返す。
     */
    protected JomtEntityStore loadReferenceStore(final String referPath)
            throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {
        // The store is marked temporary with tracking off before reading. Its profile is
        // registered because callers remove it after merging. Five correction commands then run on
        // it in a fixed order, each with the argument "false".
        JomtEntityStore referenceProjectDoc = new JomtEntityStore();
        referenceProjectDoc.setTemporary(true);
        referenceProjectDoc.setTracking(false);
        referenceProjectDoc.setContents(referenceProjectDoc
                .readFile(referPath));
        Project project = new Project(referenceProjectDoc);
        AppContext.profileManager
                .setProjectProfile(referenceProjectDoc);
        CorrectModelForProjectModelCommand corrector = createProjectModelCommand();
        corrector.setProject(project);
        corrector.setArgument("false");
        executeCommand(corrector);

        CorrectModelForInvalidNamespaceCommand nameSpaceCorrector = new CorrectModelForInvalidNamespaceCommand();
        nameSpaceCorrector.setProject(project);
        nameSpaceCorrector.setArgument("false");
        executeCommand(nameSpaceCorrector);

        CorrectModelForCommentAnnotatedElementCommand comCorrector = new CorrectModelForCommentAnnotatedElementCommand();
        comCorrector.setProject(project);
        comCorrector.setArgument("false");
        executeCommand(comCorrector);

        CorrectUML2Command uml2Corrector = new CorrectUML2Command();
        uml2Corrector.setProject(project);
        uml2Corrector.setArgument("false");
        executeCommand(uml2Corrector);

        CorrectUserDefinedTaggedValueCommand uCorrector =
            new CorrectUserDefinedTaggedValueCommand();
        uCorrector.setProject(project);
        uCorrector.setArgument("false");
        executeCommand(uCorrector);

        // フォントが異なる場合は現在のフォントに合わせる
        JFont font = FontUtils.getCurrentJFont();
        // When the store's font differs from the current font, a project font command retargets
        // the loaded store to the current font.
        JFont storeFont = FontUtils.getStoreJFont(referenceProjectDoc);
        if (!font.equals(storeFont)) {
            SetFontCommand fcommand = new SetProjectFontCommand();
            fcommand.setFont(font);
            fcommand.setEntityStore(referenceProjectDoc);
            executeCommand(fcommand);
        }

        // Diagrams of the loaded store are adjusted last, after all corrections and the font
        // change.
        adjustDiagrams(referenceProjectDoc);

        return referenceProjectDoc;
    }
    
    /**
     * マージ前にモデルの補正を行うコマンドを生成する。
     */
    protected CorrectModelForProjectModelCommand createProjectModelCommand() {
        return new CorrectModelForProjectModelCommand();
    }

    /**
     * マージ対象とする要素のIDリストを作成して返す。
     * 他の参照先にも含まれるIDは除く。
     */
    protected Collection collectReferencedModelIds(final String refPath) {
        // Starts from the ids recorded in this reference's models tag and removes any id recorded
        // for another reference slot. Example: slot 0 holds {a, b, c} and slot 1 holds {b}; for
        // slot 0 the result is {a, c} before package filtering. With no recorded ids the result is
        // an empty set.
        int index = ReferModelUtil.getReferedFilePathIndex(refPath);

        Collection referedModelIds = getReferModelIds(index);

        if (referedModelIds == null || referedModelIds.size() == 0) {
            return new HashSet();
        }
        Collection includeModelIds = new HashSet();
        includeModelIds.addAll(referedModelIds);

            // The loop runs over every reference slot of the current model except this reference's
            // own.
            for (int i = 0; i < ReferModelUtil.getReferFileNumber(); i++) {
                if (i == index) {
                    continue;
                }
                Collection otherProjectModels = getReferModelIds(i);
                if (otherProjectModels == null) {
                    continue;
                }
                includeModelIds.removeAll(otherProjectModels);
            }
        // Package ids survive only under the rule applied by filterPackageIds.
        includeModelIds = filterPackageIds(includeModelIds);
        return includeModelIds;
    }
    
    private Collection getReferModelIds(final int refIndex) {
        // The tag body is split on commas; a missing tag, value or body yields null, which callers
        // treat as no ids.
        UTaggedValue mVal = SimpleModelElement.getTaggedValue(ModelUtil
                .getModel(), "jude.ref_prj.models." + refIndex);
        if (mVal != null && mVal.getValue() != null && mVal.getValue().getBody() != null) {
            return ClassChecks.splitToList(mVal.getValue().getBody(), ",");
        }
        return null;
    }

    /**
     * パッケージのIDは、その内容がすべて対象に含まれる場合にのみ残す。
     */
    private Collection filterPackageIds(final Collection referModelIds) {
        // Ids are looked up in the current store: non-package ids and ids not found there are
        // kept, excluded packages are dropped, empty packages are kept, and other packages become
        // candidates. With no current store the ids are returned unfiltered. Example: package P
        // owning c1 and c2 is kept for {P, c1, c2} but dropped for {P, c1}.
        EntityStore targetDoc = AppContext.projectManager.getCurrentStore();
        if (targetDoc == null) {
            return referModelIds;
        }
        Map entityMap = ModelUtil.createIdMap(targetDoc.getEntities());
        Collection result = new HashSet();
        List candidates = new ArrayList();
        for (Object obj : referModelIds) {
            String id = (String) obj;
            Object elem = entityMap.get(id);
            if (elem instanceof UPackage) {
                if (ModelKindUtil.isExcludedPackage((UPackage) elem)) {
                    continue;
                }
                List children = getPackageContents((UPackage) elem);
                if (children.isEmpty()) {
                    result.add(id);
                } else {
                    candidates.add(elem);
                }
            } else {
                result.add(id);
            }
        }
        // Candidates are checked after all non-package ids are collected, and a package accepted
        // here can help a later candidate that contains it.
        for (Object obj : candidates) {
            UPackage pkg = (UPackage) obj;
            if (isPackageFullyReferenced(pkg, result)) {
                result.add(pkg.getId());
            }
        }
        return result;
    }

    private List getPackageContents(final UPackage pkg) {
        // Contents are the package's owned elements plus its behaviors.
        List result = new ArrayList();
        result.addAll(pkg.getAllOwnedElements());
        result.addAll(pkg.getBehavior());
        return result;
    }

    private boolean isPackageFullyReferenced(final UPackage pkg, final Collection result) {
        // A child counts as covered if its id is in the result or, for a nested package, if that
        // package is itself fully covered; any other uncovered child makes the whole package fail.
        for (Object obj : getPackageContents(pkg)) {
            if (result.contains(getElementId(obj))) {
                continue;
            }
            if (obj instanceof UPackage) {
                if (!isPackageFullyReferenced((UPackage) obj, result)) {
                    return false;
                }
                continue;
            }
            return false;
        }
        return true;
    }

    private String getElementId(final Object obj) {
        // Only elements and presentations have ids here; anything else yields null and is treated
        // as uncovered or skipped by callers.
        if (obj instanceof UElement) {
            return ((UElement) obj).getId();
        } else if (obj instanceof IUPresentation) {
            return ((IUPresentation) obj).getId();
        }
        return null;
    }

    
    @Override
    public void execute() {
        // Batch runs call updateProject directly, skipping the validity check, the lock check and
        // the superclass execute.
        if (AppContext.isBatchMode()) {
            updateProject();
            return;
        }
        // Chain mode skips the reference validity check; otherwise every reference path must
        // exist, be readable and have a project extension.
        if (referItems != null && !referItems.isEmpty() || areAllReferencesValid()) {
            // The first locked external project stops the whole run before anything is loaded; a
            // dialog names it unless headless, and updateNeeded is cleared.
            if (isLockCheckRequired() && referItems != null && !referItems.isEmpty()) {
                boolean isLockState = !SystemSettings.getEdition().equals("J")
                        && AppContext.preferences.getBoolean("file.lock_project_file");
                Set<String> referedModelPaths = new HashSet<>();
                for (Object obj : referItems) {
                    ReferedModelEntry item = (ReferedModelEntry) obj;
                    String filePath = item.referenceFilePath != null ? item.referenceFilePath : "";
                    if (!filePath.isEmpty()) {
                        referedModelPaths.add(filePath);
                    }
                }
                // Paths are collected into a set first, so each external project is checked once
                // even if many entries point into it.
                for (String checkPath : referedModelPaths) {
                    if (ProjectFileLock.getInstance().check(checkPath, isLockState) != 0) {
                        if (!AppContext.isHeadless()) {
                            ErrorReporter.showMessage("app", "tell_owner_locked_cannot_operate.message", new Object[]{new File(checkPath).getName()});
                        }

                        updateNeeded = false;
                        return;
                    }
                }
            }

            // prepareUpdate runs before the superclass starts the command.
            if (AppContext.applicationContext != null) {
                AppContext.applicationContext.prepareUpdate();
            }
            super.execute();
            return;
        }
        // Reached when there are no reference items and a reference is invalid.
        updateNeeded = false;
    }

    /**
     * タイムスタンプの取得元を設定する。
     */
    public void setUseBuiltinTime(final boolean b) {
        useBuiltinTime = b;
    }
    
    @Override
    public void postOperation() {
        // Auto-save runs after the command completes, outside the merge transaction.
        autoSaveAfterUpdate();
    }

    /**
     * 正常に完了した場合にプロジェクトの自動保存を行う。
     */
    private void autoSaveAfterUpdate() {
        // Auto-save is attempted only when the status is 0 and progress reached 100, which the
        // failure and all-failed batch paths do not reach; the pause is lifted first so the
        // auto-save command can decide whether to save.
        if (getStatus() == 0 && progressMonitor.getPercentage() == 100) {
            // The pause is lifted before the save command runs.
            AutoSavePrjSeqCommand.setAutoSavePaused(false);
            AutoSavePrjSeqCommand cmd = new AutoSavePrjSeqCommand();
            if (cmd.shouldAutoSave()) {
                this.executeCommand(cmd);
            }
        }
    }

    private void adjustDiagrams(EntityStore doc) {
        // All diagrams of the given store are passed to the adjust command in one call.
        executeCommand(new AdjustDiagramCommand(doc, ModelUtil.getDiagrams(doc)));
    }
}
