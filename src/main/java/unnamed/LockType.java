package unnamed;

/**
 * サーバが定めるロックの種類 ("Read Lock", "Full Lock")。
 */
public class LockType {

    private final int id;

    private final String name;

    /**
     * @param id 種類の ID ({@link Lock#getType()} の値)
     * @param name 種類の名前
     */
    public LockType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
