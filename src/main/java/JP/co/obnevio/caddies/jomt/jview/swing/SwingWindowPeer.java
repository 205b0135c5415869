package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.jomt.jview.WindowPeerFactory;

/**
 * ウィンドウの部品を作る Swing の peer。
 */
public class SwingWindowPeer extends SwingViewPeer implements WindowPeerFactory {
}
