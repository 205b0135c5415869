package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * 図の部品を作る peer。
 */
public interface DiagramPeerFactory extends UIViewPeer {
}
