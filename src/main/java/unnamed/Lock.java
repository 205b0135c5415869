/*
 * Mutable holder pairing a lock type id with the user holding the lock; both start unset, as 0 and
 * null.
 */
package unnamed;

/**
 * アイテムのロック。種類 ({@link LockType#getId()}) とロックした利用者を持つ。
 */
public class Lock {

    private int type;

    private String user;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
