package JP.co.obnevio.caddies.jomt.server;

/**
 * 共同開発サーバとのセッション。サーバに接続したときだけ存在する。
 */
public interface ServerSession {

    /**
     * サーバからログアウトする。
     * @throws Exception 通信に失敗したとき
     */
    void logout() throws Exception;

    /**
     * サーバとの接続を切る。
     * @throws Exception 通信に失敗したとき
     */
    void disconnect() throws Exception;
}
