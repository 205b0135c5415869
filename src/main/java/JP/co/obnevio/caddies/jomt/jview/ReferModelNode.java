/*
 * Builds the tree of referenced model files that is shown as table rows and tree nodes. Each node
 * holds a file path, a display name, merged and current timestamps, a state code and its row
 * index. buildTree makes a root with one flat child per table path. buildFullTree expands each
 * child by loading its model file and following its jude.ref_prj.path.N tagged values recursively.
 * buildMap flattens a tree into a map from each file to the absolute paths of its children. A set
 * of ancestor paths, added before each recursive step and removed after it, turns a reference back
 * to an ancestor into a leaf cycle node. Relative paths resolve against the current relative
 * directory at the top level and against the referring model's own directory below it.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * テーブルの行情報とツリーノードの両方兼用
 */
public class ReferModelNode {

	/** ファイルパス */
	private final String path;

	/** ファイル名 */
	private final String name;

	/** 統合時タイムスタンプ */
	private final String mergedTimeStamp;

	/** 参照モデル側のタイムスタンプ */
	private final String projectTimeStamp;

	/** 状態（0=OK,1=Update,2=Delete,3=Cycle） */
	private final int state;

	/** インデックス */
	private final int index;

	/** 子ノードリスト */
	private final List children = new ArrayList();

	/** ルートノードフラグ */
	private final boolean root;

	/** 循環参照フラグ */
	private final boolean circular;

	/**
	 * 内部構築用コンストラクタです。
	 *
	 * @param path
	 *            ファイルパス（rootノードはnull）
	 * @param name
	 *            表示用名称
	 * @param mergedTimeStamp
	 *            統合時タイムスタンプ
	 * @param projectTimeStamp
	 *            参照モデル側のタイムスタンプ
	 * @param state
	 *            状態（0=OK, 1=Update, 2=Delete, 3=Cycle）
	 * @param index
	 *            テーブル行インデックス（rootは-1）
	 * @param root
	 *            ルートノードならtrue
	 * @param circular
	 *            循環参照ノードならtrue
	 */
	private ReferModelNode(final String path, final String name,
			final String mergedTimeStamp, final String projectTimeStamp,
			final int state, final int index, final boolean root,
			final boolean circular) {
		this.path = path;
		this.name = name;
		// Missing timestamps are stored as "-", so the timestamp getters never return null.
		this.mergedTimeStamp = mergedTimeStamp != null ? mergedTimeStamp : "-";
		this.projectTimeStamp = projectTimeStamp != null ? projectTimeStamp : "-";
		this.state = state;
		this.index = index;
		this.root = root;
		this.circular = circular;
	}

	/**
	 * ルートノードを生成します。
	 *
	 * @param rootName
	 *            ツリールートの表示名
	 * @return 新しいルートノード
	 */
	public static ReferModelNode createRoot(final String rootName) {
		// The root has no path, index -1 and state 0.
		return new ReferModelNode(null, rootName, null, null, 0, -1, true, false);
	}

	/**
	 * 循環参照ノードを生成します。
	 *
	 * @param path
	 *            循環先のファイルパス
	 * @param index
	 *            テーブル行インデックス
	 * @return 新しい循環参照ノード
	 */
	public static ReferModelNode createCycleNode(final String path, final int index) {
		// A cycle node keeps the path as written in the referring model, gets state 3 and "-"
		// timestamps, and is named with the cycle icon resource, a space and the file name. It
		// never receives children.
		final File f = ReferModelUtil.checkAbsolutePath(path);
		final String name = f.getName();
		final String icon = SystemSettings.getMessageResource().getString(
				"ui.refer.model.cycle.icon");
		return new ReferModelNode(path, icon + " " + name, null, null, 3, index,
				false, true);
	}

	/**
	 * ファイルパスを取得します。
	 *
	 * @return ファイルパス
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * 表示名を取得します。
	 *
	 * @return 表示名
	 */
	public String getName2() {
		return this.name;
	}

	/**
	 * 統合時タイムスタンプを取得します。
	 *
	 * @return タイムスタンプ文字列（未設定時は"-"）
	 */
	public String getMergedTimeStamp() {
		return this.mergedTimeStamp;
	}

	/**
	 * 参照モデル側のタイムスタンプを取得します。
	 *
	 * @return タイムスタンプ文字列（未設定時は"-"）
	 */
	public String getProjectTimeStamp() {
		return this.projectTimeStamp;
	}

	/**
	 * 状態（0=OK, 1=Update, 2=Delete, 3=Cycle）を取得します。
	 *
	 * @return 状態コード
	 */
	public int getState() {
		return this.state;
	}

	/**
	 * テーブル行インデックスを取得します。
	 *
	 * @return インデックス（rootは-1）
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * 子ノードリストを取得します。
	 *
	 * @return 子ノードリスト
	 */
	public List getChildren() {
		return this.children;
	}

	/**
	 * ルートノードかどうかを返します。
	 *
	 * @return ルートノードならtrue
	 */
	public boolean isRoot() {
		return this.root;
	}

	/**
	 * 循環参照ノードかどうかを返します。
	 *
	 * @return 循環参照ノードならtrue
	 */
	public boolean isCircular() {
		return this.circular;
	}

	/**
	 * テーブルモデルからフラットツリーを構築します。
	 *
	 * @param pathList
	 *            テーブルの各行のファイルパスリスト
	 * @return ルートノード（子ノードがフラットに並ぶ）
	 */
	public static ReferModelNode buildTree(final List pathList) {
		final String rootName = getRootName();
		final ReferModelNode root = createRoot(rootName);

		for (int i = 0; i < pathList.size(); i++) {
			final String path = (String) pathList.get(i);
			// The merged timestamp is looked up by row position i, so pathList must be in table
			// row order.
			final String mergedTs = ReferModelUtil.getMergedTimeStamp(i);
			final String projectTs = ReferModelUtil.getProjectTimeStamp(path);
			// getFileStateCode reduces the state text from getFileState to 0, 1 or 2.
			final int state = getFileStateCode(
					ReferModelUtil.getFileState(mergedTs, projectTs));
			final File f = ReferModelUtil.checkAbsolutePath(path);
			final ReferModelNode row = new ReferModelNode(path, f.getName(),
					mergedTs, projectTs, state, i, false, false);
			root.children.add(row);
		}

		return root;
	}

	/**
	 * 参照モデルの再帰的ツリーを構築します。 各参照モデルファイルを開いて（ロードのみ、Mergeは実行しない）、
	 * 内部の参照モデル情報を再帰的に辿るツリーを構築します。 循環参照検出機能付きで、循環を検出した場合は循環参照ノードを追加して再帰を打ち切ります。
	 *
	 * @param directRefList
	 *            ユーザーが直接指定したファイルパスリスト（テーブルの行）
	 * @return ルートノード（全階層ツリー）
	 */
	public static ReferModelNode buildFullTree(final List directRefList) {
		// テーブルの行から直接参照ノードを構築
		final ReferModelNode root = buildTree(directRefList);

		// 現在のディレクトリを基準に全階層を再帰展開
		final String currentDir = ReferModelUtil.getCurrentRelativeDir();
		// When there is no current relative directory, the empty string serves as the base.
		final String baseAbsDir = currentDir != null ? currentDir : "";

		// 循環検出用セット（ノードレベルの祖先パス集合）
		final Set ancestorPaths = new HashSet();

		// ルートモデル自身のパスも祖先に追加
		// （自分自身を参照する循環参照を検出するため）
		final Project currentProject = AppContext.projectManager.getCurrentProject();
		// Adding the open model's own absolute path lets a referenced file that points back at it
		// become a cycle node; with no project or document nothing is added.
		if (currentProject != null && currentProject.doc != null) {
			String rootModelPath = currentProject.doc.getFilePath();
			rootModelPath = JomtUtilities.convertForAllOsString(
					ReferModelUtil.checkAbsolutePath(rootModelPath)
							.getAbsolutePath());
			ancestorPaths.add(normalizePath(rootModelPath));
		}

		// 各直接参照ノードを再帰展開
		final Iterator childrenItr = root.children.iterator();
		while (childrenItr.hasNext()) {
			final ReferModelNode child = (ReferModelNode) childrenItr.next();
			// 直接参照はベースディレクトリ基準で解決
			String childFullPath = resolveAbsolutePath(child.getPath(), baseAbsDir);
			childFullPath = normalizePath(childFullPath);
			// A direct child is an ancestor only while its own subtree is expanded and is removed
			// afterwards, so siblings are not taken for cycles.
			ancestorPaths.add(childFullPath);
			addReferredModels(child, new File(baseAbsDir), ancestorPaths);
			ancestorPaths.remove(childFullPath);
		}

		return root;
	}

	/**
	 * 指定ノードの参照モデルを再帰的に子ノードとして追加します。 参照モデルファイルをロードして内部のPaths属性を読み取ります。
	 * ノード自身のpath属性から自身のモデルファイルパスを解決し、その参照先をロードします。
	 *
	 * @param node
	 *            対象ノード
	 * @param referringModelDir
	 *            ノードのパスを解決する基準ディレクトリ
	 * @param ancestorPaths
	 *            祖先ノードのパス集合（循環検出用）
	 */
	private static void addReferredModels(final ReferModelNode node,
			final File referringModelDir, final Set ancestorPaths) {
		// ノード自身のpath属性から自身のモデルファイルパスを解決
		final String nodeFilePath = node.getPath();
		final String referringModelPath = resolveAbsolutePath(nodeFilePath,
				referringModelDir.getAbsolutePath());
		final File referringModelFile = new File(referringModelPath);

		// A missing file, or a path that names a directory, leaves the node without children.
		if (!referringModelFile.exists() || !referringModelFile.isFile()) {
			return;
		}

		// 参照モデルファイルをロード（マージはしない）
		Project project = null;
		try {
			// Any load exception also leaves the node childless, and no error is reported.
			project = ProjectLoader.load(referringModelFile, true);
		} catch (final Exception e) {
			// ロード失敗時はスキップ
			return;
		}

		final UModel model = ModelUtil.getModel(project.doc);

		// 自身のファイルの親ディレクトリを、子パス解決のベースディレクトリとして使用
		final String referringModelDirStr = referringModelFile.getParent();
		final File referringModelParentDir = new File(referringModelDirStr);

		// このモデルの参照数を取得
		final int referFileNumber = ReferModelUtil.getReferFileNumber(model);
		// Tagged values are read for indices 0 to getReferFileNumber-1. An index with no tagged
		// value or no value body is skipped, so child indices can have gaps.
		for (int j = 0; j < referFileNumber; j++) {
			// 参照先パス
			final UTaggedValue taggedPaths = SimpleModelElement.getTaggedValue(model,
					"jude.ref_prj.path." + j);
			if (taggedPaths == null || taggedPaths.getValue() == null) {
				continue;
			}
			final String childPath = taggedPaths.getValue().getBody();
			final File childFileCheck = new File(childPath);
			String absoluteChildPath;
			// Absolute entries are used as they are; relative entries resolve against this model's
			// own directory, not the top-level base.
			if (childFileCheck.isAbsolute()) {
				absoluteChildPath = JomtUtilities.convertForAllOsString(
						ReferModelUtil.checkAbsolutePath(childPath).getAbsolutePath());
			} else {
				// 参照モデル自身のファイルの親ディレクトリを基準に絶対パスに変換
				absoluteChildPath = JomtUtilities.convertForAllOsString(
						ReferModelUtil.getAbsolutePath(referringModelParentDir, childPath));
			}
			final String normalizedChildPath = normalizePath(absoluteChildPath);

			// 循環検出
			if (ancestorPaths.contains(normalizedChildPath)) {
				final ReferModelNode cycleNode = createCycleNode(childPath, j);
				node.children.add(cycleNode);
				continue;
			}

			// タイムスタンプ情報
			final String mergedTs = ReferModelUtil.getMergedTimeStampFromModel(model, j);
			final String projectTs = ReferModelUtil.getProjectTimeStamp(absoluteChildPath);
			final int state = getFileStateCode(
					ReferModelUtil.getFileState(mergedTs, projectTs));

			// ファイル名
			File childFile = new File(childPath);
			if (!childFile.isAbsolute()) {
				childFile = new File(referringModelParentDir, childPath);
			}
			final String childName = childFile.getName();

			// The child keeps childPath as written, so it must later be resolved against this
			// model's directory, which is what the recursive call passes.
			final ReferModelNode childNode = new ReferModelNode(
					childPath, childName, mergedTs, projectTs, state, j, false, false);
			node.children.add(childNode);

			// 子ノードの参照モデルを再帰的に展開
			// 子の展開時の参照元ディレクトリはこのモデルの親ディレクトリ
			ancestorPaths.add(normalizedChildPath);
			addReferredModels(childNode, referringModelParentDir, ancestorPaths);
			ancestorPaths.remove(normalizedChildPath);
		}
	}

	/**
	 * ノードツリーからツリーMapを構築します。
	 *
	 * @param rootNode
	 *            ルートノード
	 * @return ツリーMap（キー：File, 値：List&lt;String&gt;）
	 */
	public static Map buildMap(final ReferModelNode rootNode) {
		Map map = new HashMap();

		// 現在のディレクトリを基準に相対パス→絶対パスに変換
		final String currentDir = ReferModelUtil.getCurrentRelativeDir();
		final String baseAbsDir = currentDir != null ? currentDir : "";

		final Project project = AppContext.projectManager.getCurrentProject();
		// Without an open project or document the map is empty, even when rootNode has children.
		if (project == null || project.doc == null) {
			return map;
		}
		String rootFileStr = project.doc.getFilePath();
		rootFileStr = JomtUtilities.convertForAllOsString(
				ReferModelUtil.checkAbsolutePath(rootFileStr).getAbsolutePath());
		final File rootFile = new File(rootFileStr);

		final List rootChildren = new ArrayList();
		final Iterator itr = rootNode.getChildren().iterator();
		while (itr.hasNext()) {
			final ReferModelNode child = (ReferModelNode) itr.next();
			// 循環参照ノードはツリーMapに含めない
			if (child.isCircular()) {
				continue;
			}
			String childPath = resolveAbsolutePath(child.getPath(), baseAbsDir);
			childPath = JomtUtilities.convertForAllOsString(childPath);
			rootChildren.add(childPath);
			addTreeMap(child, baseAbsDir, map);
		}
		// The root file's entry is put last, after addTreeMap has added every descendant.
		map.put(rootFile, rootChildren);

		return map;
	}

	/**
	 * 再帰的にツリーMapにノードを追加します。
	 *
	 * @param node
	 *            対象ノード
	 * @param baseAbsDir
	 *            基準絶対ディレクトリ
	 * @param map
	 *            ツリーMap
	 */
	private static void addTreeMap(final ReferModelNode node, final String baseAbsDir,
			final Map map) {
		String nodeStr = resolveAbsolutePath(node.getPath(), baseAbsDir);
		nodeStr = JomtUtilities.convertForAllOsString(nodeStr);
		final File nodeFile = new File(nodeStr);

		final List childList = new ArrayList();
		// 子の basedir として node のディレクトリを使用
		String nodeDir = nodeFile.getParent();
		if (nodeDir == null) {
			nodeDir = "";
		}

		final Iterator itr = node.getChildren().iterator();
		while (itr.hasNext()) {
			final ReferModelNode child = (ReferModelNode) itr.next();
			// 循環参照ノードはツリーMapに含めない
			if (child.isCircular()) {
				continue;
			}
			String childPath = resolveAbsolutePath(child.getPath(), nodeDir);
			childPath = JomtUtilities.convertForAllOsString(childPath);
			childList.add(childPath);
			addTreeMap(child, nodeDir, map);
		}
		// Every non-cycle node gets an entry, an empty list for a leaf. If the same file occurs in
		// several branches, the branch visited last replaces the earlier entry.
		map.put(nodeFile, childList);
	}

	/**
	 * ルートの表示名を返します。
	 *
	 * @return "no_title"（未保存時）またはモデルファイル名
	 */
	private static String getRootName() {
		final Project project = AppContext.projectManager.getCurrentProject();
		if (project != null && project.doc != null) {
			final String projectPath = project.doc.getFilePath();
			// "no_title" marks an unsaved document and is returned as it is; otherwise only the
			// file name is shown.
			if (!"no_title".equals(projectPath)) {
				return new File(projectPath).getName();
			}
			return projectPath;
		}
		return "no_title";
	}

	/**
	 * パスを絶対パスに解決します。
	 *
	 * @param relativePath
	 *            解決対象パス
	 * @param baseDir
	 *            基準ディレクトリ
	 * @return 絶対パス文字列
	 */
	private static String resolveAbsolutePath(final String relativePath, final String baseDir) {
		// A null path yields the empty string, and an absolute path ignores baseDir.
		if (relativePath == null) {
			return "";
		}
		final File f = new File(relativePath);
		if (f.isAbsolute()) {
			return JomtUtilities.convertForAllOsString(f.getAbsolutePath());
		}
		return JomtUtilities.convertForAllOsString(
				ReferModelUtil.getAbsolutePath(new File(baseDir), relativePath));
	}

	/**
	 * パスを正規化します。
	 *
	 * @param path パス
	 * @return 正規化されたパス
	 */
	private static String normalizePath(final String path) {
		// null and empty input are returned unchanged.
		if (path == null || path.isEmpty()) {
			return path;
		}
		String normalized = new File(path).getAbsolutePath();
		normalized = JomtUtilities.convertForAllOsString(normalized);
		return normalized;
	}

	/**
	 * 状態文字列をコードに変換します。
	 *
	 * @param fileStateStr
	 *            状態文字列
	 * @return 状態コード（0=OK, 1=Update, 2=Delete）
	 */
	private static int getFileStateCode(final String fileStateStr) {
		// The update label is tested before the delete label, so text containing both yields 1;
		// null, or text containing neither, yields 0. Code 3 never comes from here and is set only
		// by createCycleNode.
		if (fileStateStr == null) {
			return 0;
		}
		final Resources resources = SystemSettings.getMessageResource();
		final String updateStr = resources.getString("ui.table.header.refered_models_state.update.label");
		final String deleteStr = resources.getString("ui.table.header.refered_models_state.delete.label");
		if (fileStateStr.contains(updateStr)) {
			return 1;
		} else if (fileStateStr.contains(deleteStr)) {
			return 2;
		}
		return 0;
	}
}
