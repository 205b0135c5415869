package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * 図エディタの部品を作る peer。
 */
public interface DiagramEditorPeer extends UIViewPeer {
}
