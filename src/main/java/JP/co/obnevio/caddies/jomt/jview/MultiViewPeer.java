package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * 子ビューを持つビューの peer。
 */
public interface MultiViewPeer extends UIViewPeer {
}
