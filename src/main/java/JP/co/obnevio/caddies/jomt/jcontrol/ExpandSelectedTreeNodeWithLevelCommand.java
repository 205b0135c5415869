/*
 * Expands the selected project-view node, when it is an ExpandableTreeNode, down to a level set
 * beforehand from a string through setArgument; failures in either step are only logged at debug
 * level.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.ExpandableTreeNode;
import unnamed.ProjectTreeNode;

public class ExpandSelectedTreeNodeWithLevelCommand extends BaseCommand {
	private static final Logger LOG = LoggerFactory.getLogger(ExpandSelectedTreeNodeWithLevelCommand.class);
	private int level;

	/**
	 * {@inheritDoc}
	 */
	public void setArgument(String key) {
		try {
			// "2" gives level 2; a null or non-numeric key leaves level as it was, which is 0 if
			// it was never set.
			level = Integer.valueOf(key);
		} catch (Exception e) {
			LOG.debug(e.getMessage());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void execute() {
		try {
			ProjectTreeNode selected = AppContext.applicationContext.getProjectView().getSelectedNode();
			if (!(selected instanceof ExpandableTreeNode)) {
				return;
			}
			ExpandableTreeNode node = (ExpandableTreeNode) selected;
			node.expandToLevel(level);
		} catch (Exception e) { //NOPMD
			LOG.debug(e.getMessage());
		}
	}
}
