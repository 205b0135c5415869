package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.UIViewPeer;

/**
 * 別のウィンドウに開いたプロパティビューの部品を作る peer。
 */
public interface PropertyViewPeer extends UIViewPeer {

    /**
     * ウィンドウに、プロパティビューを閉じるボタンを加えます。
     */
    void addCloseButton();
}
