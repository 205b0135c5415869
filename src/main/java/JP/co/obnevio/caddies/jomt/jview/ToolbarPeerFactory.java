package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * プロジェクトツリーの部品を作る peer。
 */
public interface ToolbarPeerFactory extends UIViewPeer {
}
