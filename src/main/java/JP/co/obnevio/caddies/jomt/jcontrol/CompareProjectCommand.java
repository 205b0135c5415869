/*
 * Compares the current project with a project file chosen by the user, reusing the UUID import
 * machinery of its parent class. execute opens the import file, builds element maps for both
 * sides, puts the imported project into merge mode and checks for differences. It shows a message
 * when there are none, and otherwise opens a CompareDialog over the difference list. Specific
 * failures get specific error messages, and cleanUp runs on every exit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.CompareDialog;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.MergeDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;

import unnamed.SwingFrameFacade;

/**
 * 
 * プロジェクトを比較するコマンドクラス。
 * {@link ImportModelByUUIDCommand} を継承している。
 * 
 */
public class CompareProjectCommand extends ImportModelByUUIDCommand {

	/**
	 * コンストラクタ
	 */
	public CompareProjectCommand() {
	}

	/**
	 * プロジェクトを比較します。
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		// Set before any other step, and this method does not set it back.
		JP.co.obnevio.caddies.golf.util.UtilSettings.checkEnabled = false;

		try {

			// マージ先プロジェクトを取得
			Project prj = AppContext.projectManager.getCurrentProject();
			if (prj == null) {
				return;
			}
			// targetDoc and importRoot are inherited fields that the later steps and
			// createMergeList read.
			targetDoc = prj.doc;

			// マージ元プロジェクトを取得
			importRoot = openImportFile();

			// マージ元プロジェクトが取得できない場合終了
			if (importRoot == null) {
				// Returning here, including when the user chooses no file, still reaches cleanUp
				// in finally.
				return;
			}

			// 要素情報マップ作成（マージ先、マージ元）
			createElementMaps();

			// マージ元プロジェクトをマージモードにする
			setMergeMode();

			// 差分があるかどうかを判定する。
			if (!hasDifference()) {
				// messageFlag is set to false only while the message is shown and then set back to
				// its earlier value.
				Boolean oldFlag = AppContext.messageFlag;
				AppContext.messageFlag = false;
				ErrorReporter.showMessage("app", "compare_project_no_difference_found.message");
				AppContext.messageFlag = oldFlag;
				return;
			}

			// ウィンドウコンテナ
			SwingFrameFacade container = (SwingFrameFacade) AppContext.applicationContext.getMainFrame().getComponent();
			JFrame frame = (JFrame) container.getComponent();

			// プロジェクト比較ダイアログを開く
			MergeDialog dialog = new CompareDialog(frame, mergeList,
					targetDoc.getRoot(), importRoot, importFile.getName());
			dialog.setTitle(SystemSettings.getProjectViewResource().getString("ui.compare_project_dialog.title"));
			dialog.setVisible(true);
		} catch (CancelException ex) {
			// このクラスでのキャンセル処理は特にございません
		} catch (IOException ex2) {
			ErrorReporter.showError("app", "tell_open_fail.message");
		} catch (NonCompatibleException ex2) {
			// The exception's message, when present, is used as the message key; otherwise a fixed
			// key is used.
			ErrorReporter.showError("app", ex2.getMessage() != null ? ex2.getMessage() : "noncompatible_model_error.message");
		} catch (OutOfMemoryError ex3) {
			ErrorReporter.showError("app", "out_of_memory.message");
		} catch (StackOverflowError ex4) {
			ErrorReporter.showError("app", "stack_overflow_error.message");
		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		} finally {
			cleanUp();
		}
	}

	/**
	 * 差分比較のためのマージ一覧を作成します。
	 * 
	 * @return マージ一覧
	 */
	@Override
	public List createMergeList(HashMap umlMap, HashMap mindMap,
			HashMap rdbMap, HashMap grouping) {
		// Gathers the differences between target and import roots instead of merging them; the
		// last argument comes from the preference merge_model.compare_detail_diagram_when_compare.
		return merger.collectDifferences(targetDoc.getRoot(), importRoot,
				umlMap, mindMap, rdbMap, grouping, AppContext.preferences.getBoolean(
						"merge_model.compare_detail_diagram_when_compare"));
	}

}
