package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.jsystem.Platform;

/**
 * コマンドラインからプロジェクトを処理するバッチ実行の基底クラス。
 * 各サブコマンドはプログラム自身のコマンドでプロジェクトファイルを処理する。
 */
public abstract class JudeRunner {

    /** 動作を保証する最も古い Java のバージョン */
    private static final Runtime.Version MIN_JAVA_VERSION = Runtime.Version.parse("25.0.3");

    /** 動作を保証する Java の提供元 */
    private static final String[] VALID_JAVA_VENDORS = { "Eclipse Adoptium", "Oracle Corporation" };

    /**
     * サブコマンドを実行する。args[0] はプロジェクトファイルまたはディレクトリ、args[1] はサブコマンド。
     */
    protected abstract void run(String[] args);

    /**
     * 実行中の Java が 25.0.3 以降なら true を返す。
     */
    public boolean isValidJavaVersion() {
        String version = Platform.getJavaVersion();
        if (version == null) {
            return false;
        }
        try {
            return Runtime.Version.parse(version).compareToIgnoreOptional(MIN_JAVA_VERSION) >= 0;
        } catch (IllegalArgumentException e) {
            // Version strings in the old "1.x" form or with other text are not supported.
            return false;
        }
    }

    /**
     * 実行中の Java の提供元が動作を保証するものなら true を返す。
     */
    public boolean isValidJavaVmVendor() {
        String vendor = Platform.getJavaVendor();
        for (int i = 0; i < VALID_JAVA_VENDORS.length; i++) {
            if (VALID_JAVA_VENDORS[i].equals(vendor)) {
                return true;
            }
        }
        return false;
    }

    protected void xmlExport(String path, String out) {
        xmlExport(path, out, null);
    }

    protected void xmlExport(String path, String out, String option) {
        throw new UnsupportedOperationException("xml: PrettyXmlWriter is not in this build yet");
    }

    protected void xmlObfuscate(String path, String out) {
        xmlObfuscate(path, out, null);
    }

    protected void xmlObfuscate(String path, String out, String option) {
        throw new UnsupportedOperationException("obfuscated-xml: PrettyXmlWriter is not in this build yet");
    }

    protected void refreshWithReferredFiles() {
        throw new UnsupportedOperationException("UpdateReferedModelsCommand is not in this build yet");
    }

    protected void clearReferenceModelInformation() {
        throw new UnsupportedOperationException("ClearReferenceModelInformationCommand is not in this build yet");
    }

    protected void updateAllReferenceProjects(String path, boolean force) {
        updateAllReferenceProjects(path, force, false);
    }

    protected void updateAllReferenceProjects(String path, boolean force, boolean useBuiltinTimestamp) {
        throw new UnsupportedOperationException("UpdateReferedModelsCommand is not in this build yet");
    }
}
