package JP.co.obnevio.caddies.jomt.server;

/**
 * 共同開発サーバの URL。
 */
public final class ServerUrls {

    private ServerUrls() {
    }

    /**
     * @param secure 暗号化する (https) なら true
     * @param host サーバのホスト
     * @param port サーバのポート
     * @return サーバの URL
     */
    public static String buildUrl(boolean secure, String host, String port) {
        return (secure ? "https" : "http") + "://" + host + ":" + port;
    }
}
