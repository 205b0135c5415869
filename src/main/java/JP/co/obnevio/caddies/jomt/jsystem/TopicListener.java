package JP.co.obnevio.caddies.jomt.jsystem;

/**
 * マインドマップのトピックが作られたことを知らされる。
 */
public interface TopicListener {

    /**
     * トピックを作るトランザクションが確定した後に呼ばれる。
     * @param keepFoldState 親トピックの折り畳みの状態を保ったなら true
     */
    void topicCreated(boolean keepFoldState);
}
