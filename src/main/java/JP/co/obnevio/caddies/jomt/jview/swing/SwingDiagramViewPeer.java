package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.jomt.jview.DiagramPeerFactory;

/**
 * 図の部品を作る Swing の peer。
 */
public class SwingDiagramViewPeer extends SwingViewPeer implements DiagramPeerFactory {
}
