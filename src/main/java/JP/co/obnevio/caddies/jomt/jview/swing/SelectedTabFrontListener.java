/*
 * Brings the window of the newly selected tab to the front whenever the selection of the peer's
 * tabbed pane changes. It does nothing while the peer's moving flag is set, which tab reordering
 * sets around its remove and insert, or after setActive(false).
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import java.awt.Component;
import java.beans.PropertyVetoException;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;


final class SelectedTabFrontListener implements ChangeListener {

	final SwingManagementViewPeer peer;
	
	/** アクティブを制御するフラグ。 */
	private boolean active;

	SelectedTabFrontListener( SwingManagementViewPeer peer ) {
		super();
		this.peer = peer;
		this.active = true;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** {@inheritDoc} */
	@Override
	public void stateChanged(ChangeEvent e) {

		// Reordering removes and reinserts a tab, which can fire selection changes that must not
		// raise any frame.
		if (peer.moving) {
			return;
		}

		int index = peer.tabbedPane.getSelectedIndex();

		// 選択したタブに対応するフレームを前面に出す。
		if (active && index >= 0) {
			ViewTab layout = (ViewTab)peer.tabbedPane.getComponentAt(index);
			Component component = layout.getPeer().getFramePeer().getComponent();
			if (component instanceof JFrame) {
				((JFrame)component).toFront();
			} else if (component instanceof JInternalFrame) {
				// An iconified internal frame is restored before it is moved to front. A vetoed
				// restore or selection is ignored, and the frame is still moved to front.
				if (((JInternalFrame)component).isIcon()) {
					try {
						((JInternalFrame)component).setIcon(false);
					} catch (PropertyVetoException evt) {
						// NOP
					}
				}
				((JInternalFrame)component).moveToFront();
				try {
					((JInternalFrame)component).setSelected(true);
				} catch (PropertyVetoException e2) {
					// NOP
				}
			}
		}
	}
}
