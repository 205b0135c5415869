/*
 * Closes the active view part through the application context, but only when it is a property
 * view; any other view part, or null, is ignored, and exceptions go to ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ViewPart;

/**
 * 
 * プロパティビューを閉じるコマンドクラス。
 * 
 */
public class ClosePropViewCommand extends BaseCommand {

	/**
	 * コンストラクタ
	 * 
	 */
	public ClosePropViewCommand() {
	}

	/**
	 * プロパティビューを閉じます。
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {

		try {
			// ビューパートを取得
			ViewPart part = AppContext.applicationContext.getActiveViewPart();
			if (!(part instanceof PropertyView)) {
				return;
			}
			PropertyView properties = (PropertyView) part;
			// ビューパート削除
			AppContext.applicationContext.closePropertyView(properties);
		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}
}
