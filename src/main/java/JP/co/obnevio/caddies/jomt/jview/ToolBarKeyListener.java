/*
 * Key handler for the close button: both Enter and Escape hide the search toolbar, which also
 * clears match highlighting; other keys are ignored.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ToolBarKeyListener extends KeyAdapter {

	final SearchToolBar toolBar;

	ToolBarKeyListener(SearchToolBar toolBar) {
		super();
		this.toolBar = toolBar;
	}

	public void keyPressed(KeyEvent e) {

		int key = e.getKeyCode();
		if (key == KeyEvent.VK_ENTER) {
			toolBar.setVisible(false);
		}
		if (key == KeyEvent.VK_ESCAPE) {
			toolBar.setVisible(false);
			return;
		}

	}
}
