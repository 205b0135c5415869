package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * ツリー表示のビューの部品を作る peer。
 */
public interface JomtTreeUIViewPeer extends UIViewPeer {
}
