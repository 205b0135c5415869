package unnamed;

/**
 * サーバ上のアイテムのメンバーの参照。ID は利用者の ID かサーバエントリ (ロール) の名前。
 */
public class MemberRef {

    private final String id;

    /**
     * @param id 利用者の ID かサーバエントリの名前
     */
    public MemberRef(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
