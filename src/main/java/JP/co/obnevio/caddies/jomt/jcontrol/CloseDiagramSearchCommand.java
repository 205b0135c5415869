/*
 * Hides the search dialog of the current diagram view, doing nothing when there is no application
 * context or no diagram view is current.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 
 * ダイアグラムエディタ上の検索ダイアログを閉じるコマンドクラス。
 * 
 */
public class CloseDiagramSearchCommand extends BaseCommand {

	/**
	 * コンストラクタ
	 */
	public CloseDiagramSearchCommand() {
	}

	/**
	 * ダイアグラムエディタ上の検索ダイアログを閉じます。
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		if (AppContext.applicationContext == null){
			return;
		}
		
		DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
		if (view == null) {
			return;
		}
		view.setSearchDialogVisible(false);
	}
}
