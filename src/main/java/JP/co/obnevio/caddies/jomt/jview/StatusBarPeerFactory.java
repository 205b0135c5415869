package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * ツールバーの部品を作る peer。
 */
public interface StatusBarPeerFactory extends UIViewPeer {
}
