package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.jomt.jview.MenuPeerFactory;

/**
 * メニューの部品を作る Swing の peer。
 */
public class SwingMenuPeer extends SwingViewPeer implements MenuPeerFactory {
}
