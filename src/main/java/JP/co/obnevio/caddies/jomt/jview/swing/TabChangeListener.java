/*
 * Listens to an editor JTabbedPane and, whenever its selected index changes, asks the peer for the
 * editor at that index and hands it to the application context to activate. Forwarding stops while
 * setFireSelection(false) is in effect, and also while the application context or its management
 * view is missing.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ManagementViewPeer;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * エディタタブの選択が変わったとき、そのエディタをメインウィンドウの現在のエディタにします。
 */
class TabChangeListener implements ChangeListener {

    /**
     * Maps a tab index to its editor, so the tab order must match the peer's view indices.
     */
    private final ManagementViewPeer peer;

    /** false のあいだは選択の変化をメインウィンドウに伝えません。 */
    private boolean fireSelection = true;

    TabChangeListener(ManagementViewPeer peer) {
        this.peer = peer;
    }

    /**
     * @param fireSelection 選択の変化をメインウィンドウに伝えるなら true
     */
    void setFireSelection(boolean fireSelection) {
        this.fireSelection = fireSelection;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (!fireSelection || AppContext.applicationContext == null) {
            return;
        }
        int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
        ManagementView view = AppContext.applicationContext.getManagementView();
        // getSelectedIndex gives -1 when no tab is selected, for example after the last tab is
        // removed; that case ends here.
        if (index < 0 || view == null) {
            return;
        }
        EditableElement editor = peer.getView(index);
        AppContext.applicationContext.activateEditor(editor);
    }
}
