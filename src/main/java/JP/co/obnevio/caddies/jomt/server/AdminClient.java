package JP.co.obnevio.caddies.jomt.server;

/**
 * サーバの管理用ツールのクライアント。
 */
public interface AdminClient {

    /**
     * サーバからログアウトする。
     * @throws Exception 通信に失敗したとき
     */
    void logout() throws Exception;
}
