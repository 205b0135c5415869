package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * メニューの部品を作る peer。
 */
public interface MenuPeerFactory extends UIViewPeer {
}
