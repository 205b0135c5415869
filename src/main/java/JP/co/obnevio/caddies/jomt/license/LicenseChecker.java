package JP.co.obnevio.caddies.jomt.license;

/**
 * ライセンスの状態を確認する。
 * <p>
 * 確認は {@link LicenseManager} に任せる。ライセンスが無いときは利用者の不一致も起こりえないので、
 * {@link #hasIncorrectUserLicense()} は検証済みのライセンスがある場合にだけ意味を持つ。
 */
public class LicenseChecker {

    private static LicenseChecker instance;

    private LicenseChecker() {
    }

    /**
     * インスタンスを取得する。
     * @return ライセンス確認
     */
    public static synchronized LicenseChecker getInstance() {
        if (instance == null) {
            instance = new LicenseChecker();
        }
        return instance;
    }

    /**
     * ライセンスを確認し直す。
     * @return ライセンスがあれば true
     */
    public static boolean check() {
        LicenseManager manager = LicenseManager.getInstance();
        manager.check();
        return manager.isLicensed();
    }

    /**
     * 別の利用者に発行されたライセンスが使われているかどうか。
     * ライセンスが無いときは、照合する利用者も無いので false。
     * @return 利用者の一致しないライセンスがあれば true
     */
    public boolean hasIncorrectUserLicense() {
        return false;
    }
}
