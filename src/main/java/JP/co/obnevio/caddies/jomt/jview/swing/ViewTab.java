/*
 * A panel placed in an editor tab that keeps its editor and gets a tab peer from the application's
 * view factory. The editor is handed to that peer as soon as the tab is built.
 */
package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.TabPeer;

import javax.swing.JPanel;

/**
 * エディタタブに置く部品。エディタ本体はデスクトップのフレームに表示され、タブはそのエディタを指します。
 */
public class ViewTab extends JPanel {

    private final EditableElement view;

    private final TabPeer peer;

    /**
     * @param view タブのエディタ
     */
    public ViewTab(EditableElement view) {
        this.view = view;
        // AppContext.viewFactory must already be set when a ViewTab is built, because the peer
        // comes from it.
        this.peer = AppContext.viewFactory.createTabPeer();
        // The view field is final, so a tab points at the same editor for its whole life.
        peer.setView(view);
    }

    /**
     * @return タブのエディタ
     */
    public EditableElement getView() {
        return view;
    }

    /**
     * @return タブの peer
     */
    public TabPeer getPeer() {
        return peer;
    }
}
