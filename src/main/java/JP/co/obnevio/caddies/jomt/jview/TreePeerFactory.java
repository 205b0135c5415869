package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * ステータスバーの部品を作る peer。
 */
public interface TreePeerFactory extends UIViewPeer {
}
