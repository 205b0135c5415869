package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * パレットの部品を作る peer。
 */
public interface PalettePeerFactory extends UIViewPeer {
}
