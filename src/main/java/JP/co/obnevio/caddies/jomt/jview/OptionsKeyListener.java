package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys on the options button: Escape hides the search bar, Enter opens the options dialog.
 */
class OptionsKeyListener extends KeyAdapter {

	final SearchToolBar toolBar;

	OptionsKeyListener(SearchToolBar toolBar) {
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
			toolBar.showOptions();
		}
	}
}
