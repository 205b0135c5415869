package JP.co.obnevio.caddies.jomt.server;

/**
 * サーバへのログインの状態。ログインしていなければクライアントは null。
 */
public class ServerManager {

    private static ServerManager instance;

    /** ログインしている利用者のクライアント。ログインしていなければ null。 */
    public ServerClient client;

    /** 管理用ツールのクライアント。使っていなければ null。 */
    public AdminClient adminClient;

    /** ログインしていれば true。 */
    public boolean loggedIn = false;

    /** ログインしているサーバへの接続。ログインしていなければ null。 */
    public ServerConnection connection;

    /** ネットワーク上のサーバへのログイン。ログインしていなければ null。 */
    public RemoteServer remote;

    /** この計算機のサーバへのログイン。ログインしていなければ null。 */
    public LocalServer local;

    protected ServerManager() {
    }

    /**
     * @return サーバへのログインの状態
     */
    public static synchronized ServerManager getInstance() {
        if (instance == null) {
            instance = new ServerManager();
        }
        return instance;
    }

    /**
     * @param client 利用者のクライアント。ログアウトしたら null
     */
    public void setClient(ServerClient client) {
        this.client = client;
    }

    /**
     * @param adminClient 管理用ツールのクライアント。ログアウトしたら null
     */
    public void setAdminClient(AdminClient adminClient) {
        this.adminClient = adminClient;
    }

    /**
     * @param connection サーバへの接続。セッションが切れたら null
     */
    public void setConnection(ServerConnection connection) {
        this.connection = connection;
    }

    /**
     * @param remote ネットワーク上のサーバへのログイン。切れたら null
     */
    public void setRemote(RemoteServer remote) {
        this.remote = remote;
    }

    /**
     * @param local この計算機のサーバへのログイン。切れたら null
     */
    public void setLocal(LocalServer local) {
        this.local = local;
    }
}
