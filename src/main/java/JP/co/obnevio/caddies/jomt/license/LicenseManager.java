package JP.co.obnevio.caddies.jomt.license;

/**
 * ライセンスの有無を管理する。
 * <p>
 * 検証できるライセンスが見つかったときだけ使用許諾ありと答える。この環境には検証できる
 * ライセンスが存在しないため、{@link #isLicensed()} と {@link #hasFullLicense()} は false を返し、
 * ライセンスを必要とする処理はそこで止まる。
 */
public class LicenseManager {

    private static LicenseManager instance;

    /** 検証済みのライセンス。見つからないときは null。 */
    private Object license;

    private boolean checked = false;

    protected LicenseManager() {
    }

    /**
     * インスタンスを取得する。
     * @return ライセンス管理
     */
    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * ライセンスを探し直す。検証できるライセンスは無いので、結果は常に「ライセンス無し」。
     */
    public synchronized void check() {
        license = null;
        checked = true;
    }

    /**
     * 使用許諾されたライセンスがあるかどうか。
     * @return 検証済みのライセンスがあれば true
     */
    public synchronized boolean isLicensed() {
        if (!checked) {
            check();
        }
        return license != null;
    }

    /**
     * 制限の無いライセンスがあるかどうか。
     * @return 検証済みのライセンスがあれば true
     */
    public boolean hasFullLicense() {
        return isLicensed();
    }
}
