package unnamed;

/**
 * サーバ上のプロジェクトのロックできるアイテム (プロジェクト自身かパッケージ)。
 * 名前の無いアイテムはロックの必要が無い。
 */
public class LockableItem {

    private final String name;

    private final String path;

    private final Lock lock;

    private final MemberRef[] members;

    /**
     * @param name 名前 (無ければ null)
     * @param path プロジェクト内のパス
     * @param lock 今のロック (ロックされていなければ null)
     * @param members メンバー
     */
    public LockableItem(String name, String path, Lock lock, MemberRef[] members) {
        this.name = name;
        this.path = path;
        this.lock = lock;
        this.members = members;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Lock getLock() {
        return lock;
    }

    public MemberRef[] getMembers() {
        return members;
    }
}
