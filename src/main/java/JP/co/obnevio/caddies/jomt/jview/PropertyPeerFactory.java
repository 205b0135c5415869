package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * プロパティビューの部品を作る peer。
 */
public interface PropertyPeerFactory extends UIViewPeer {
}
