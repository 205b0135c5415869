package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

import unnamed.ComponentFacade;

/**
 * エディタタブの peer。タブのエディタを表示しているフレームを返します。
 */
public interface TabPeer extends UIViewPeer {

    /**
     * @return エディタを表示しているフレーム (JInternalFrame または JFrame) のファサード。
     *         フレームに入っていなければ null
     */
    ComponentFacade getFramePeer();
}
