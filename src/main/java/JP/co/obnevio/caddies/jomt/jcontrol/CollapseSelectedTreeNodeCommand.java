/*
 * Collapses the selected node of the project view's selected part when that part is a tree view;
 * other parts are ignored.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.TreeViewPart;
import unnamed.ViewPart;

/**
 * ツリー上で選択されたノードを折り畳むコマンドクラス。
 * 
 */
public class CollapseSelectedTreeNodeCommand extends BaseCommand {
	private static final Logger logger = LoggerFactory.getLogger(CollapseSelectedTreeNodeCommand.class);

	/**
	 * コンストラクタ
	 * 
	 */
	public CollapseSelectedTreeNodeCommand() {
	}

	/**
	 * ツリー上で選択されたノードを折り畳みます。
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {

		try {

			// アクティブなツリービューパートを取得
			ViewPart part = AppContext.applicationContext.getProjectView().getSelectedViewPart();
			if (!(part instanceof TreeViewPart)) {
				return;
			}
			// 選択ノードを折り畳む
			((TreeViewPart) part).collapseSelectedNode();

		} catch (Exception ex) {
			// Exceptions are only logged at debug level, so the user sees no error dialog.
			logger.debug(ex.getMessage());
		}
	}
}
