/*
 * Holds a login name fixed at construction; its only accessor returns it unchanged.
 */
package unnamed;

/**
 * サーバに登録された利用者。
 */
public class ServerMember {

    private final String userName;

    /**
     * @param userName ログイン名
     */
    public ServerMember(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
