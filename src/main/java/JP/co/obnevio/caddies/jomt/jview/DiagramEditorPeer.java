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

    /**
     * 道具として選んでいるモードを示します。
     *
     * @param modeName モード名、またはモードを選ぶアクション文字列 ("SetMode%モード名")
     */
    void showMode(String modeName);

    /**
     * 選んでいるモードの、何番目の項目かを示します。
     *
     * @param index 項目の番号。項目を示さないなら -1
     */
    void showModeIndex(int index);
}
