package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;

/**
 * シートの部品を作る Swing の peer。
 */
public class SwingSheetPeer extends SwingViewPeer {
}
