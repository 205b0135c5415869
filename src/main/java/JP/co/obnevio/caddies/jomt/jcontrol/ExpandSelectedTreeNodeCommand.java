/*
 * Expands the node selected in the project view when it is an ExpandableTreeNode; any other
 * selection does nothing, and any exception is only logged at debug level.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ExpandableTreeNode;
import unnamed.ProjectTreeNode;

/**
 * 選択したツリーノードを展開するコマンド
 *
 * @see BaseCommand
 */
public class ExpandSelectedTreeNodeCommand extends BaseCommand {
	private static final Logger LOG = LoggerFactory.getLogger(ExpandSelectedTreeNodeCommand.class);

	/**
	 * 選択したツリーノードを展開する。
	 */
	@Override
	public void execute() {
		try {
			ProjectTreeNode selected = AppContext.applicationContext.getProjectView().getSelectedNode();
			// A null selection also fails this test and returns quietly.
			if (!(selected instanceof ExpandableTreeNode)) {
				return;
			}
			ExpandableTreeNode node = (ExpandableTreeNode) selected;
			node.expand();
		} catch (Exception e) { //NOPMD
			LOG.debug(e.getMessage());
		}
	}
}
