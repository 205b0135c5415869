package JP.co.obnevio.caddies.jomt.jview.swing;

import JP.co.obnevio.caddies.golf.view.swing.SwingViewPeer;
import JP.co.obnevio.caddies.jomt.jview.ToolbarPeerFactory;

/**
 * プロジェクトツリーの部品を作る Swing の peer。
 */
public class SwingToolbarPeer extends SwingViewPeer implements ToolbarPeerFactory {
}
