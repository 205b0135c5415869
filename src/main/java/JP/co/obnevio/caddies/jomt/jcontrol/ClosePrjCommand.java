/*
 * Closes a project and resets the shared state tied to it. execute first checks for a project and
 * a document, then runs the beforeClose hook. It finalizes the project, closes its document and
 * removes it from the project manager, then clears the UML, profile, mind-map icon and primitive
 * caches and marks the project as closed. Steps that touch windows and views run only outside
 * headless and batch mode. The finally block releases resources and may reset auto-save mode on
 * every exit, including the early returns.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.ResourceManager;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import com.fenralia.jude.api.inf.project.ProjectAccessor;
import com.fenralia.jude.api.inf.project.ProjectAccessorFactory;

import java.awt.GraphicsEnvironment;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * プロジェクトを閉じるコマンドクラス。
 * 
 */
public class ClosePrjCommand extends BaseCommand {

	/**
	 * プロジェクト
	 */
	private Project project;

	private boolean saveOnClose = true;

	/**
	 * コンストラクタ
	 * 
	 */
	public ClosePrjCommand() {
	}

	/**
	 * プロジェクト設定メソッド。
	 * 
	 * @param newProject
	 *            プロジェクト
	 */
	public void setProject(Project newProject) {
		this.project = newProject;
	}

	/**
	 * 処理対象となるプロジェクトが存在しない場合は、
	 * このコマンドは実行しません。
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		try {
			// プロジェクト
			Project closePrj = project;
			// Returning here still runs the finally block below.
			if (closePrj == null) {
				// プロジェクトが存在しない場合
				return;
			}

			if (closePrj.doc == null) {
				// プロジェクトにドキュメントが存在しない場合
				return;
			}

			// プロジェクトを閉じる前に必要な前処理を行う。
			beforeClose();

			// View and window steps are skipped when there is no display or in batch mode.
			if (!GraphicsEnvironment.isHeadless() && !AppContext.isBatchMode()){
				String prjPath = closePrj.doc.getFilePath();
				// The save id is recorded only for a path the project manager lists as saved.
				if (this.containsSavedPath(prjPath)) {
					String saveId = AppContext.applicationContext.getSaveId();
					AppContext.projectManager.putSaveId(prjPath, saveId);
				}
				AppContext.ProjectViewManager.detachProject(closePrj);
			}
			// Finalizing comes before closing the document, and the project manager releases the
			// project only after the document is closed.
			closePrj.finalizeProject();

			// プロジェクトドキュメントをクローズ。
			closePrj.doc.close();

			// プロジェクトを解放。
			AppContext.projectManager.closeProject(closePrj);

			// プロジェクトを閉じた後に必要な後処理を行う。
			if (!GraphicsEnvironment.isHeadless() && !AppContext.isBatchMode()){
				AppContext.ProjectViewManager.setCurrentProject((Project) null);
				AppContext.ProjectViewManager.refresh();
			}
			// With doc set to null, running this command again on the same project returns at the
			// document check.
			closePrj.doc = null;

			// SimpleUmlUtilをクリア
			SimpleUmlUtil.clear();

			// プロファイルをクリア
			UMLProfileManager.instance().clearProfiles();

			// MindMapユーザーアイコン等のリソースを解放
			MMUserIconManager.instance().clearUserIconInfo();

			// JUPrimitive をクリア
			JUPrimitive.clearPrimitive();

			if (!GraphicsEnvironment.isHeadless() && !AppContext.isBatchMode()) {
				AppContext.WindowManager.reset();
				AppContext.applicationContext.getStatusBar().clear();
			}

			// プロジェクトが閉じられたことを示すフラグをセット。
			AppContext.Collaboration.projectOpen = false;

			// ProjectAccessorの解放。
			releaseProjectAccessor();
		} catch (Throwable ex) {
			// Every Throwable is caught; an OutOfMemoryError shows a fixed message instead of the
			// exception dialog.
			if (ex instanceof OutOfMemoryError) {
				ErrorReporter.showError("app", "out_of_memory.message");
				return;
			}
			ErrorReporter.showException(ex);
		} finally {
			ResourceManager.getInstance().release();
			resetAutoSaveMode();
		}
	}

	// 自動保存モードのリセット
	private void resetAutoSaveMode() {
		// Acts only when both auto-save preferences are true: it turns auto-save off through
		// SetAutoSaveModeCommand and switches the main frame's button action.
		if (!AppContext.preferences.getBoolean("file.auto_save")) {
			return;
		}
		if (!AppContext.preferences.getBoolean("file.auto_save.reset")) {
			return;
		}
		SetAutoSaveModeCommand command = new SetAutoSaveModeCommand();
		command.setAutoSaveMode(false);
		executeCommand(command);
		AppContext.applicationContext.getMainFrame().getPeer()
				.setButtonAction("AutoSavePrjWithModeChange", "SavePrjWithModeChange");
	}

	/**
	 * プロジェクトを閉じる前に必要な前処理が存在する場合、サブクラスでメソッドをオーバーライドする。
	 */
	protected void beforeClose() {
	}

	/**
	 * Acts only in API mode.
	 */
	protected void releaseProjectAccessor() throws ClassNotFoundException {
		// Outside API mode nothing is released.
		if (!AppContext.isApiMode()) {
			return;
		}
		ProjectAccessor accessor = ProjectAccessorFactory.getProjectAccessor();
		accessor.disposeProject();
	}

	/**
	 * Linear scan using equals on prjPath, so prjPath must be non-null whenever the saved-path
	 * list is not empty.
	 */
	private boolean containsSavedPath(String prjPath) {
		List savedPaths = AppContext.projectManager.getSavedPaths();
		Iterator iterSavedPaths = savedPaths.iterator();
		while (iterSavedPaths.hasNext()) {
			String path = (String) iterSavedPaths.next();
			if (prjPath.equals(path)) {
				return true;
			}
		}
		return false;
	}

	void setSaveOnClose(boolean flag) {
		saveOnClose = flag;
	}
}
