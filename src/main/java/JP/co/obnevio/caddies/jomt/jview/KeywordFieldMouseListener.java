/*
 * Builds and shows a cut, copy and paste popup for the text component that a mouse event came
 * from. It uses the actions from that component's own action map, with labels taken from
 * SystemSettings.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * The keyword field's context menu: cut, copy and paste on the field's own edit actions.
 */
class KeywordFieldMouseListener extends MouseAdapter {

	@Override
	public void mousePressed(MouseEvent e) {
		// The popup trigger is checked on both press and release because platforms differ in which
		// of the two reports it.
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger() || !(e.getSource() instanceof JTextComponent)) {
			return;
		}
		JTextComponent field = (JTextComponent) e.getSource();
		// Focus comes first because editor-kit text actions invoked from a menu item act on the
		// focused text component.
		field.requestFocusInWindow();
		// Cut and copy are enabled only when some text is selected; paste is always offered.
		boolean hasSelection = field.getSelectionStart() != field.getSelectionEnd();
		JPopupMenu popup = new JPopupMenu();
		popup.add(createItem(field, DefaultEditorKit.cutAction, "ui.search_toolbar.popup.cut.label", "Cut", hasSelection));
		popup.add(createItem(field, DefaultEditorKit.copyAction, "ui.search_toolbar.popup.copy.label", "Copy", hasSelection));
		popup.add(createItem(field, DefaultEditorKit.pasteAction, "ui.search_toolbar.popup.paste.label", "Paste", true));
		popup.show(field, e.getX(), e.getY());
	}

	private static JMenuItem createItem(JTextComponent field, String actionName, String key, String defaultText,
			boolean enabled) {
		Action action = field.getActionMap().get(actionName);
		JMenuItem item = new JMenuItem(action);
		String text = SystemSettings.getInstance().getString(key);
		// If the settings have no text for the key, the English default is shown instead of the
		// action's own name.
		item.setText(text != null ? text : defaultText);
		// An action missing from the field's map leaves the item disabled, whatever the flag says.
		item.setEnabled(enabled && action != null);
		return item;
	}
}
