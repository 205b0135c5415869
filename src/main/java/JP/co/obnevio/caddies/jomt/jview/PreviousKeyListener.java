/*
 * Key handler for the previous-match button: Escape hides the search toolbar and returns, and
 * Enter steps back to the previous match; every other key is ignored.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PreviousKeyListener extends KeyAdapter {

	final SearchToolBar toolBar;

	PreviousKeyListener(SearchToolBar toolBar) {
		super();
		this.toolBar = toolBar;
	}

	@Override
	public void keyPressed(KeyEvent e) {

		int key = e.getKeyCode();
		if (key == KeyEvent.VK_ESCAPE) {
			toolBar.setVisible(false);
			return;
		}
		if (key == KeyEvent.VK_ENTER) {
			toolBar.showPreviousMatch();
		}
	}
}
