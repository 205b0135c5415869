package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * 図エディタの部品を作る peer。
 */
public interface DiagramEditorPeer extends UIViewPeer {

    /**
     * @param name 切り替えの項目のアクション文字列
     * @return その項目が選ばれていれば true
     */
    boolean getState(String name);
}
