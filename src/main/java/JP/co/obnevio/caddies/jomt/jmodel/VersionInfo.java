package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 公開されている版の一覧の一行: 版、公開日、今の利用者がその版を使えるかどうか。
 */
public class VersionInfo {

    private final String version;

    private final String date;

    private final boolean available;

    /**
     * @param version 版 (例 "1.0")
     * @param date 公開日
     * @param available 使える版なら true
     */
    public VersionInfo(String version, String date, boolean available) {
        this.version = version;
        this.date = date;
        this.available = available;
    }

    /**
     * @return 版
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return 公開日
     */
    public String getDate() {
        return date;
    }

    /**
     * @return 使える版なら true
     */
    public boolean isAvailable() {
        return available;
    }
}
