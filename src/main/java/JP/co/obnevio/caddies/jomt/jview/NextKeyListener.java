/*
 * Key handler for the next-match button: Escape hides the search toolbar and returns, and Enter
 * steps to the next match; every other key is ignored.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NextKeyListener extends KeyAdapter {

	final SearchToolBar toolBar;

	NextKeyListener(SearchToolBar toolBar) {
		super();
		this.toolBar = toolBar;
	}

	public void keyPressed(KeyEvent e) {

		int key = e.getKeyCode();
		if (key == KeyEvent.VK_ESCAPE) {
			toolBar.setVisible(false);
			return;
		}
		if (key == KeyEvent.VK_ENTER) {
			toolBar.showNextMatch();
		}

	}
}
