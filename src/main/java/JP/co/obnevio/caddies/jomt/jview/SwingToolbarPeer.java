package JP.co.obnevio.caddies.jomt.jview;

/**
 * メインウィンドウの文字の編集バー。プロジェクトビューで選んだノートやテキストの文字を編集します。
 */
public interface SwingToolbarPeer {

    /**
     * 編集バーを出して、文字を入力できるようにします。
     */
    void activate();
}
