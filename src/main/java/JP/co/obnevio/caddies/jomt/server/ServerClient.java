package JP.co.obnevio.caddies.jomt.server;

/**
 * 利用者を管理するサーバにログインしている利用者のクライアント。
 */
public interface ServerClient {

    /**
     * サーバからログアウトする。
     * @throws Exception 通信に失敗したとき
     */
    void logout() throws Exception;

    /**
     * サーバのセッションを閉じる。
     * @throws Exception 通信に失敗したとき
     */
    void closeSession() throws Exception;
}
