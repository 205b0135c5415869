/*
 * Exports entities chosen in a dialog from the current project to an SQL file. The dialog loop
 * repeats until the user picks a legal name and either a new file or a confirmed overwrite, or
 * cancels. An existing target is renamed to a .bak file first and put back if the exporter returns
 * null or throws IllegalParameterException. Editing is re-enabled in the finally block on every
 * exit path, including the early returns.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jcontrol.tools.SqlExporter;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.EditLockManager;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.SqlExportDialog;
import JP.co.obnevio.caddies.uml.SimpleUML.IllegalParameterException;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

/**
 * SQLファイルのエクスポートコマンドクラスです。
 */
public class JudeToSqlCommand extends BaseCommand {

	/**
	 * With no current project or no open document, execute returns without showing anything.
	 */
	public void execute() {
		File file = null;
		File backup = null;
		try {
			// プロジェクトマネージャ取得
			Project prj = AppContext.projectManager.getCurrentProject();
			if (prj == null) {
				return;
			}

			if (prj.doc == null) {
				return;
			}

			// 保存先ファイルダイアログ表示
			Frame f = AppContext.applicationContext.getMainFrame().getFrame();
			String filePath = null;
			String fileName = null;
			List entities = null;

			// The loop ends only through break, when the file is new or the user answers Yes; an
			// illegal name, a read-only file or No shows the dialog again with the last path
			// filled in.
			do {
				SqlExportDialog view = new SqlExportDialog(f, filePath);
				view.setLocationRelativeTo(f);
				view.setVisible(true);

				// Any dialog result other than 1 aborts the export.
				if (view.getResult() == 1) {
					fileName = view.getFilePath();
					filePath = fileName;

					// 出力対象のEntityがない場合は、処理を抜ける
					entities = view.getSelectedEntities();
					// An empty selection shows an error and stops, so the file is never touched.
					if (entities.isEmpty()) {
						ErrorReporter.showError("app", "tell_no_entity_to_export_sql.message");
						return;
					}

					file = new File(fileName);
					if (!JomtUtilities.isLegalFileName(file.getName())) {
						ErrorReporter.showWarning("app", "tell_save_fail_illegal_file_name.message");
					} else {
						if (file.exists()) {
							if (!file.canWrite()) {
								ErrorReporter.showError("app", "read_only.message");
							} else {
								int result = ErrorReporter.showYesNoCancelDialog("app", "ask_overwrite_file.message");
								if (result == JOptionPane.YES_OPTION) {
									break;
								}
								else if (result == JOptionPane.CANCEL_OPTION) {
									return;
								}
								else if (result == JOptionPane.CLOSED_OPTION) {
									// Closing the confirmation window counts as cancel. NO
									// shows the dialog again.
									return;
								}
							}
						} else {
							break;
						}
					}
				} else {
					return;
				}
			} while (true);

			// 上書き保存の場合
			if (file.exists()) {
				// For example, "out.sql" gets the backup "out.sql.bak".
				String backupName = file + ".bak";
				backup = new File(backupName);
				if (backup.exists()) {
					// An earlier backup is removed so the rename can take its name; the results of
					// delete and renameTo are not checked.
					backup.delete();
				}
				file.renameTo(backup);
			}

			SqlExporter creator = new SqlExporter();
			// A null result marks failure; any other value counts as success.
			Object result = creator.export(file.getPath(), entities);

			if (null == result) {
				// 異常終了
				if (backup != null) {
					// The target is restored only when a backup was made; a file that was new
					// keeps whatever the exporter wrote.
					file.delete();
					backup.renameTo(file);
				}
			} else {
				// 正常終了
				ErrorReporter.showMessage("app", "tell_exported.message");
			}

		} catch (IllegalParameterException e) {
			// The same restore runs when the exporter throws IllegalParameterException.
			if (backup != null) {
				file.delete();
				backup.renameTo(file);
			}
			ErrorReporter.showError("app", "tell_save_fail.message");
		} catch (IOException e) {
			// IOException and other exceptions do not restore the backup.
			ErrorReporter.showError("app", "tell_save_fail.message");
		} catch (Exception e) {
			ErrorReporter.showException(e);
		} finally {
			// ロックの解除
			EditLockManager.getInstance().setEditable(true);
		}
	}

}
