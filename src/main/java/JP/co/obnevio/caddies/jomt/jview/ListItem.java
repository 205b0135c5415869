/*
 * Holds a key, a display label and an optional icon for one list entry. toString returns the
 * label, so default rendering shows it. The owner argument is accepted but not stored.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.Icon;

public class ListItem {
	protected ListItem(final ItemListPanel owner, final String key,
			final String label) {
		this.key = key;
		this.label = label;
	}

	public void setIcon(final Icon icon) {
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}

	private String key;
	private String label;
	private Icon icon;
}
