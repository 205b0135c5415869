package unnamed;

/**
 * サーバのエントリ (ロール)。名前と、それに属する利用者の ID を持つ。
 */
public class ServerEntry {

    private final String name;

    private final String[] memberIds;

    /**
     * @param name エントリの名前
     * @param memberIds 属する利用者の ID
     */
    public ServerEntry(String name, String[] memberIds) {
        this.name = name;
        this.memberIds = memberIds;
    }

    public String getName() {
        return name;
    }

    public String[] getMemberIds() {
        return memberIds;
    }
}
