package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * ダイアログの部品を作る peer。
 */
public interface DialogPeerFactory extends UIViewPeer {
}
