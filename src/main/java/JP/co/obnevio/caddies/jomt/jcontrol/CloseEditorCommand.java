/*
 * Closes whichever editor the application context reports as current, returning quietly when there
 * is none; an exception thrown while fetching or closing it is reported through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 
 * ダイアグラムエディタ等のエディタを閉じるコマンドのクラス。
 * 
 */
public class CloseEditorCommand extends BaseCommand {

	/**
	 * コンストラクタ
	 * 
	 */
	public CloseEditorCommand() {
	}

	/**
	 * ダイアグラムエディタ等のエディタを閉じます。
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		try {
			// エディタ取得
			EditableElement editor = AppContext.applicationContext.getCurrentEditor();
			if (editor == null) {
				return;
			}
			// エディタ削除
			AppContext.applicationContext.closeEditor(editor);
		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}
}
