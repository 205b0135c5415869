package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * プロジェクトビューの部品を作る peer。
 */
public interface ProjectViewPeer extends UIViewPeer {
}
