/*
 * Saves the current project as an automatic save, with no progress bar, and decides whether such a
 * save is due now. shouldAutoSave requires an open, writable project, the auto-save preference
 * turned on and no pause. It also requires the document's operation count to be a multiple of the
 * configured interval. The pause flag is static, so it applies to every instance.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

/**
 * アプリケーションの自動保存を行うコマンドです。<br>
 */
public class AutoSavePrjSeqCommand extends SavePrjSeqCommand {
	/**
	 * 自動保存を一時停止中かどうかを表します。
	 */
	private static boolean autoSavePaused = false;

	/**
	 * アプリケーションの自動保存を行います。途中経過は表示しません。
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {

		// Turned off before super.execute runs, so the save shows no progress.
		setUseProgressBar(false); // 途中経過非表示
		super.execute();

	}// execute()

	/**
	 * 自動保存すべきかどうか返します。
	 * 
	 * @return shouldAutoSave 自動保存すべきかどうか。
	 */
	public boolean shouldAutoSave() {

		// Any missing link in the chain from project manager to document means no save, instead of
		// a null dereference.
		if (AppContext.projectManager == null
				|| AppContext.projectManager.getCurrentProject() == null
				|| AppContext.projectManager.getCurrentProject().doc == null) {
			return false;
		}
		Project project = AppContext.projectManager.getCurrentProject();

		// 開発用、CE、Readonlyの場合は自動保存しない
		if (AppContext.isDevelopmentMode() // 開発用
				|| SystemSettings.isCommunityEdition() // Community Edition
				|| project.isReadOnlyMode() // 読み取り専用
				|| !project.doc.isOpen() // Open 中じゃない
				|| autoSavePaused
				|| !AppContext.preferences.getBoolean("file.auto_save") // どんなときも自動保存OFF
				|| SystemSettings.getLanguage().equals("J") // 日本語バージョンならtrue
				|| SystemSettings.isShiftKeyDown()) { // Shiftキー押下なら true
			return false;
		}

		// A file path that ends with the project extension and is not "no_title" uses the regular
		// interval. Any other path uses the first-save interval.
		int autoSaveTiming = isSavedProjectFile(project.doc.getFilePath()) ? // 保存済み
				AppContext.preferences.getInt("file.auto_save.timing")
				: AppContext.preferences.getInt("file.auto_save.first_timing");
		// タイミング設定に不備がある場合(0以下などなら行わない)
		if (autoSaveTiming <= 0) {
			return false;
		}

		// タイミングがあって無い場合
		if ((project.doc.getOperationCount() % (long) autoSaveTiming) != 0) {
			return false;
		}
		return true;
	}

	private boolean isSavedProjectFile(String filename) {
		return !filename.equals("no_title")
				&& filename.endsWith(Project.FILE_EXTENTION_ASTA);
	}

	/**
	 * 自動保存を一時停止します。
	 */
	public static void setAutoSavePaused(boolean autoSavePaused) {
		AutoSavePrjSeqCommand.autoSavePaused = autoSavePaused;
	}

	/**
	 * 自動保存が一時停止中かどうかを返します。
	 * 
	 * @return autoSavePaused
	 */
	public static boolean isAutoSavePaused() {
		return autoSavePaused;
	}
}
