package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;

/**
 * ドキュメントの部品を作る Swing の peer。
 */
public class SwingDocumentPeer extends SwingViewPeer {
}
