package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * ウィンドウの部品を作る peer。
 */
public interface WindowPeerFactory extends UIViewPeer {
}
