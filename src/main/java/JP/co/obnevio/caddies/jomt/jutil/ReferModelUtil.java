/*
 * Converts reference-file paths between absolute and relative form. The base directory comes from
 * the owning project file when one is given; otherwise a preference selects either the current
 * project's folder or a user working directory. Reference records are tagged values on the root
 * UModel: a count under "jude.ref_prj.num" plus per-index "path", "timestamp" and "models"
 * entries, read from the current model or from a given one. Timestamps are formatted at one-second
 * resolution, and a record's status comes from comparing those strings. For cycle checks, each
 * reachable project file that exists and loads is read from disk into a forward reference graph
 * keyed by canonical paths, and breadth-first searches walk that graph forwards or backwards to
 * decide whether an added reference closes a loop and to print the loop.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.ReadOnlyCapable;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.jomt.jcontrol.ReadOnlyControl;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.JomtReadOnlyElementRule;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jsystem.FeatureSwitch;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 参照先モデルに関する共通処理を集めたクラスです.
 */
public class ReferModelUtil {

    /**
     * 相対パスの種別を示します.
     */
    public static final String RELATIVE_PRJ_DIR = "0";
    /**
     * getCurrentRelativeDir and getDetailedCurrentRelativeDir test the preference only against
     * RELATIVE_PRJ_DIR, so this value, or any other stored value, selects the working directory.
     */
    public static final String RELATIVE_WORK_DIR = "1";

    private static final Logger logger = LoggerFactory.getLogger(ReferModelUtil.class);

    /**
     * Relies only on File.isAbsolute and never touches the file system, so the answer depends on
     * the platform: "C:\a" is absolute on Windows, while "/a" is absolute on Unix but not on
     * Windows.
     */
    public static boolean isAbsoluteFilePath(String filePath) {
        File f = new File(filePath);
        return f.isAbsolute();
    }

    /**
     * Always the negation of isAbsoluteFilePath, so an empty string counts as relative here.
     */
    public static boolean isRelativeFilePath(String filePath) {
        File f = new File(filePath);
        return !f.isAbsolute();
    }

    /**
     * A relative path is resolved without an owner, so it is measured from the preference-based
     * directory. The result is true only for an existing regular file; a directory or a missing
     * path gives false.
     */
    public static boolean isValidFilePath(String filePath) {
        if (isAbsoluteFilePath(filePath) == false) {
            filePath = convertRelativeToAbsolute(filePath);
        }
        File f = new File(filePath);
        return f.isFile();
    }

    /**
     * With a null owner, the base directory always comes from the relative-path preference.
     */
    public static String convertAbsoluteToRelative(String filePath) {
        return convertAbsoluteToRelative(null, filePath);
    }

    public static String convertAbsoluteToRelative(String ownerPath, String filePath) {
        String relativeDir = getRelativeDirForOwnerProject(ownerPath);
        if (relativeDir == null) {
            return filePath;
        }
        // Comparing the first characters keeps paths on different Windows drives, such as "C:..."
        // and "D:...", unchanged, since no relative path links them. An empty input or an empty
        // base also returns the input as given.
        if (filePath.isEmpty() || relativeDir.isEmpty() || filePath.charAt(0) != relativeDir.charAt(0)) {
            return filePath;
        }

        File relativeDirFile = new File(relativeDir);
        File filePathFile = new File(filePath);
        // Example: base "/p/prj" and file "/p/lib/a.asta" give "../lib/a.asta", which is then
        // passed through JomtUtilities.convertForAllOsString.
        return JomtUtilities.convertForAllOsString(getRelativePath(relativeDirFile, filePathFile));
    }

    /**
     * With a null owner, relative paths resolve against the preference-based directory.
     */
    public static String convertRelativeToAbsolute(String filePath) {
        return convertRelativeToAbsolute(null, filePath);
    }

    public static String convertRelativeToAbsolute(String ownerPath, String filePath) {
        // An absolute input is returned untouched, without the convertForAllOsString step that the
        // other branches apply.
        if (isAbsoluteFilePath(filePath)) {
            return filePath;
        }

        // A non-empty owner always wins over the preference: the path resolves against the owner
        // file's folder.
        if (ownerPath != null && !ownerPath.isEmpty()) {
            return resolveRefPathToAbsolute(filePath, ownerPath);
        }

        String relativeDir = getCurrentRelativeDir();
        // A null base, for example the parent of a bare file name, leaves the path relative.
        if (relativeDir == null) {
            return filePath;
        }
        File relativeDirFile = new File(relativeDir);
        return JomtUtilities.convertForAllOsString(getAbsolutePath(relativeDirFile, filePath));
    }

    /**
     * A non-empty owner that has a parent folder gives that folder's absolute path. An owner given
     * as a bare name, or no owner, falls back to the preference-based directory.
     */
    static String getRelativeDirForOwnerProject(String ownerPath) {
        if (ownerPath != null && !ownerPath.isEmpty()) {
            File ownerParent = new File(ownerPath).getParentFile();
            if (ownerParent != null) {
                return ownerParent.getAbsolutePath();
            }
        }
        return getCurrentRelativeDir();
    }

    /**
     * Same as getRelativeDirForOwnerProject, except that the fallback may return a localized label
     * instead of a path, so the result is meant for display only.
     */
    public static String getDetailedRelativeDirForOwner(String ownerPath) {
        if (ownerPath != null && !ownerPath.isEmpty()) {
            File ownerParent = new File(ownerPath).getParentFile();
            if (ownerParent != null) {
                return ownerParent.getAbsolutePath();
            }
        }
        return getDetailedCurrentRelativeDir();
    }

    /**
     * 自身のプロジェクトの相対パス取得方法に応じた基準ディレクトリを返します.
     * <p>
     * タイトル未保存の場合、可能であれば、作業ディレクトリを基準ディレクトリとします.
     * </p>
     */
    public static String getCurrentRelativeDir() {
        String relativeDir;
        String type = AppContext.preferences.getString("readonly_merge.relative_path_type.selected");
        if (type.equals(RELATIVE_PRJ_DIR)) {
            EntityStore es = AppContext.projectManager.getCurrentStore();
            // A null store or the "no_title" marker means the project has never been saved, so
            // there is no project folder to use.
            if (es == null || "no_title".equals(es.getFilePath())) {
                relativeDir = AppContext.getDefaultDirectory();
            } else {
                // File.getParent returns null when the stored path has no folder part, and callers
                // then leave paths unchanged.
                relativeDir = new File(es.getFilePath()).getParent();
            }
        } else {
            relativeDir = getCurrentWorkDir();
        }
        return relativeDir;
    }

    public static String getDetailedCurrentRelativeDir() {
        String relativeDir;
        String type = AppContext.preferences.getString("readonly_merge.relative_path_type.selected");
        if (type.equals(RELATIVE_PRJ_DIR)) {
            Project p = AppContext.projectManager.getCurrentProject();
            // Unlike getCurrentRelativeDir, this reads the current project's doc directly and has
            // no null branch. For an unsaved project it returns a resource text rather than a
            // directory.
            if ("no_title".equals(p.doc.getFilePath())) {
                relativeDir = getTitle("ui.add_file_dialog.text.relative_path_unusable.label");
            } else {
                relativeDir = new File(p.doc.getFilePath()).getParent();
            }
        } else {
            relativeDir = getCurrentWorkDir();
        }
        return relativeDir;
    }

    /**
     * ユーザが指定した作業ディレクトリを返します. 作業ディレクトリが未指定（""）の場合は既定の作業ディレクトリを返します.
     */
    public static String getCurrentWorkDir() {
        String workDir = AppContext.preferences.getString("readonly_merge.user_work_dir");
        if (workDir.equals("")) {
            workDir = AppContext.getDefaultDirectory();
        }
        return workDir;
    }

    /**
     * baseDir から見た targetFile の相対パスを返します. 本メソッドは相対パスの基準が baseDir であることに注意してください.
     * 
     * @param baseDir
     * @param targetFile
     * @return baseDir から見た targetFile の相対パス文字列
     */
    public static String getRelativePath(File baseDir, File targetFile) {
        // Both sides are canonicalized first, so ".." segments and symbolic links are resolved
        // before the folder names are compared.
        return matchPathLists(getPathList(baseDir), getPathList(targetFile));
    }

    /**
     * 絶対パスかどうかで処理を分け、ファイルを返します.
     * 
     * @param filePath
     * @return filePath をパスとする File
     */
    public static File checkAbsolutePath(String filePath) {

        // Absolute input passes through unchanged. Relative input resolves against the
        // preference-based directory, and existence is not checked.
        String path = filePath;
        // 絶対パスでないなら相対パスとして処理
        if (isRelativeFilePath(filePath)) {
            path = convertRelativeToAbsolute(filePath);
        }
        return new File(path);

    }

    /**
     * 参照先ファイルパスを絶対パスに解決します. 保存時のprjを基準ディレクトリとします.
     * 
     * @param currentPath 参照ファイルパス(絶対 or 相対)
     * @param ownerPath 保存時 prj パス
     * @return 絶対パス
     */
    public static String resolveRefPathToAbsolute(String currentPath, String ownerPath) {
        // Null or empty input is returned as is, so callers must handle it themselves.
        if (currentPath == null || currentPath.isEmpty()) {
            return currentPath;
        }
        
        if (isAbsoluteFilePath(currentPath)) {
            // File.getAbsolutePath keeps an absolute path as written; segments such as ".." are
            // not collapsed here.
            return JomtUtilities.convertForAllOsString(new File(currentPath).getAbsolutePath());
        }
        
        // Without an owner, resolution falls back to the preference-based directory.
        if (ownerPath == null || ownerPath.isEmpty()) {
            return convertRelativeToAbsolute(currentPath);
        }
        File ownerFile = new File(ownerPath);
        File ownerDir = ownerFile.getParentFile();
        // A bare owner name falls back to ".". That base has no parent in its path string, so a
        // leading ".." makes getAbsolutePath return the relative path unchanged.
        if (ownerDir == null) {
            ownerDir = new File(".");
        }
        return JomtUtilities.convertForAllOsString(getAbsolutePath(ownerDir, currentPath));
    }

    /**
     * baseDirから見たrelativePathの絶対パスを返します.
     * <p>
     * 相対パスの記述には、相対パス記号が含まれている可能性があることに注意してください.
     * </p>
     * 
     * @param baseDir
     * @param relativePath
     * @return baseDir から見た relativePath の絶対パス
     */
    public static String getAbsolutePath(File baseDir, String relativePath) {
        // Only "/" splits segments, so the relative path must use forward slashes. Only leading
        // ".." segments move upward; a ".." after a name, and any "." segment, is copied as
        // written.
        int counter = 0;
        StringBuilder sb;
        // 親ディレクトリへの移動のカウント
        String[] tempPathList = relativePath.split("/");
        for (int i = 0; i < tempPathList.length; i++) {
            if (tempPathList[i].equals("..") == false) {
                break;
            }
            // Example: "../../lib/a.asta" gives counter 2.
            counter++;
        }

        // 移動数分、親ディレクトリへ移動
        for (int i = counter; i > 0; i--) {
            // Climbing above the file-system root returns the input still relative, rather than an
            // absolute path.
            baseDir = baseDir.getParentFile();
            if (baseDir == null) {
                return relativePath;
            }
        }

        // 絶対パスを作成
        sb = new StringBuilder(baseDir.getAbsolutePath());
        // A Windows drive root such as "C:\" already ends in a separator, and stripping it avoids
        // a doubled separator when segments are appended.
        if (sb.charAt(sb.length() - 1) == '\\') {
            sb.deleteCharAt(sb.length() - 1);
        }
        for (int i = counter; i < tempPathList.length; i++) {
            // Segments are rejoined with the platform separator, so on Windows the result uses
            // backslashes even though the input used "/". Example: base "/p/prj" with
            // "../lib/a.asta" gives "/p/lib/a.asta".
            sb.append(File.separator);
            sb.append(tempPathList[i]);
        }

        return sb.toString();
    }

    /**
     * ファイル自身からルートまでの各階層の名前のリストを取得します.
     * 
     * @param file
     * @return 自身から上位のディレクトリへ順に名前を格納したリスト
     */
    private static List getPathList(File file) {

        List list = new ArrayList();
        try {
            // Canonicalization resolves "." and ".." and symbolic links. The list runs from leaf
            // to root, and a root such as "/" or "C:\" contributes an empty name.
            file = file.getCanonicalFile();
            while (file != null) {
                list.add(file.getName());
                file = file.getParentFile();
            }
        } catch (IOException ex) {
            // After logging the error, null is returned instead of a partial list.
            logger.error("error has occurred.", ex);
            list = null;
        }

        return list;
    }

    /**
     * 階層リストを比較して相対パスを生成します.
     * 
     * @param baseDirList 基準とする階層リスト
     * @param targetFileList baseDirListから見て相対パスを生成したい階層リスト
     * @return 相対パス文字列
     */
    private static String matchPathLists(List baseDirList, List targetFileList) {
        String relativePath = "";
        // Matching starts at the end of each list, that is at the root, and moves toward the
        // leaves while the names agree.
        int baseDirIndex = baseDirList.size() - 1;
        int targetFileIndex = targetFileList.size() - 1;

        // 共通の親を探索
        while (baseDirIndex >= 0 && targetFileIndex >= 0) {
            // Trace for base ["prj","p",""] and target ["a.asta","lib","p",""]: "" and "p" match,
            // then "prj" differs from "lib", leaving base index 0 and target index 1.
            if (baseDirList.get(baseDirIndex).equals(targetFileList.get(targetFileIndex))) {
                baseDirIndex--;
                targetFileIndex--;
            } else {
                break;
            }
        }

        // 相対パスの生成
        while (baseDirIndex >= 0) {
            // One ".." is added for each unmatched base level; in the trace above that gives
            // "../".
            relativePath += ".." + File.separator;
            baseDirIndex--;
        }
        // The target's unmatched folders are added from the outermost inward, each followed by a
        // separator; in the trace, "lib/".
        while (targetFileIndex >= 1) {
            relativePath += targetFileList.get(targetFileIndex) + File.separator;
            targetFileIndex--;
        }
        // The leaf is added without a trailing separator, which completes "../lib/a.asta".
        relativePath += targetFileList.get(targetFileIndex);

        return relativePath;
    }

    /**
     * リソースからキーに応じた文言を取得します.
     */
    private static String getTitle(String key) {
        // When the resource has no entry, the key itself is returned, so the screen shows the key
        // rather than null.
        String value = SystemSettings.getMessageResource().getString(key);
        if (value == null) {
            value = key;
        }
        return value;
    }

    /**
     * 現在のモデルの参照ファイル数を返します.
     * 
     * @return 参照ファイル数
     */
    public static int getReferFileNumber() {
        // Reads the count from the model given by ModelUtil.getModel() with no argument.
        return getReferFileNumber(ModelUtil.getModel());
    }

    /**
     * 指定したEntityStoreの参照ファイル数を返します.
     * 
     * @param es EntityStore
     * @return 参照先ファイル数
     */
    public static int getRefprojectReferFileNumber(EntityStore es) {
        return getReferFileNumber(ModelUtil.getModel(es));
    }

    public static int getReferFileNumber(UModel docModel) {
        // The count is stored as text. A missing tag or value gives 0, while a non-numeric body
        // makes Integer.parseInt throw NumberFormatException.
        UTaggedValue tv = SimpleModelElement.getTaggedValue(docModel, "jude.ref_prj.num");
        if (tv != null && tv.getValue() != null) {
            return Integer.parseInt(tv.getValue().getBody());
        } else {
            return 0;
        }
    }

    /**
     * 各参照先ファイルのパス(保存されている形式)の配列を返します.
     * 
     * @return 参照先ファイルのパス
     */
    public static String[] getAllReferedFilePaths() {
        // Paths are returned as stored, which may be relative.
        return getAllReferedFilePaths(ModelUtil.getModel());
    }

    /**
     * 各参照先ファイルの絶対パスの配列を返します.
     * 
     * @return 参照先ファイルの絶対パス
     */
    public static String[] getAllReferedAbsoluteFilePaths() {
        String[] paths = getAllReferedFilePaths(ModelUtil.getModel());
        for (int i = 0; i < paths.length; i++) {
            // Each path resolves without an owner, that is against the preference-based directory.
            // The array is freshly built by getAllReferedFilePaths, so overwriting it in place
            // affects no stored data.
            paths[i] = convertRelativeToAbsolute(paths[i]);
        }

        return paths;
    }

    /**
     * 各参照先ファイルのパス(保存されている形式)の配列を返します.
     *
     * @param docModel 編集中のプロジェクトのレコードから取得するUModel
     * @return 参照先ファイルのパス.
     */
    public static String[] getAllReferedFilePaths(UModel docModel) {

        int referFileNumber = getReferFileNumber(docModel);
        List<String> filePathList = new ArrayList<String>(referFileNumber);

        // Indices 0 to count-1 are read one by one. Records with a missing tag, value or body are
        // skipped, so the array can be shorter than the count and its positions can differ from
        // record indices.
        for (int i = 0; i < referFileNumber; i++) {
            UTaggedValue tv = SimpleModelElement.getTaggedValue(docModel, "jude.ref_prj.path."
                    + i);
            if (tv != null && tv.getValue() != null) {
                String path = tv.getValue().getBody();
                if (path != null) {
                    filePathList.add(path);
                }
            }
        }

        return filePathList.toArray(new String[0]);
    }

    /**
     * プロジェクトに旧バージョンの参照ファイルデータが<br/>
     * 格納されているかを確認します.
     * 
     * @return 設定の有無
     */
    public static boolean isOldVersionReadOnlyData(EntityStore es) {
        // Only the presence of the legacy tag matters; its value is not read.
        return SimpleModelElement.getTaggedValue(ModelUtil.getModel(es), "jude.referenceModels") != null;
    }

    /**
     * プロジェクトから本バージョンの参照ファイルデータを取得し<br/>
     * 参照先ファイル数が 1 以上格納されているかを確認します.
     * 
     * @return 設定の有無
     */
    public static boolean isNewVersionReadOnlyData(EntityStore es) {
        UTaggedValue tv = SimpleModelElement.getTaggedValue(ModelUtil.getModel(es), "jude.ref_prj.num");
        if (tv == null) {
            return false;
        } else {
            // Integer.valueOf parses the stored count. A count of zero or less means no records,
            // and a non-numeric body throws NumberFormatException.
            if (Integer.valueOf(tv.getValue().getBody()) > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    // 最新の状態を表す文字列
    private static final String STATE_LATEST = getTitle("ui.table.header.refered_models_state.latest.label");
    // 更新を必要とする状態を表す文字列
    private static final String STATE_NEED_UPDATE = getTitle("ui.table.header.refered_models_state.update.label");
    // ファイルがないことを表す状態を表す文字列
    private static final String STATE_NOT_FOUND = getTitle("ui.table.header.refered_models_state.delete.label");

    // 表記形式を定義
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    // 循環経路文字列の区切り
    private static final String CYCLE_ARROW = " -> ";

    /**
     * 保存した時点の参照先ファイルのタイムスタンプを返す.
     * 
     * @param i 対象のレコード
     * @return タイムスタンプ
     */
    public static String getMergedTimeStamp(int i) {
        String mergedTime = getMergedTime(i);
        // A missing entry and the stored value "0" both show as "-". Any other value is taken as
        // epoch milliseconds and formatted.
        if (mergedTime == null || mergedTime.equals("0")) {
            return "-";
        } else {
            return getTimeStamp(Long.parseLong(mergedTime));
        }
    }

    /**
     * 保存した時点の参照先ファイルの時刻を返す. 未設定の場合は 0 を返す.
     * 
     * @param i 対象のレコード
     * @return 時刻
     */
    public static long getMergedTimeStampValue(int i) {

        // Same rules as getMergedTimeStamp, but the raw milliseconds are returned and 0 means
        // unset.
        String mergedTime = getMergedTime(i);
        if (mergedTime == null || mergedTime.equals("0")) {
            return 0L;
        } else {
            return Long.parseLong(mergedTime);
        }
    }

    /**
     * @param i 対象のレコード
     * @return 時刻
     */
    private static String getMergedTime(int i) {
        // The record is read from the model returned by ModelUtil.getModel().
        return getMergedTimeFromModel(ModelUtil.getModel(), i);
    }

    /**
     * モデルから時刻を返す.
     * 
     * @param model モデル
     * @param i 対象のレコード
     * @return 時刻
     */
    public static String getMergedTimeFromModel(UModel model, int i) {
        // Returns the raw text body for record i, or null when the tag or its value is absent.
        UTaggedValue tv = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.timestamp."
                + i);
        if (tv != null && tv.getValue() != null) {
            return tv.getValue().getBody();
        } else {
            return null;
        }
    }

    /**
     * モデルからタイムスタンプを返す.
     * 
     * @param model モデル
     * @param i 対象のレコード
     * @return タイムスタンプ
     */
    public static String getMergedTimeStampFromModel(UModel model, int i) {
        // Applies the rules of getMergedTimeStamp to a caller-supplied model instead of the
        // current one.
        String mergedTime = getMergedTimeFromModel(model, i);
        if (mergedTime == null || mergedTime.equals("0"))
            return "-";
        else
            return getTimeStamp(Long.parseLong(mergedTime));
    }

    /**
     * ファイルのタイムスタンプを返す.
     * 
     * @param path ファイルパス
     * @return タイムスタンプ
     */
    public static String getFileTimeStamp(String path) {
        File file = checkAbsolutePath(path);

        // File.lastModified gives 0 for a missing file, and getTimeStamp turns 0 into "-", which
        // getFileState reads as "not found".
        return getTimeStamp(file.lastModified());
    }

    public static String getProjectTimeStamp(String path) {
        // The preference decides whether the time recorded inside the project file is used instead
        // of the file system time.
        boolean useBuiltinTime = AppContext.preferences.getBoolean("merge_model.use_builtin_time");
        return getProjectTimeStamp(path, useBuiltinTime);
    }

    public static String getProjectTimeStamp(String path, boolean useBuiltinTime) {
        return getTimeStamp(getProjectTimeStampValue(path, useBuiltinTime));
    }

    public static long getProjectTimeStampValue(String path, boolean useBuiltinTime) {
        String absolutePath = convertRelativeToAbsolute(path);
        long mergedTime = 0;
        if (useBuiltinTime) {
            // プロジェクト内に記録されている時刻を使用する場合、指定のプロジェクトから時刻を読み取る
            JomtEntityStore es = new JomtEntityStore();
            // Full loading is turned off before the management info is read from the project.
            es.setFullLoad(false);

            try {
                Object obj = es.readManageInfo(absolutePath);
                // 最新のプロジェクトなら
                if (obj instanceof ModelManageInfo) {
                    mergedTime = ((ModelManageInfo) obj).getLastModifiedTime();
                }
            } catch (ClassNotFoundException | IOException e) {
            	// 読み取れない場合はファイルの更新日時を使用する
            }
        }
        // Zero covers the preference being off, an unreadable project, another result type, or a
        // stored time of 0; in each case the file's modification time is used, and a missing file
        // therefore yields 0.
        if (mergedTime == 0) {
        	File file = checkAbsolutePath(path);
        	mergedTime = file.lastModified();
        }
        return mergedTime;
    }

    /**
     * タイムスタンプを返す.
     * 
     * @param time 時刻
     * @return タイムスタンプ
     */
    public static String getTimeStamp(long time) {
        String dateString = "";
        // Zero is shown as "-" and never formatted, which keeps the "missing" marker the same
        // across callers.
        if (time == 0) {
            dateString = "-";
        } else {
            Date timeStamp = new Date(time);
            // The shared formatter prints seconds in English locale using the default time zone;
            // for example, 0 is never passed here, but any nonzero time prints as "yyyy-MM-dd
            // HH:mm:ss".
            dateString = DATE_FORMAT.format(timeStamp);
        }

        return dateString;
    }

    /**
     * 状態を示す文字列を生成します.<br/>
     * マージ済みの日時とファイルの更新日時を比較して更新の必要ステータスを返します.<br/>
     * ○マージ済み日時とファイル日時が同じときは、最新状態を表す<br/>
     * ○マージ済み日時とファイル日時が異なるときは、更新を必要とする状態を示す.<br/>
     * ○ファイルが存在しない場合には、ファイルが削除されていることを表す.<br/>
     * 
     * @param mergedTime マージした日時
     * @param modifiedTime ファイルの最終更新日時
     * @return 状態文字列
     */
    public static String getFileState(String mergedTime, String modifiedTime) {
        // Both inputs are formatted strings, so times are compared only to the second. For
        // example, a merged "-" against a real file time gives "needs update", and a modified "-"
        // gives "not found" whatever the merged value is. The three labels are static fields read
        // through getTitle when the class is initialized.
        String state = STATE_LATEST;

        if (modifiedTime.equals("-")) {
            state = STATE_NOT_FOUND;
        } else if (!mergedTime.equals(modifiedTime)) {
            state = STATE_NEED_UPDATE;
        }

        return state;
    }

    /**
     * 状態値を生成します. 0: 最新 1: 更新要 -1: ファイル不存在
     * 
     * @param mergedTime マージした日時
     * @param modifiedTime ファイルの最終更新日時
     * @return 状態値
     */
    public static int getFileStateForAPI(String mergedTime, String modifiedTime) {
        // Uses the same decision order as getFileState, mapping "not found" to -1, "needs update"
        // to 1 and "latest" to 0.
        int state = 0;

        if (modifiedTime.equals("-")) {
            state = -1;
        } else if (!mergedTime.equals(modifiedTime)) {
            state = 1;
        }

        return state;
    }

    /**
     * 指定されたファイルの参照ファイルとしてのインデックスを返す
     *
     * @param path ピックアップ画面でPickupされたファイル
     * @return 同じパスの参照ファイルのインデックス. 参照ファイルとして登録されていない場合は -1
     */
    public static int getReferedFilePathIndex(String path) {
        EntityStore es = AppContext.projectManager.getCurrentStore();
        String ownerPath = null;
        // For a saved project, its file becomes the owner, so paths resolve against its folder
        // whatever the preference says. For an unsaved project, the preference-based directory is
        // used.
        if (es != null && !"no_title".equals(es.getFilePath())) {
            ownerPath = es.getFilePath();
        }
        // The input goes through the same owner-based resolution as each stored path, so relative
        // and absolute spellings of one location can match.
        String targetPath = convertRelativeToAbsolute(ownerPath, path);
        targetPath = JomtUtilities.convertForAllOsString(targetPath);

        int referFileNumber = getReferFileNumber();
        for (int i = 0; i < referFileNumber; i++) {
            UTaggedValue tv = SimpleModelElement.getTaggedValue(ModelUtil.getModel(), "jude.ref_prj.path." + i);
            if (tv == null || tv.getValue() == null) {
                continue;
            }

            String refer = tv.getValue().getBody();
            if (refer == null) {
                continue;
            }

            // Stored relative paths resolve against the same owner as the target.
            String resolvedRefer = convertRelativeToAbsolute(ownerPath, refer);
            resolvedRefer = JomtUtilities.convertForAllOsString(resolvedRefer);
            // Matching is plain string equality with no canonicalization. The index returned is
            // the tag index i, which may differ from positions in getAllReferedFilePaths.
            if (resolvedRefer.equals(targetPath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 指定された要素を含む所属先のプロジェクトのパスをツリーから検索する.
     * 
     * @param element プロジェクトを見つけたい要素
     * @return element を含むプロジェクトのパス
     */
    public static String findRefPrjPathByElement(String element) {
        UModel rootModel = ModelUtil.getModel();

        int num = getReferFileNumber();

        for (int i = 0; i < num; i++) {
            UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(rootModel, "jude.ref_prj.models." + i);
            // An index without a models tag is skipped, and later indices are still checked.
            if (taggedValue == null || taggedValue.getValue() == null || taggedValue.getValue().getBody() == null) {
                continue;
            }
            List<String> modelIdList = ClassChecks.splitToList(taggedValue.getValue().getBody(), ",");
            // Element IDs must match exactly. The first record listing the ID whose path tag is
            // present wins, and that path is returned in its stored form, which may be relative.
            if (modelIdList.contains(element)) {
                UTaggedValue prjTaggedValue = SimpleModelElement.getTaggedValue(rootModel, "jude.ref_prj.path." + i);
                if (prjTaggedValue != null && prjTaggedValue.getValue() != null) {
                    return prjTaggedValue.getValue().getBody();
                }
            }
        }
        return null;
    }

    /**
     * Entityに読み取り専用を設定できるかを返します. 指定したEntityStoreのモデルに付いたタグ付き値には設定できません.
     */
    public static boolean canSetReadOnly(EntityStore rootEs, ReadOnlyCapable rce) {
        if (rce instanceof UTaggedValue) {
            // Identity comparison: only tagged values owned by that exact root model object are
            // refused; every other element may be made read-only.
            if (((UTaggedValue) rce).getInvTaggedValue() == ModelUtil.getModel(rootEs)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 読み取り専用を解除できるかを返します.
     */
    public static boolean canCleartReadOnly(ReadOnlyCapable rce) {
        // The result is simply rce.isReadOnly().
        return rce.isReadOnly() ? true : false;
    }

    /**
     * 現在編集中のファイルを起点として逆参照をたどり、そのパスを含む参照先ファイルを収集します.
     * 
     * @param pathAfterUpdate 更新後のパス
     * @return 参照チェーンに含まれるファイルの絶対パスのSet (正規化済み)
     */
    public static Set buildReferenceChain(String pathAfterUpdate) {
        Project currentProject = AppContext.projectManager.getCurrentProject();
        if (currentProject == null
                || currentProject.doc == null
                || "no_title".equals(currentProject.doc.getFilePath())) {
            // An unsaved or absent project produces an empty set, so cycle checks built on it find
            // nothing.
            return new HashSet();
        }

        // 現在のファイル(絶対パス)
        String currentPath = JomtUtilities.convertForAllOsString(
                checkAbsolutePath(currentProject.doc.getFilePath()).getAbsolutePath());
        // The current file is always placed in the chain, even when nothing refers back to it.
        String currentNorm = normalizePathForChain(currentPath);

        Set chain = new HashSet();
        chain.add(currentNorm);

        // スタートノード: pathAfterUpdate（正規化済み）
        // - pathAfterUpdate指定時: pathAfterUpdateから逆参照をたどり、更新後のファイルをチェーンに含める
        //   → 更新自体が循環参照ループのエントリポイントになるケース(例: A→B→B.update→C→A→...)
        // - pathAfterUpdate未指定時: currentPathから逆参照をたどり、現在のファイルを含む循環を検出
        //   → 既に存在する循環参照の検出(例: A→B→C→A)
        String startNode;
        if (pathAfterUpdate != null && !pathAfterUpdate.trim().isEmpty()) {
            // A non-blank pathAfterUpdate becomes absolute through File.getAbsolutePath, relative
            // to the process directory rather than the preference-based directory.
            File afterFile = new File(pathAfterUpdate);
            String afterAbs = JomtUtilities.convertForAllOsString(afterFile.getAbsolutePath());
            startNode = normalizePathForChain(afterAbs);
        } else {
            startNode = currentNorm;
        }

        // 1. 現在プロジェクトから参照先を再帰的に収集
        Map refGraph = new HashMap();
        // Each reachable project file that exists is loaded from disk here, so the cost grows with
        // the size of the reference graph.
        collectAllRefsFrom(currentPath, refGraph, new HashSet());

        // 2. 逆参照マップを構築
        Map reverseRefs = new HashMap();
        // Edges are inverted: A→{B,C} yields B→{A} and C→{A}, so the search can find who refers to
        // a file.
        for (Iterator refGraphEntryIterator = refGraph.entrySet().iterator(); refGraphEntryIterator.hasNext();) {
            Map.Entry entry = (Map.Entry) refGraphEntryIterator.next();
            String sourceKey = (String) entry.getKey();
            Set targets = (Set) entry.getValue();
            for (Iterator targetIterator = targets.iterator(); targetIterator.hasNext();) {
                String targetKey = (String) targetIterator.next();
                Set sources = (Set) reverseRefs.computeIfAbsent(targetKey, key -> new HashSet());
                sources.add(sourceKey);
            }
        }

        // 3. BFSで逆参照を再帰的にたどり、参照チェーンを収集
        Queue queue = new LinkedList();
        // The start node is added before the loop so it belongs to the chain even when it has no
        // predecessors.
        queue.add(startNode);
        chain.add(startNode);

        while (!queue.isEmpty()) {
            String current = (String) queue.poll();

            // Lookup order is the exact key, then a key with the same canonical path, then a scan
            // of the forward edges. Trace for A→B, B→C, C→A starting at C: C gives B, B gives A,
            // and A gives C, which is already present.
            Set predecessors = (Set) reverseRefs.get(current);
            if (predecessors == null) {
                predecessors = findEquivalentKey(reverseRefs, current);
            }
            // exact matchで逆参照が見つからない場合、refGraphのvalue（前方参照）からも逆引き
            if (predecessors == null) {
                predecessors = findPredecessorsFromRefGraph(refGraph, current);
            }
            if (predecessors != null) {
                for (Iterator predecessorIterator = predecessors.iterator(); predecessorIterator.hasNext();) {
                    String predecessor = (String) predecessorIterator.next();
                    // Set.add returns false for nodes already in the chain, which keeps a cycle
                    // from re-queuing nodes forever.
                    if (chain.add(predecessor)) {
                        queue.add(predecessor);
                    }
                }
            }
        }

        return chain;
    }

    /**
     * 各プロジェクトファイルを読み込み、参照先パスから参照グラフを再帰的に構築する.
     *
     * @param filePath 走査開始ファイルの絶対パス
     * @param refGraph 結果を格納するマップ (グラフ構築) key=参照元, value=参照先のSet
     * @param visited 訪問済みファイルの正規化済みパスのSet (循環参照防止)
     */
    private static void collectAllRefsFrom(String filePath, Map refGraph, Set visited) {
        String normalized = normalizePathForChain(
                JomtUtilities.convertForAllOsString(new File(filePath).getAbsolutePath()));
        // The visited check comes before the existence check, so missing files are also marked
        // once and each path is expanded at most once.
        if (!visited.add(normalized)) {
            return;
        }

        File file = new File(filePath);
        // Missing or non-regular files get no graph entry, although they stay listed as children
        // of the file that refers to them.
        if (!file.exists() || !file.isFile()) {
            return;
        }

        // プロジェクトファイルを読み込み
        Project model;
        try {
            // Any loading exception drops this file's references silently, and the search
            // continues with its siblings.
            model = ProjectLoader.load(file, true);
        } catch (Exception e) {
            return; // 読み込み失敗時はこのファイルの参照を収集しない
        }

        // Relative references resolve against the referring file's own folder, not against the
        // preference-based directory used by convertRelativeToAbsolute.
        UModel docModel = ModelUtil.getModel(model.doc);
        String parentDirStr = file.getParent();
        if (parentDirStr == null) {
            parentDirStr = "";
        }
        File parentDir = new File(parentDirStr);

        // 参照先パスを取得
        String[] referedPaths = getAllReferedFilePaths(docModel);
        Set children = new HashSet();
        for (int i = 0; i < referedPaths.length; i++) {

            // 各参照パスを絶対パスに解決
            String resolvedPath;
            
        	String path = referedPaths[i];
        	// An absolute reference passes through checkAbsolutePath unchanged.
        	if (new File(path).isAbsolute()) {
        		resolvedPath = JomtUtilities.convertForAllOsString(checkAbsolutePath(path).getAbsolutePath());
        	} else {
        		resolvedPath = JomtUtilities.convertForAllOsString(getAbsolutePath(parentDir, path));
        	}
            
            String childNorm = normalizePathForChain(resolvedPath);
            // The child edge is recorded before recursing, so it exists even when the child cannot
            // be loaded.
            children.add(childNorm);
            // 再帰的にこの参照先も走査
            collectAllRefsFrom(resolvedPath, refGraph, visited);
        }
        // The entry is stored only after all children have been visited; the recursion depth
        // equals the longest reference chain.
        refGraph.put(normalized, children);
    }

    /**
     * パスを循環参照チェック用に正規化する.
     * Windows/Unix間の受け入れフォーマットの違いを吸収します.
     *
     * @param path 正規化対象のパス
     * @return 正規化済みパス (nullの場合はnull)
     */
    private static String normalizePathForChain(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        File file = new File(path);
        try {
        	// The canonical form resolves "..", symbolic links and, on case-insensitive file
        	// systems, letter case, so different spellings of one file give one key. When it
        	// fails, the absolute path is used instead. Null or empty input is returned as is.
        	return JomtUtilities.convertForAllOsString(file.getCanonicalPath());
        } catch (IOException e) {
        	return JomtUtilities.convertForAllOsString(file.getAbsolutePath());
        }
    }

    /**
     * 指定されたパスが参照チェーン内に存在するかを確認します.
     * 
     * @param path チェックするファイルの絶対パス
     * @param chain buildReferenceChain()で構築された参照チェーン (正規化済み)
     * @return 参照チェーン内にあればtrue
     */
    public static boolean isPathInChain(String path, String[] chain) {
        if (path == null || path.isEmpty() || chain == null || chain.length == 0) {
            return false;
        }
        try {
        	// If the path itself cannot be canonicalized, the result is false.
        	String normalized = JomtUtilities.convertForAllOsString(new File(path).getCanonicalPath());
			for (int i = 0; i < chain.length; i++) {
				if (chain[i] == null || chain[i].isEmpty()) {
					continue;
				}
				// A chain entry that fails canonicalization is skipped rather than ending the
				// search.
				try {
					if (normalized.equals(JomtUtilities.convertForAllOsString(new File(chain[i]).getCanonicalPath()))) {
						return true;
					}
					
				} catch (IOException e) {
				}
				
			}
		} catch (IOException e) {
		}
        return false;
    }

    /**
     * 指定されたファイルを参照先として追加した場合に循環参照になるかを判定する.
     * 現在の参照関係に基づいて循環を検出します.
     * 
     * @param pathAfterUpdate 更新後のパス (循環チェーン構築のためのBFSスタートノード)
     * @param filePath 追加しようとしているファイルの絶対パス
     * @return 循環参照になる場合 true
     */
    public static boolean wouldCreateCycle(String pathAfterUpdate, String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }

        // (a) 追加しようとしているファイル(filePath)から、
        //     更新後パス(pathAfterUpdate)に参照グラフ上で到達できるかを判定する。
        Map refGraph = buildRefGraphFromCurrent();
        // Check (a) asks whether pathAfterUpdate can be reached from filePath in the current
        // file's forward graph. For A→B and B→C, wouldCreateCycle("C", "B") is true because B
        // reaches C. An empty graph, as for an unsaved project, skips this check.
        if (refGraph != null && !refGraph.isEmpty()
                && canReachInRefGraph(refGraph, filePath, pathAfterUpdate)) {
            return true;
        }

        // (b) フォールバック: 逆参照チェーンによる判定
        Set chain = buildReferenceChain(pathAfterUpdate);
        // Check (b) asks whether filePath is among the files that reach the start node through
        // references, or is the current file itself.
        File targetFile = new File(filePath);
        String targetAbsolute = JomtUtilities.convertForAllOsString(targetFile.getAbsolutePath());
        String targetNorm = normalizePathForChain(targetAbsolute);

        // Fast path: an exact match against the normalized chain entries.
        if (chain.contains(targetNorm)) {
            return true;
        }

        // 表記が異なる同じファイルがチェーンに含まれているかチェック
        if (chainContainsSameFile(chain, filePath)) {
            // Falls back to canonical comparison with each chain entry, catching spellings that
            // normalized differently.
            return true;
        }

        return false;
    }

    /**
     * 現在編集中のファイルを起点に順方向参照グラフを構築する.
     *
     * @return 現在ファイルから到達可能な参照グラフ (正規化済みキー/値)
     */
    private static Map buildRefGraphFromCurrent() {
        // The guard matches buildReferenceChain: with no saved current project, the graph is
        // empty.
        Project currentProject = AppContext.projectManager.getCurrentProject();
        if (currentProject == null
                || currentProject.doc == null
                || "no_title".equals(currentProject.doc.getFilePath())) {
            return new HashMap();
        }
        String currentPath = JomtUtilities.convertForAllOsString(
                checkAbsolutePath(currentProject.doc.getFilePath()).getAbsolutePath());
        Map refGraph = new HashMap();
        collectAllRefsFrom(currentPath, refGraph, new HashSet());
        return refGraph;
    }

    /**
     * 参照グラフ内で startPath から targetPath に到達できるかをBFSで判定する.
     *
     * @param refGraph collectAllRefsFromで構築した参照グラフ (正規化済みキー/値)
     * @param startPath 到達判定の起点ファイルの絶対パス
     * @param targetPath 到達先のパス
     * @return startPath から targetPath への経路が存在する場合 true
     */
    private static boolean canReachInRefGraph(Map refGraph, String startPath, String targetPath) {
        // A blank target means nothing can be reached. If the target cannot be canonicalized, the
        // answer is also false.
        if (targetPath == null || targetPath.trim().isEmpty()) {
            return false;
        }
        String targetNorm;
        try {
            targetNorm = JomtUtilities.convertForAllOsString(new File(targetPath).getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
        Set visited = new HashSet();
        Queue queue = new LinkedList();
        queue.add(startPath);

        while (!queue.isEmpty()) {
            String current = (String) queue.poll();
            // The start path is normalized here on each step; it is not normalized before entering
            // the queue.
            String currentNorm = normalizePathForChain(JomtUtilities.convertForAllOsString(new File(current).getAbsolutePath()));
            
            String currentNormCanonical;
            try {
                currentNormCanonical = JomtUtilities.convertForAllOsString(new File(currentNorm).getCanonicalPath());
            } catch (IOException e) {
                // If any visited node cannot be canonicalized, the whole search answers false.
                return false;
            }
            // The target is tested before the visited check, so a start equal to the target
            // returns true; adding a file to itself counts as a cycle.
            if (targetNorm.equals(currentNormCanonical)) {
                return true;
            }
            // Visited is keyed by the normalized path, so a node reached through different
            // spellings is expanded only once.
            if (!visited.add(currentNorm)) {
                continue;
            }
            Set refs = (Set) refGraph.get(currentNorm);
            if (refs == null) {
                // When the exact key is absent, a key with the same canonical path is looked up.
                refs = findRefsForPath(refGraph, currentNorm);
            }
            if (refs != null) {
                for (Iterator refIterator = refs.iterator(); refIterator.hasNext();) {
                    String ref = (String) refIterator.next();
                    queue.add(ref);
                }
            }
        }
        return false;
    }

    /**
     * 正規化済みパスをキーとする参照Setを取得する (大文字小文字・表記ゆれに対応するため正規比較).
     */
    private static Set findRefsForPath(Map refGraph, String normPath) {
        Set refs = (Set) refGraph.get(normPath);
        if (refs != null) {
            return refs;
        }
        try {
            // On a miss, every key is canonicalized in turn, which costs one file-system call per
            // key. The first equal key wins, and null means no match.
            String normCanonical = JomtUtilities.convertForAllOsString(new File(normPath).getCanonicalPath());
            for (Iterator iterator = refGraph.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                try {
                    String keyCanonical = JomtUtilities.convertForAllOsString(new File((String) entry.getKey()).getCanonicalPath());
                    if (normCanonical.equals(keyCanonical)) {
                        return (Set) entry.getValue();
                    }
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * 参照グラフのrefs値を走査し、targetPathを参照するファイルを逆引きする.
     * 逆参照マップにエントリが見つからない場合のフォールバック用.
     */
    private static Set findPredecessorsFromRefGraph(Map refGraph, String targetPath) {
        Set predecessors = new HashSet();
        try {
            // If the target cannot be canonicalized, null is returned, which the caller treats
            // like "no predecessors".
            String targetCanonical = JomtUtilities.convertForAllOsString(new File(targetPath).getCanonicalPath());
            for (Iterator iterator = refGraph.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String sourceNorm = (String) entry.getKey();
                Set refs = (Set) entry.getValue();
                for (Iterator refsIterator = refs.iterator(); refsIterator.hasNext();) {
                    String ref = (String) refsIterator.next();
                    try {
                        String refCanonical = JomtUtilities.convertForAllOsString(new File(ref).getCanonicalPath());
                        if (targetCanonical.equals(refCanonical)) {
                            predecessors.add(sourceNorm);
                            // The break stops at the first matching reference, so each source is
                            // added once even if it lists the target under several spellings.
                            break;
                        }
                    } catch (IOException e) {
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        // An empty result becomes null so the caller's null test covers both cases.
        return predecessors.isEmpty() ? null : predecessors;
    }

    /**
     * 逆参照マップのキーを走査し、targetPathと等価なキーのvalueを返す.
     * (パス表記ゆれを考慮した検索用)
     */
    private static Set findEquivalentKey(Map map, String targetPath) {
        Set result = (Set) map.get(targetPath);
        if (result != null) {
            return result;
        }
        try {
            // When the exact key is missing, the first key whose canonical path equals the
            // target's is used; null means none.
            String normTarget = JomtUtilities.convertForAllOsString(new File(targetPath).getCanonicalPath());
            for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                try {
                    String normKey = JomtUtilities.convertForAllOsString(new File(key).getCanonicalPath());
                    if (normTarget.equals(normKey)) {
                        return (Set) map.get(key);
                    }
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * 参照チェーン内に同じファイルが存在するかを確認（形式が異なっても該当する場合）
     * 
     * @param chain 参照チェーン
     * @param targetPath チェックするパス
     * @return 同じファイルならtrue
     */
    private static boolean chainContainsSameFile(Set chain, String targetPath) {
        if (targetPath == null || targetPath.isEmpty()) {
            return false;
        }
        
        String normPathCanonical;
        try {
            File targetFile = new File(targetPath);
            // If the target cannot be canonicalized, the result is false; chain entries that fail
            // are skipped.
            normPathCanonical = JomtUtilities.convertForAllOsString(targetFile.getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
        
        // チェーン内の各パスと正規化パスを比較
        for (Iterator iterator = chain.iterator(); iterator.hasNext();) {
            String chainPath = (String) iterator.next();
            try {
                if (normPathCanonical.equals(JomtUtilities.convertForAllOsString(new File(chainPath).getCanonicalPath()))) {
                    return true;
                }
            } catch (IOException e) {
            }
        }
        
        return false;
    }

    /**
     * 更新後パスから循環参照の経路文字列を構築します（前方BFSで一度の探索で取得）.
     * 循環経路の形式: "pathAfterUpdate -> ... -> ファイルA -> ファイルB -> pathAfterUpdate" (エントリポイントに戻る形式)
     * 
     * @param filePath 追加しようとしているファイルの絶対パス
     * @param pathAfterUpdate 更新後のパス
     * @return 循環経路文字列 (循環がない場合はnull)
     */
    public static String getCyclePathString(String filePath, String pathAfterUpdate) {
        // Without a hint, the path always comes from the forward breadth-first search. Note that
        // the argument order here is (filePath, pathAfterUpdate), the reverse of wouldCreateCycle.
        return getCyclePathString(filePath, pathAfterUpdate, null);
    }

    /**
     * 循環参照の経路文字列を構築します.
     *
     * @param filePath 追加しようとしているファイルの絶対パス
     * @param pathAfterUpdate 更新後のパス
     * @param chainHint 参照チェーン
     * @return 循環経路文字列 (循環がない場合はnull)
     */
    public static String getCyclePathString(String filePath, String pathAfterUpdate, String[] chainHint) {
        if (pathAfterUpdate == null || pathAfterUpdate.isEmpty()) {
            // Without a start point no loop can be printed, so null is returned.
            return null;
        }

        // chainが指定されている場合: chainから直接経路を構築する
        if (chainHint != null && chainHint.length >= 1) {
            // The hint is tried first. A null result, for example when pathAfterUpdate is not in
            // the hint, falls through to the search below.
            String fromChain = buildCyclePathFromChain(pathAfterUpdate, chainHint, filePath);
            if (fromChain != null) {
                return fromChain;
            }
        }

        // フォールバック: 前方BFSで参照経路を構築
        String targetNorm = normalizePathForChain(JomtUtilities.convertForAllOsString(new File(pathAfterUpdate).getAbsolutePath()));
        
        // buildPathFromTo(pathAfterUpdate, filePath) : pathAfterUpdate→...→filePath (前方BFSで一度構築)
        List forwardPath = buildPathFromTo(targetNorm, filePath);
        // Null or empty means filePath cannot be reached from pathAfterUpdate, so no loop is
        // reported.
        if (forwardPath == null || forwardPath.isEmpty()) {
            return null;
        }
        
        // エントリポイントに戻る形式: "pathAfterUpdate -> ... -> ファイルA -> ファイルB -> pathAfterUpdate"
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < forwardPath.size(); i++) {
            if (builder.length() > 0) {
                builder.append(CYCLE_ARROW);
            }
            File file = new File((String) forwardPath.get(i));
            // Only file names are printed, so folders are dropped and files with the same name in
            // different folders look alike.
            builder.append(file.getName());
        }
        // The first element is repeated to close the loop. Example: [/x/A.asta, /x/B.asta] gives
        // "A.asta -> B.asta -> A.asta".
        builder.append(CYCLE_ARROW).append(new File((String) forwardPath.get(0)).getName());
        return builder.toString();
    }

    /**
     * 参照チェーンから、pathAfterUpdate を出発点とする循環経路文字列を構築する.
     * 
     * @param pathAfterUpdate 更新後のパス（出発点）
     * @param chain buildReferenceChain()で構築された参照チェーン
     * @param filePath 追加しようとしているファイルの絶対パス
     * @return 循環経路文字列
     */
    private static String buildCyclePathFromChain(String pathAfterUpdate, String[] chain, String filePath) {
    	// pathAfterUpdateでチェーン中での出発点インデックスを検出
        
        try {
			// If pathAfterUpdate cannot be canonicalized, the outer catch returns null and the
			// caller falls back to the search.
			String pathNorm = JomtUtilities.convertForAllOsString(new File(pathAfterUpdate).getCanonicalPath());
			int startIndex = -1;
			// The first entry whose canonical path equals pathAfterUpdate becomes the start;
			// entries that fail canonicalization are skipped.
			for (int i = 0; i < chain.length; i++) {
				if (chain[i] == null) {
					continue;
				}
				try {
					if (pathNorm.equals(JomtUtilities.convertForAllOsString(new File(chain[i]).getCanonicalPath()))) {
						startIndex = i;
						break;
					}
				} catch (IOException e) {
				}
			}

			// pathAfterUpdateがチェーン内でない場合はこの解析は不可能
			if (startIndex < 0) {
				// Null here tells the caller to use the graph search instead.
				return null;
			}

			// startIndex以降のchain要素 + startIndexを再度追加（出発点→出発点の形式）
			StringBuilder builder = new StringBuilder();
			// Names are listed in the hint array's own order from the start index to the end,
			// skipping nulls; entries before the start are left out.
			for (int i = startIndex; i < chain.length; i++) {
				if (chain[i] == null) {
					continue;
				}
				if (builder.length() > 0) {
					builder.append(CYCLE_ARROW);
				}
				builder.append(new File(chain[i]).getName());
			}
			// "A -> B -> C -> A" にするためエントリポイントを再追加
			if (chain.length > 0 && chain[startIndex] != null) {
				// Adding the start name again closes the loop. Example: a hint [X, A, B] with
				// start A prints "A -> B -> A".
				builder.append(CYCLE_ARROW).append(new File(chain[startIndex]).getName());
			}

			// Null is returned only when nothing was printed.
			return builder.length() > 0 ? builder.toString() : null;
		} catch (IOException e) {
		}
        return null;
    }

    /**
     * 前方BFSでstartPathからtargetPathまでの参照経路（パスリスト）を構築する.
     * 
     * @param startPath 始点の絶対パス
     * @param targetPath 終点の絶対パス
     * @return start→...→target のパスリスト (構築できない場合null)
     */
    private static List buildPathFromTo(String startPath, String targetPath) {
        if (targetPath == null || targetPath.trim().isEmpty()) {
            return null;
        }
        // The target is normalized, but startPath is used exactly as the caller passed it, both as
        // a queue entry and as a parent-map key.
        String targetNorm = normalizePathForChain(JomtUtilities.convertForAllOsString(new File(targetPath).getAbsolutePath()));
        
        // 現在のファイルから参照グラフを構築
        Map refGraph = buildRefGraphFromCurrent();
        // With no saved current project the graph is empty, so no path is built.
        if (refGraph == null || refGraph.isEmpty()) {
            return null;
        }
        
        Map parent = new HashMap();
        Queue queue = new LinkedList();
        queue.add(startPath);
        // The start's parent is null, which ends the walk back through parents.
        parent.put(startPath, null);
        
        Set visited = new HashSet();
        try {
			// If the target cannot be canonicalized, the catch leaves the method returning null.
			String targetNormCanonical = JomtUtilities.convertForAllOsString(new File(targetNorm).getCanonicalPath());
			while (!queue.isEmpty()) {
			    String current = (String) queue.poll();
			    String currentNormCanonical;
				try {
					currentNormCanonical = JomtUtilities.convertForAllOsString(new File(current).getCanonicalPath());
				} catch (IOException e) {
					currentNormCanonical = current;
				}
			    
			    // ファイル識別でターゲットを比較（表記ゆれに対応）
			    if (targetNormCanonical.equals(currentNormCanonical)) {
			        // Parents are followed back from the target and each one is inserted at the
			        // front. Example: C←B←A gives [A, B, C]. A start that already equals the
			        // target gives a one-element list.
			        List result = new ArrayList();
			        String node = current;
			        while (node != null) {
			            result.add(0, node);
			            node = (String) parent.get(node);
			        }
			        return result;
			    }
			    
			    // Visited uses canonical paths so that different spellings of one file are
			    // expanded only once. A node whose canonical path fails is keyed by its raw
			    // string.
			    if (!visited.add(currentNormCanonical)) {
			        continue;
			    }
			    
			    // Lookup is exact first, then by a key with the same canonical path.
			    Set refs = (Set) refGraph.get(current);
			    if (refs == null) {
			        refs = findRefsForPath(refGraph, current);
			    }
			    if (refs != null) {
			        for (Iterator refIterator = refs.iterator(); refIterator.hasNext();) {
			            String ref = (String) refIterator.next();
			            // Only the first discovered parent is kept, so the breadth-first path uses
			            // the fewest references.
			            if (!parent.containsKey(ref)) {
			                parent.put(ref, current);
			                queue.add(ref);
			            }
			        }
			    }
			}
		} catch (IOException e) {
		}
        return null;
    }

    /**
     * 参照ファイルが存在する場合に限って<br/>
     * 読み取り専用要素ルールを設定します.
     */
    public static void setupReadOnlyFrameworkIfNeed() {

        // 参照ファイルがある場合のみ
        if (ReferModelUtil.getReferFileNumber() > 0) {
            // 設定チェック
            if (FeatureSwitch.isEnabled() && EntityStore.getListenerRegistry() == null) {
                // Runs only when the current model has at least one reference record,
                // FeatureSwitch.isEnabled() is true and no listener registry is set yet. The null
                // check means repeated calls install once and never replace an existing registry.
                JomtReadOnlyElementRule btRule = new JomtReadOnlyElementRule();
                EntityStore.setListenerRegistry(btRule);

                // 読み取り専用制御を登録
                ReadOnlyControl ctrl = new ReadOnlyControl();
                // The control is set in the same branch as the rule, so this method never installs
                // one without the other.
                EntityStore.setReadOnlyControl(ctrl);
            }
        }
    }
}
