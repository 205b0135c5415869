/*
 * Adds referenced-model files to a project: either the currently open project, through the parent
 * class's update, or a project file given by canonicalPath, which is loaded from disk, merged into
 * inside a transaction and saved back. Before any merge, areAllReferencesValid checks every entry
 * of referPaths and stops at the first problem by clearing updateNeeded. The checks cover
 * existence, readability, project extension, reference to the open project or to the target
 * itself, duplicates against existing references, and reference cycles. canonicalPath must be
 * called before execute for the file route to be taken, because projectPath decides the lock
 * check, how relative paths are resolved and which branch updateProject follows. While merging
 * into a loaded file, targetModel redirects updateTaggedValues to that file's model.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.golf.model.ListenerRegistry;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelChangeNotifier;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.BackgroundRunner;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.ProjectFileLock;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ReferedModelManagementDialog;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingPalettePeer;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

import unnamed.ApiElementConverter;

// 参照モデルを追加する Command。
// projectPath が指定されている場合は、そのプロジェクトファイルに参照を追加して保存する。
public class AddReferedModelsCommand extends UpdateReferedModelsCommand {

    /**
     * Set by canonicalPath. When null or empty the command works on the current project; otherwise
     * it is the file that gets locked, the base for relative reference paths, and the file that
     * updateReferProject saves.
     */
    private String projectPath;
    /**
     * Only updateReferProject sets this, for its merge loop, and it sets it back to null after the
     * loop and in every catch block.
     */
    private UModel targetModel; // マージ先のUModel(nullの場合はModelUtil.getCurrentModel()を使用)
    private int[] selectedIds; // ダイアログで選択された行のID配列
    /**
     * When non-empty, any reference path found in this chain is reported as circular before the
     * file-based cycle scan runs.
     */
    private String[] referChain; // 参照連鎖(循環参照チェック用)

    /**
     * In headless mode nothing is shown. Otherwise the exception's own message is shown as is,
     * with a generic resource message used only when that message is null or empty.
     */
    @Override
    protected void onMergeFailed(NonCompatibleException e) {
        if (AppContext.isHeadless()) {
            return;
        }
        String msg = e.getMessage();
        if (msg != null && !msg.isEmpty()) {
            ErrorReporter.showMessage(msg);
        } else {
            ErrorReporter.showMessage("app", "noncompatible_model_error.message");
        }
    }

    /**
     * 規範パスをセットします。
     * 
     * @param cpath
     *            モデルのパス
     */
    public void canonicalPath(String cpath) {
        // Setting a non-empty path here makes execute check that file's lock and makes
        // updateProject take the updateReferProject branch.
        projectPath = cpath;
    }

    /**
     * 参照連鎖をセットします。
     * 循環参照チェックに使用します。
     * 
     * @param chain
     *            参照チェーン配列
     */
    public void setReferChain(String[] chain) {
        this.referChain = chain;
    }

    /**
     * ダイアログで選択された行のID配列をセットします。
     * 
     * @param ids
     *            選択された行のID配列
     */
    public void setSelectedIds(int[] ids) {
        this.selectedIds = ids;
    }

    /**
     * ダイアログテーブルの選択行を復元するための保留インデックス配列をセットします。
     * 
     * @param dialog
     *            選択を復元するダイアログ
     */
    public void applySelectedIds(ReferedModelManagementDialog dialog) {
        // A null selection becomes an empty array, so the dialog always receives a non-null index
        // array.
        dialog.setPendingSelectionIndices(selectedIds != null ? selectedIds : new int[0]);
    }

    /**
     * マージ結果を進捗テキストに出力します。
     */
    void reportSummary() {
        // Counts referPaths as they are now, which in updateReferProject is after de-duplication
        // and filtering. For example, 3 paths fill {0} in the resource pattern with 3; when there
        // are no paths, nothing is written.
        int n = referPaths != null ? referPaths.length : 0;
        if (n <= 0) {
            return;
        }
        // The line is added only when the resource pattern exists and is non-empty.
        String pattern = resourceBundle.getString("ui.progress.add_summary.label");
        if (pattern != null && !pattern.isEmpty()) {
            progressMonitor.addMessage(MessageFormat.format(pattern, n));
        }
    }

    /**
     * 参照モデルの追加を終え、マージ結果を進捗テキストに出力します。
     */
    void completeAdd() {
        reportSummary();
    }

    /**
     * 参照しているファイルのすべてが存在するかを返します。
     * 
     * @return すべて存在するなら true
     */
    @Override
    protected boolean areAllReferencesValid() {
        // A null or empty list is invalid, so a merge never starts with nothing to add.
        if (referPaths == null || referPaths.length == 0) {
            return false;
        }
        // すべてのファイルが存在するかチェック
        for (int i = 0; i < referPaths.length; i++) {
            // Each path is checked in order. The first failure shows one message, unless the app
            // is headless, and returns false, so later paths are not examined.
            String absPath = resolveAbsolutePath(referPaths[i]);
            File referFile = new File(absPath);
            // A directory fails here just as a missing path does.
            if (!referFile.exists() || !referFile.isFile()) {
                if (!AppContext.isHeadless()) {
                    ErrorReporter.showMessage(
                            "app",
                            "tell_refer_file_not_exist_when_add.message",
                            new Object[] { referPaths[i] });
                }
                return false;
            }
            
            // ファイルアクセス権チェック
            if (!referFile.canRead()) {
                if (!AppContext.isHeadless()) {
                    ErrorReporter.showMessage(
                        "app",
                        "tell_refer_file_not_exist_when_add.message",
                        new Object[] { referPaths[i] });
                }
                return false;
            }

            // ファイル拡張子チェック
            if (!isProjectFile(referPaths[i])) {
                if (!AppContext.isHeadless()) {
                    ErrorReporter.showError("app", "tell_incorrect_file_extension.message");
                }
                return false;
            }
        }
        // 編集中のプロジェクト自身を参照しようとしていないかチェック
        if (runUpdateInChain()) {
            if (!AppContext.isHeadless()) {
                ErrorReporter.showError("app", "tell_no_self_refer.message");
            }
            return false;
        }
        // インポート先プロジェクト自身を参照しようとしていないかチェック
        if (autoSaveAfterUpdate()) {
            if (!AppContext.isHeadless()) {
                ErrorReporter.showError("app", "tell_no_target_self_refer.message");
            }
            return false;
        }

        // 重複チェック
        // すでに参照済みのファイルと同じファイルをインポートしようとしていないかチェック
        String[] originalPaths = collectReferPaths();

        for (int i = 0; i < referPaths.length; i++) {
            // Both sides go through getAbsolutePath and convertForAllOsString, so plain string
            // equality can match the same file written with different separators.
            String targetAbsPath = JomtUtilities.convertForAllOsString(
                    new File(resolveAbsolutePath(referPaths[i]))
                            .getAbsolutePath());
            for (String original : originalPaths) {
                if (original != null && original.equals(targetAbsPath)) {
                    if (!AppContext.isHeadless()) {
                        ErrorReporter.showErrorWithDetail("app",
                                "refer_file_duplicate.message",
                                ("\n" + referPaths[i]));
                    }
                    return false;
                }
            }
        }
        // 循環参照チェック
        String importTarget = null;
        // importTarget stays null when working on the current project, and it is passed on as null
        // to the cycle checks and to the cycle-path message.
        if (projectPath != null && !projectPath.isEmpty()) {
            importTarget = projectPath;
        }

        for (int i = 0; i < referPaths.length; i++) {
            String targetAbsPath = JomtUtilities.convertForAllOsString(
                    new File(resolveAbsolutePath(referPaths[i]))
                            .getAbsolutePath());
            // A cycle found for any single path rejects the whole batch. The message shows the
            // cycle path built from referChain, or just the file name when none can be built.
            if (isCircularRefer(importTarget, targetAbsPath)) {
                if (!AppContext.isHeadless()) {
                    String pathStr = ReferModelUtil.getCyclePathString(
                            importTarget, targetAbsPath, referChain);
                    // getCyclePathString()が空文字列またはnullを返した場合はファイル名のみを表示
                    if (pathStr == null || pathStr.isEmpty()) {
                        pathStr = new File(referPaths[i]).getName();
                    }
                    Object[] args = new Object[] { pathStr };
                    ErrorReporter.showMessage("app", "tell_refer_circular.message",
                            args);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * インポートしようとしているファイルが現在編集中のプロジェクト自身かを判定します。
     * 
     * @return 同一ファイルなら true
     */
    private boolean runUpdateInChain() {
        // 編集中のプロジェクトのファイルパスを取得
        String currentModelPath = null;
        {
            // If there is no project manager or no current project, the default project is used;
            // if that has no document either, no self-reference is reported.
            Project activeProject = (AppContext.projectManager != null)
                    ? AppContext.projectManager.getCurrentProject() : null;
            if (activeProject == null) {
                activeProject = AppContext.getDefaultProject();
            }
            if (activeProject != null && activeProject.doc != null) {
                currentModelPath = JomtUtilities.convertForAllOsString(
                        activeProject.doc.getFilePath());
            }
        }

        if (currentModelPath == null) {
            return false;
        }
        // Each reference is resolved the same way as in the other checks, and the first one equal
        // to the open project's path returns true.
        for (int i = 0; i < referPaths.length; i++) {
            String absPath = resolveAbsolutePath(referPaths[i]);
            if (absPath.equals(currentModelPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when projectPath is unset. Otherwise it compares each resolved reference with
     * projectPath made absolute and normalized, and returns true on the first match.
     */
    private boolean autoSaveAfterUpdate() {
        if (projectPath == null || projectPath.isEmpty()) {
            return false;
        }
        String importTarget = JomtUtilities.convertForAllOsString(
                new File(projectPath).getAbsolutePath());
        for (int i = 0; i < referPaths.length; i++) {
            String absPath = resolveAbsolutePath(referPaths[i]);
            if (absPath.equals(importTarget)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The in-memory chain is tested first; if the path is not found there, wouldCreateCycle scans
     * the files starting from importTargetFilePath. Either check returning true reports a cycle.
     */
    private boolean isCircularRefer(String importTargetFilePath,
            String currentFilePath) {
        // 第一の基準: メモリ上の参照連鎖チェーン
        // referChainが指定されている場合、その中にcurrentFilePathが存在するかをチェック
        if (referChain != null && referChain.length >= 1) {
            if (ReferModelUtil
                    .isPathInChain(currentFilePath, referChain)) {
                return true;
            }
        }
        // 第二の基準: ファイル走査による循環参照チェック
        return ReferModelUtil.wouldCreateCycle(importTargetFilePath,
                currentFilePath);
    }

    /**
     * 相対パスの場合はprojectPathを基準に絶対パスへ変換します。
     */
    private String resolveAbsolutePath(String refPath) {
        // An absolute path is only made absolute and normalized. A relative path is resolved
        // against projectPath when it is set, and otherwise through convertRelativeToAbsolute.
        if (ReferModelUtil.isAbsoluteFilePath(refPath)) {
            return JomtUtilities.convertForAllOsString(
                    new File(refPath).getAbsolutePath());
        }
        if (projectPath != null && !projectPath.isEmpty()) {
            return ReferModelUtil.resolveRefPathToAbsolute(refPath, projectPath);
        }
        return ReferModelUtil.convertRelativeToAbsolute(refPath);
    }

    /**
     * インポート先プロジェクトファイルのロックを取得してから、親クラスの処理を呼び出します。
     */
    @Override
    public void execute() {
        // インポート先プロジェクトファイルのロック
        if (projectPath != null && !projectPath.isEmpty()) {
            // basePath takes projectPath before the lock check, so the inherited processing
            // resolves paths against the import target.
            basePath = projectPath;
            // The lock check is shared only outside edition "J" and only when the
            // file.lock_project_file preference is on.
            boolean sharedLock = !SystemSettings.getEdition().equals("J")
                    && AppContext.preferences
                            .getBoolean("file.lock_project_file");
            int result = ProjectFileLock.getInstance().check(projectPath, sharedLock);
            // Any nonzero result means the file cannot be operated on. The file name is shown,
            // updateNeeded is cleared, and the parent's execute is never called.
            if (result != 0) {
                if (!AppContext.isHeadless()) {
                    ErrorReporter.showMessage(
                        "app",
                        "tell_owner_locked_cannot_operate.message",
                        new Object[] { new File(projectPath).getName() });
                }
                updateNeeded = false;
                return;
            }
        }
        // 親クラスのexecuteを呼び出す
        super.execute();
    }

    /**
     * 参照ファイルの絶対パスのリストを取得します(重複チェック用)。
     */
    private String[] collectReferPaths() {
        if (projectPath != null && !projectPath.isEmpty()) {
            // インポート先プロジェクトの既存の参照を収集
            try {
                // The target is loaded from disk only to read its references. If loading or
                // reading throws, an empty array is returned and the duplicate check then finds
                // nothing.
                Project ip = ProjectLoader.load(
                        new File(projectPath), true);
                UModel rm = ModelUtil.getModel(ip.doc);
                String[] relPaths = ReferModelUtil.getAllReferedFilePaths(rm);
                String[] absPaths = new String[relPaths.length];
                for (int i = 0; i < relPaths.length; i++) {
                    // Null entries stay null in the result; the others are resolved against
                    // projectPath and then normalized like the paths they are compared with.
                    if (relPaths[i] != null) {
                        absPaths[i] = ReferModelUtil.resolveRefPathToAbsolute(
                                relPaths[i], projectPath);
                        absPaths[i] = JomtUtilities.convertForAllOsString(
                                new File(absPaths[i]).getAbsolutePath());
                    }
                }
                return absPaths;
            } catch (Exception e) {
                return new String[0];
            }
        }
        // 通常呼び出し時
        // （既存の参照ファイルの絶対パスを取得）
        String[] absolutePaths = ReferModelUtil.getAllReferedAbsoluteFilePaths();
        for (int i = 0; i < absolutePaths.length; i++) {
            if (absolutePaths[i] != null) {
                absolutePaths[i] = JomtUtilities.convertForAllOsString(
                        new File(absolutePaths[i]).getAbsolutePath());
            }
        }
        return absolutePaths;
    }

    /**
     * 参照モデル要素IDを取得します。 このコマンドでは常に空のセットを返します。
     * 
     * @param originAbst
     *            規範パス
     */
    @Override
    protected Collection collectReferencedModelIds(String originAbst) {
        // 空のセットを返す
        return new HashSet();
    }

    /**
     * 参照ファイルの情報をUMLモデルに記録します。 数値情報とファイルパスと最終更新日時を設定します。
     * 
     * @param fpath
     *            ファイルパス
     * @param importedIds
     *            インポートされたモデルIDの文字列
     * @param index
     *            参照ファイルインデックス
     */
    @Override
    protected void updateTaggedValues(String fpath, String importedIds,
            int index) {
        // During updateReferProject's merge this writes into the loaded target's model; at any
        // other time it writes into the current model.
        UModel rm = (targetModel != null) ? targetModel : ModelUtil.getModel();

        SimpleModelElement sme = (SimpleModelElement) SimpleUmlUtil
                .getSimpleUml(rm);

        // num is always the count plus one, and a negative index picks slot defaultNo. For
        // example, with 2 existing references and index -1, num becomes "3" and the values go to
        // path.2, timestamp.2 and models.2.
        int defaultNo = ReferModelUtil.getReferFileNumber(rm);
        String num = String.valueOf(defaultNo + 1);

        // タグ付き値の保存先インデックス
        // indexが有効値(>=0)の場合はそのスロットに、それ以外の場合はdefaultNoに保存する。
        int slotIndex = (index >= 0) ? index : defaultNo;

        sme.setTaggedValue("jude.ref_prj.num", num);
        // Each reference stores a path, a timestamp and model IDs under the same slot number.
        sme.setTaggedValue("jude.ref_prj.path." + slotIndex, fpath);
        // 最終更新日時を追加
        sme.setTaggedValue("jude.ref_prj.timestamp." + slotIndex,
                getTimestampValue(fpath));
        sme.setTaggedValue("jude.ref_prj.models." + slotIndex, importedIds);
    }

    /**
     * 参照モデルを追加してプロジェクトを更新します。
     * projectPath が指定されている場合は、そのプロジェクトファイルを更新します。
     */
    @Override
    public void updateProject() {
        // Without a target file, validation runs here and the parent then updates the current
        // project; with one, updateReferProject runs its own validation.
        if (projectPath == null || projectPath.isEmpty()) {
            // すべての参照ファイルが有効か確認
            if (!areAllReferencesValid()) {
                updateNeeded = false;
                return;
            }
            super.updateProject();
        } else {
            updateReferProject();
        }
    }

    /**
     * インポート先プロジェクトファイルに参照モデルを追加して保存します。
     */
    private void updateReferProject() {
        if (!areAllReferencesValid()) {
            updateNeeded = false;
            return;
        }
        File projectFile = new File(projectPath);
        // basePrj is taken before the current project is switched, so the deferred notification
        // later goes to the project that was open.
        final Project basePrj = AppContext.projectManager
                .getCurrentProject();
        Project itgtPrj; // インポート対象プロジェクト
        try {
            // The target is loaded fresh and its file path set to projectPath so the later save
            // writes back to the same file. If loading fails, the command ends without a message
            // and with updateNeeded false.
            itgtPrj = ProjectLoader.load(projectFile, true);
            itgtPrj.doc.setFilePath(projectPath);
        } catch (Exception ex) {
            updateNeeded = false;
            return;
        }
        JomtEntityStore doc = itgtPrj.doc;
        // The global listener registry is saved here; it is cleared during the transaction and
        // restored in finally on every path.
        ListenerRegistry savedUpdateDecl = EntityStore.getListenerRegistry();
        String projectFileName = projectFile.getName();
        Project preActiveProject = AppContext.projectManager
                .getCurrentProject();
        // The loaded project is current only for the duration of the merge; finally restores
        // preActiveProject.
        AppContext.projectManager.setCurrentProject(itgtPrj);
        basePath = projectPath;
        boolean notifierSuspended = false;
        try {
            AppContext.setUpdatingReferences(true);
            ModelChangeNotifier.suspend();
            // The flag records whether resume is still owed, so finally resumes the notifier only
            // when the success path has not already done so.
            notifierSuspended = true;

            // Paths are de-duplicated and, when broken links are filtered, reduced to the files
            // that exist. If none remain, nothing is merged; the "all links broken" message
            // appears only when filtering is on.
            referPaths = this.dedupeReferPaths();
            progressMonitor.addMessage(resourceBundle
                    .getString("ui.progress.updating_project.label")
                    + projectFileName + "\"\n");
            if (shouldFilterBrokenLinks()) {
                referPaths = filterExistingPaths(referPaths);
            }
            if (referPaths == null || referPaths.length == 0) {
                updateNeeded = false;
                if (shouldFilterBrokenLinks()) {
                    progressMonitor.addMessage(resourceBundle
                            .getString("ui.progress.all_link_broken_cannot_update.label"));
                    progressMonitor
                            .setProgress(100);
                }
                AppContext.setUpdatingReferences(false);
                return;
            }
            // Progress is 5 at the start, 5 to 80 across the merge loop, 90 after the save and 100
            // at the end. For example, with n=4 the first step is 5+75*1/4 = 23 by integer
            // division, and the last is 80.
            progressMonitor.setProgress(5);
            targetModel = ModelUtil.getModel(doc);
            // The listener registry is null while the transaction runs and is restored right after
            // the save.
            EntityStore.setListenerRegistry((ListenerRegistry) null);
            doc.beginTransaction();

            beforeUpdate();

            int n = referPaths.length;
            for (int i = 0; i < n; i++) {
                // Index -1 makes updateTaggedValues put each reference in the next free slot.
                mergeReferredModel(doc, referPaths[i], -1, n,
                        new File(referPaths[i]).getName(), true, false);
                progressMonitor.setProgress(5 + 75 * (i + 1) / n);
            }
            targetModel = null;

            onAfterMerge(basePrj);
            progressMonitor.addMessage("\n");
            progressMonitor.addMessage(resourceBundle
                    .getString("ui.progress.commit_transaction.label"));

            // コミット
            ApiElementConverter.getInstance().reset();
            SwingPalettePeer.update(doc);
            EntityStore.setChanged(true);
            EntityStore.setSaveNeeded(true);
            // The changed and save-needed flags are set before the commit, and the target is saved
            // to projectPath only after a successful commit.
            doc.commitTransaction();

            // インポート先プロジェクトファイルに保存
            itgtPrj.doc.save(projectPath);
            progressMonitor.setProgress(90);

            // selectedIds を final 変数にコピー（ラムダ内で参照するため）
            final int[] idsSnapshot = (selectedIds != null) ? selectedIds : new int[0];
            // Listeners and the notifier are restored before the view update is scheduled, so the
            // deferred notification runs with both in place.
            EntityStore.setListenerRegistry(savedUpdateDecl);
            ModelChangeNotifier.resume();
            notifierSuspended = false;
            progressMonitor.addMessage(resourceBundle
                    .getString("ui.progress.updating_view.label"));
            // Runs later through BackgroundRunner. It notifies views of basePrj and, when
            // targetView is the management dialog, hands it the selection snapshot taken above.
            BackgroundRunner.invokeLater(() -> {
                notifyProjectUpdated(basePrj);
                // ビュー更新後にダイアログの選択復元を行う
                if (targetView instanceof ReferedModelManagementDialog dlg) {
                    dlg.setPendingSelectionIndices(idsSnapshot);
                }
            });
            progressMonitor.setProgress(100);
            progressMonitor.addMessage(resourceBundle.getString("ui.progress.done.label"));
            progressMonitor.addMessage("\n");
            // マージ完了サマリメッセージを出力
            reportSummary();
        } catch (OutOfMemoryError ex) {
            // For memory or stack exhaustion, the transaction is rolled back without letting a
            // rollback failure hide the error, the error is recorded, and execution falls through
            // to finally.
            targetModel = null;
            abortQuietly(doc);
            if (!AppContext.isHeadless()) {
                ErrorReporter.showError("app", "out_of_memory.message");
            }
            error = ex;
        } catch (StackOverflowError ex) {
            targetModel = null;
            abortQuietly(doc);
            if (!AppContext.isHeadless()) {
                ErrorReporter.showWarning(
                        "app", "stack_overflow_error.message");
            }
            error = ex;
        } catch (NonCompatibleException ex) {
            targetModel = null;
            // Incompatibility is reported through onMergeFailed and clears updateNeeded. The
            // return still runs finally.
            abortQuietly(doc);
            // 非互換エラーは専用ダイアログで表示
            onMergeFailed(ex);
            error = ex;
            updateNeeded = false;
            return;
        } catch (final Exception ex) {
            // Any other exception is rolled back, recorded and shown; a failing rollback is
            // ignored.
            targetModel = null;
            try {
                doc.abortTransaction();
            } catch (Exception abortEx) {
                // ロールバック失敗は握りつぶし（元の例外を優先）
            }
            error = ex;
            ErrorReporter.showException(ex);
        } finally {
            AppContext.setUpdatingReferences(false);
            // マージ編集セッションの Declarations を確実に復元
            EntityStore.setListenerRegistry(savedUpdateDecl);
            if (notifierSuspended) {
                ModelChangeNotifier.resume();
            }
            // Cleanup order: the reference-update flag, listeners and notifier are restored first,
            // then the previous current project and basePath are put back.
            AppContext.projectManager.setCurrentProject(preActiveProject);
            basePath = null;
            if (error != null) {
                progressMonitor.addMessage(resourceBundle
                        .getString("ui.progress.fail.label"));
            }
            // The refresh flags are set on every path, including failures and the empty-path
            // return.
            FramePresentation.NEED_UPDATED = true;
            needsRefresh = true;
        }
    }

    /**
     * Shared by the error and incompatibility catches of updateReferProject.
     */
    private static void abortQuietly(JomtEntityStore doc) {
        try {
            doc.abortTransaction();
        } catch (Exception abortEx) {
            // ロールバック失敗は握りつぶし（元の例外を優先）
        }
    }

}
