/*
 * Changes the stored path of one referenced project file in a model's tagged values. A caller sets
 * originalPath directly or through setReferInfo, which also supplies the reference index and
 * owning project file. It may also set a reference chain and a preset path, then calls execute and
 * reads isSucceeded. execute opens the store either by loading projectPath or from the current
 * project, gets a new path from selectReferPath, checks the file lock for loaded files, writes the
 * path and timestamp tagged values in a transaction, and saves loaded files afterwards.
 * selectReferPath opens a dialog only when no path was preset, and it rejects unchanged, blank,
 * wrongly suffixed, self, duplicate or circular references.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.ProjectFileLock;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.jomt.jview.AddFileDialog;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ReferedModelEntry;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.SwingFrameFacade;

/**
 * 参照を変更するコマンドです。<br>
 */
public class ModifyReferencedPathCommand extends BaseCommand {

    /** 参照前のパス */
    private String originalPath;

    /** 選択後のパス */
    protected String selectedPath;

    /** 編集対象のプロジェクトパス */
    private String projectPath;

    /** 参照ファイルインデックス（-1の場合は originalPath から検索） */
    private int referIndex = -1;

    /** 参照チェーン（循環検出用） */
    private String[] referChain;

    /** 処理が成功したかどうか */
    private boolean succeeded = true;

    /** 親ダイアログ */
    private JDialog dialog = null;

    /**
     * 親ダイアログを設定します。<br>
     *
     * @param dialog ダイアログ
     */
    public void setDialog(final JDialog dialog) {
        // When set, the dialog becomes the owner of the file dialog opened in selectReferPath;
        // otherwise the main frame is used.
        this.dialog = dialog;
    }

    /**
     * 参照パスを変更します。<br>
     */
    @Override
    public void execute() {
        // A missing original path marks failure at once, since every later check compares against
        // it.
        if (originalPath == null || originalPath.equals("")) {
            succeeded = false;
            return;
        }
        // A preset index is used as is, so referIndex 2 means slot 2; with the default -1 the slot
        // is looked up by originalPath, and a negative result marks failure.
        int index = referIndex >= 0 ? referIndex : ReferModelUtil.getReferedFilePathIndex(originalPath);
        if (index < 0) {
            succeeded = false;
            return;
        }

//--- LOCAL DECLARATION ---
        EntityStore store;
        Project project = null;
        boolean openedFromFile = false;

        // A non-empty projectPath means the model belongs to a project in the reference chain, so
        // that file is loaded into its own store, and any load error marks failure silently.
        if (projectPath != null && !projectPath.isEmpty()) {
            // 参照チェーン上のモデルの場合、プロジェクトファイルから取得
            try {
                project = ProjectLoader.load(new File(projectPath), true);
                store = project.doc;
                openedFromFile = true;
            } catch (Exception e) {
                succeeded = false;
                return;
            }
        } else {
            // 従来動作：現在のプロジェクトから取得
            Project activeProject = AppContext.projectManager.getCurrentProject();
            // With no current project or document the command returns and succeeded keeps its
            // initial true.
            if (activeProject == null || activeProject.doc == null) {
                return;
            }
            store = activeProject.doc;
        }

        // A store without a model also returns with succeeded left true.
        UModel model = ModelUtil.getModel(store);
        if (model == null) {
            return;
        }
        // A null result means the dialog was cancelled or a check refused the path;
        // selectReferPath has already shown any message.
        String refPath = selectReferPath(store);
        if (refPath == null) {
            succeeded = false;
            return;
        }

        // 参照チェーン上のモデルの場合、書き戻し前にロックチェック
        if (openedFromFile && projectPath != null) {
            // The lock check runs only for stores loaded from file; useLock is false for the "J"
            // edition or when the file.lock_project_file preference is off, and any nonzero result
            // stops before the transaction starts.
            boolean useLock =
                    !SystemSettings.getEdition().equals("J")
                    && AppContext.preferences.getBoolean("file.lock_project_file");
            ProjectFileLock lockManager = ProjectFileLock.getInstance();
            int lockResult = lockManager.check(projectPath, useLock);
            if (lockResult != 0) {
                succeeded = false;
                // The lock message is shown only outside headless mode, but the failure is
                // recorded in both modes.
                if (!AppContext.isHeadless()) {
                    ErrorReporter.showMessage("app",
                            "tell_owner_locked_cannot_operate.message", //$NON-NLS-1$
                            new Object[] {new File(projectPath).getName()});
                }
                return;
            }
        }

//-- BODY --
        try {
            store.beginTransaction();

            // path
            SimpleUmlUtil.setEntityStore(store);
            // SimpleUmlUtil is given this store before getSimpleUml wraps the model, so the tagged
            // values go into the store being edited, which may be a loaded file rather than the
            // current project.
            SimpleModelElement mod = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(model);
            // Keys carry the slot index as a suffix; for index 2 the path goes to
            // "jude.ref_prj.path.2" and "0" is written under "jude.ref_prj.timestamp.2".
            mod.setTaggedValue("jude.ref_prj.path." + index, refPath);
            mod.setTaggedValue("jude.ref_prj.timestamp." + index, "0");

            // prepareProject is a hook called inside the open transaction with the default
            // project, so a subclass's changes commit together with the new path.
            prepareProject(AppContext.getDefaultProject());

            store.commitTransaction();

            // 参照チェーン上のモデル: 変更をファイルに書き戻し
            if (openedFromFile && project != null) {
                // Only stores loaded from projectPath are written back, and only after the commit;
                // the current project's store is not saved here.
                store.save(this.projectPath);
            }
        } catch (BadTransactionException ex) {
            // Transaction errors mark failure, show the exception and abort.
            succeeded = false;
            ErrorReporter.showException(ex);
            store.abortTransaction();
        } catch (Exception e) {
            // Any other exception, including one from save, also marks failure, aborts and is
            // shown.
            succeeded = false;
            store.abortTransaction();
            ErrorReporter.showException(e);
        } finally {
        }
    }

    /**
     * Does nothing here; subclasses override it to add work inside the transaction.
     */
    protected void prepareProject(Project pc) {
    }

    /**
     * 参照ファイルのパスを選択します。<br>
     *
     * @param store 内部エンティティストア
     * @return 選択したパス
     */
    protected String selectReferPath(EntityStore store) {

        // A path preset through setSelectedPath skips the dialog; a dialog result is kept in the
        // field, so a later call reuses it without asking again.
        if (selectedPath == null) {
            Object layeredPane = null;
            AddFileDialog afd;
            // The dialog is owned by the parent dialog when one was set, otherwise by the main
            // frame taken from the view bridge.
            if (dialog != null) {
                afd =
                        new AddFileDialog(dialog, originalPath, projectPath);
            } else {
                SwingFrameFacade vbridge =
                        (SwingFrameFacade) AppContext.applicationContext.getViewManager().getViewBridge();
                layeredPane = vbridge.getFrame();

                afd =
                        new AddFileDialog((JFrame) layeredPane, originalPath, projectPath);
            }
            afd.setTitle(getLocalizedText("ui.dialog.modify_path.title"));
            afd.setVisible(true);
            // A cancelled dialog yields null, which the next check turns into a null return with
            // no message.
            selectedPath = afd.getResult();
        }

        // An unchanged path is refused silently; both sides are trimmed, so " a.asta" equals
        // "a.asta".
        if (selectedPath == null || isSameAsOriginal(selectedPath)) {
            return null;
        }

        // 空文字パスのチェック
        if (selectedPath.trim().equals("")) {
            // Whitespace-only paths are refused; as in each check below, headless mode refuses
            // without showing a message.
            if (AppContext.isHeadless()) {
            } else {
                ErrorReporter.showError("app", "tell_invalid_refer_path.message");

            }
            return null;
        }

        // 拡張子のチェック(jude,asta,juth)
        if (!isValidExtension(selectedPath)) {
            // The suffix must match one of the three project file extensions.
            if (AppContext.isHeadless()) {
            } else {
                ErrorReporter.showError("app", "tell_incorrect_file_extension.message");

            }
            return null;
        }

        // ファイル存在チェック
        if (!fileExists(selectedPath)) {
            // A missing file ends the checks early: headless mode refuses it, and interactive mode
            // returns it after a YES confirmation, so the self, duplicate and cycle checks never
            // run for it.
            if (AppContext.isHeadless()) {
                return null;
            }
            int showConfirmDialog = ErrorReporter.showConfirmDialog("app", "tell_not_exist_refer_when_modify_path.message");
            if (showConfirmDialog != JOptionPane.YES_OPTION) {
                return null;
            }
            return selectedPath;
        }

        // 自己参照チェック
        if (isSelfReference(selectedPath)) {
            // Refuses a path that resolves to the file of the current project, or of the default
            // project when there is no current one.
            if (AppContext.isHeadless()) {
            } else {
                ErrorReporter.showError("app", "tell_no_self_refer.message");

            }
            return null;
        }

        // 対象ファイルの自己参照チェック（チェーン上のファイルを参照してはいけない）
        if (isTargetSelfReference(store, selectedPath)) {
            // Refuses a path that resolves to the file of the store being edited.
            if (AppContext.isHeadless()) {
            } else {
                ErrorReporter.showError("app", "tell_no_target_self_refer.message");

            }
            return null;
        }

        // ファイル参照重複チェック
        if (isDuplicateReference(store, selectedPath)) {
            // Refuses a path that another slot of the same model already references.
            if (AppContext.isHeadless()) {
            } else {
                ErrorReporter.showError("app", "refer_file_duplicate.message");

            }
            return null;
        }

        // 循環参照チェック
        if (isCircularReference(selectedPath)) {
            // A circular path is always refused; the message differs only in interactive mode.
            if (!AppContext.isHeadless()) {
                // 修正先が現在参照チェーンの末端（= 直接の親）なら、自己参照として扱う
                String resolved =
                        ReferModelUtil.resolveRefPathToAbsolute(selectedPath, projectPath);
                // The last chain entry is the direct parent, so pointing back to it is reported as
                // a target self-reference instead of a cycle.
                if (referChain != null && referChain.length >= 1
                        && ReferModelUtil.isPathInChain(resolved, new String[] {referChain[referChain.length - 1]})) {
                    ErrorReporter.showError("app", "tell_no_target_self_refer.message");
                } else {
                    // getCyclePathString を使って循環パスを構築
                    String cyclePathStr =
                            ReferModelUtil.getCyclePathString(projectPath, resolved, referChain);
                    // The cycle description is preferred; when it is null or empty, only the
                    // selected file's name is shown.
                    String displayPath =
                            (cyclePathStr != null && !cyclePathStr.isEmpty())
                                    ? cyclePathStr : new File(selectedPath).getName();
                    ErrorReporter.showMessage("app", "tell_refer_circular.message", new Object[] {displayPath});
                }
            }
            return null;
        }

        return selectedPath;
    }

    /**
     * ファイルの拡張子のチェック
     *
     * @param filePath ファイルパス
     * @return OK の場合は true
     */
    private boolean isValidExtension(final String filePath) {
        // Lower-casing first makes the suffix test case-insensitive for the path, so "Model.ASTA"
        // and "model.asta" give the same result.
        String lower = filePath.toLowerCase();
        if (lower.endsWith(Project.FILE_EXTENTION)
                || lower.endsWith(Project.FILE_EXTENTION_ASTA)
                || lower.endsWith(Project.FILE_EXTENTION_JUTH)) {
            return true;
        }
        return false;
    }

    /**
     * 参照パスが同じかどうか
     *
     * @param path 参照パス
     * @return 結果
     */
    private boolean isSameAsOriginal(final String path) {
        // Both sides are trimmed, so paths differing only in surrounding spaces count as the same.
        return originalPath.trim().equals(path.trim());
    }

    /**
     * ファイルが存在するかどうか
     *
     * @param filePath ファイルパス
     * @return 存在する場合は true
     */
    private boolean fileExists(final String filePath) {
        // Relative paths are resolved against projectPath before the existence test, so they are
        // checked relative to the project that holds the reference.
        String resolved =
                ReferModelUtil.resolveRefPathToAbsolute(filePath, projectPath);
        return new File(resolved).exists();
    }

    /**
     * 対象ファイルがパターン①（対象ファイル自身を参照）かどうか
     */
    private boolean isTargetSelfReference(final EntityStore store, final String path) {
        // The resolved path is compared with the edited store's own file path, after both pass
        // through the path helpers, using exact string equality.
        String resolved =
                ReferModelUtil.resolveRefPathToAbsolute(path, projectPath);
        String storePath = JomtUtilities.convertForAllOsString(store.getFilePath());
        return resolved.equals(storePath);
    }

    /**
     * 修正元モデルがパターン②（直接自身を選択）かどうか
     *
     * @param path 対象ファイルのパス
     * @return 自己参照の場合は true
     */
    private boolean isSelfReference(final String path) {
        // projectManager may be null here, so the current project is read only when it exists;
        // with no project or document the path is not treated as a self reference.
        Project pc = AppContext.projectManager != null ? AppContext.projectManager.getCurrentProject() : null;
        if (pc == null) {
            pc = AppContext.getDefaultProject();
        }
        if (pc == null || pc.doc == null) {
            return false;
        }

        String resolved =
                ReferModelUtil.resolveRefPathToAbsolute(path, projectPath);
        String storePath = JomtUtilities.convertForAllOsString(pc.doc.getFilePath());
        return resolved.equals(storePath);
    }

    /**
     * 循環参照が発生するかどうか
     *
     * <p>修正後のパスが参照チェーン上のファイルと一致する場合、
     * または選択後のモデルからの参照が循環パスを構成する場合に true を返します。
     *
     * @param path 新しい参照パス
     * @return 循環が発生する場合は true
     */
    private boolean isCircularReference(final String path) {
        // Two tests apply: membership in the supplied chain, then whether the chosen file's own
        // references would lead back to projectPath.
        String resolved =
                ReferModelUtil.resolveRefPathToAbsolute(path, projectPath);
        if (referChain != null && referChain.length >= 1
                && ReferModelUtil.isPathInChain(resolved, referChain)) {
            return true;
        }
        // 選択後のモデルからの参照が循環を構成するか
        return ReferModelUtil.wouldCreateCycle(projectPath, resolved);
    }

    /**
     * 参照ファイルが重複しているかどうか（自身の参照を除く）
     *
     * @param store 内部エンティティストア
     * @param path 参照パス
     * @return 重複の場合は true
     */
    private boolean isDuplicateReference(final EntityStore store, final String path) {
        // A store without a model has no references, so nothing can be a duplicate.
        UModel model = ModelUtil.getModel(store);
        if (model == null) {
            return false;
        }

        List<String> paths = new ArrayList<String>();

        String[] outlines = ReferModelUtil.getAllReferedFilePaths(model);
        // Null slots are skipped, and so is the slot being edited, so the old value of this
        // reference never counts as a duplicate.
        for (int i = 0; i < outlines.length; i++) {
            if (outlines[i] == null) {
                continue;
            }
            // 自分自身の index はスキップ
            if (i == referIndex && referIndex >= 0) {
                continue;
            }
            paths.add(ReferModelUtil.resolveRefPathToAbsolute(outlines[i], projectPath));
        }
        // 自身の参照を除去
        paths.remove(ReferModelUtil.resolveRefPathToAbsolute(originalPath, projectPath));
        // Comparison uses resolved absolute paths, so a relative and an absolute form of the same
        // file match.
        return paths.contains(ReferModelUtil.resolveRefPathToAbsolute(path, projectPath));
    }

    /**
     * 参照パスを設定します。
     *
     * @param path 参照パス
     */
    public void setOriginalPath(final String path) {
        this.originalPath = path;
    }

    /**
     * 参照情報を一括設定します（referIndex, projectPath を含む）。
     *
     * @param info 参照モデルエントリ
     */
    public void setReferInfo(final ReferedModelEntry info) {
        // A null entry is ignored and earlier settings are kept; otherwise path, owning project
        // file and index are all replaced together.
        if (info != null) {
            this.originalPath = info.referenceFullName;
            this.projectPath = info.referenceFilePath;
            this.referIndex = info.index;
        }
    }

    /**
     * 参照チェーンを設定します（循環検出用）。
     *
     * @param chain 参照チェーン（絶対パス）
     */
    public void setReferChain(final String[] chain) {
        // The array is stored, not copied, and its last entry is read as the direct parent when a
        // cycle is reported.
        this.referChain = chain;
    }

    /**
     *
     * 選択したパスを参照パスに代入します。ウィンドウを開かせないためにパスを代入します。
     *
     * @param path パス
     *
     */
    public void setSelectedPath(final String path) {
        // Setting null again makes selectReferPath open the dialog.
        this.selectedPath = path;
    }

    private static String getLocalizedText(final String key) {
        // When the resource has no text, the key itself is returned so the dialog title is never
        // null.
        String value = SystemSettings.getMessageResource().getString(key);

        return value == null ? key : value;
    }

    /**
     * 処理が成功したかどうかを返します。<br>
     *
     * @return 処理が成功した場合は true
     */
    public boolean isSucceeded() {
        // Stays true unless a failure path set it false; early returns for a missing project or
        // model keep it true.
        return succeeded;
    }
}
