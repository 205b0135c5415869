/*
 * Closes every open editor except the current one. execute first copies the other editors out of
 * the context's open-editor list, then closes them one by one. It does nothing without an
 * application context or a current editor.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 
 * 選択されたダイアグラムエディタ以外をすべて閉じるコマンドクラス。
 * 
 */
public class CloseOtherEditorsCommand extends BaseCommand {

	/**
	 * コンストラクタ
	 * 
	 */
	public CloseOtherEditorsCommand() {
	}

	/**
	 * 選択されたダイアグラムエディタ以外をすべて閉じます。
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {

		if (AppContext.applicationContext == null){
			return;
		}
		
		try {

			// エディタを取得
			EditableElement editor = AppContext.applicationContext.getCurrentEditor();
			if (editor == null) {
				return;
			}
			// 選択中以外のエディタを取得
			List others = getOtherEditors(editor);

			// エディタを閉じる
			closeEditors(others);

		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}

	/**
	 * Editors are compared by reference, and closing starts only after this iteration over
	 * getOpenEditors has finished.
	 */
	private List getOtherEditors(EditableElement current) {
		List list = new ArrayList();
		Iterator it = AppContext.applicationContext.getOpenEditors().iterator();
		while (it.hasNext()) {
			EditableElement next = (EditableElement) it.next();
			if (next != current) {
				list.add(next);
			}
		}
		return list;
	}

	/**
	 * Closes the editors in list order through the application context, one call per editor.
	 */
	protected void closeEditors(List list) {
		Iterator it = list.iterator();
		while (it.hasNext()) {
			AppContext.applicationContext.closeEditor((EditableElement) it.next());
		}
	}
}
