/*
 * Selects the whole keyword text whenever the search field gains focus, so that typing replaces
 * the previous keyword instead of appending to it.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

class SearchFocusListener extends FocusAdapter {

	final SearchToolBar toolBar;

	SearchFocusListener(SearchToolBar toolBar) {
		super();
		this.toolBar = toolBar;
	}

	public void focusGained(FocusEvent e) {
		((JTextComponent) e.getSource()).selectAll();
	}
}
