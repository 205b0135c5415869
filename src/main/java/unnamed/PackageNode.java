package unnamed;

/**
 * サーバ上のプロジェクト (またはパッケージ) を指すノード。
 */
public class PackageNode {

    private final String name;

    private final String path;

    /**
     * @param name 名前
     * @param path サーバ上のパス (プロジェクトなら名前と同じ)
     */
    public PackageNode(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
