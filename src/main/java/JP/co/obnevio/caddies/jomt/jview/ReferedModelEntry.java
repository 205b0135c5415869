package JP.co.obnevio.caddies.jomt.jview;

/**
 * 参照先プロジェクトの 1 件 (参照しているプロジェクト、参照先のパス、参照の番号)。
 */
public class ReferedModelEntry {

    /** 参照先のパス (プロジェクトに保存された形式) */
    public final String referenceFullName;

    /** 参照しているプロジェクトのファイル。null なら開いているプロジェクト */
    public final String referenceFilePath;

    /** 参照の番号 (jude.ref_prj.path.N の N) */
    public final int index;

    /**
     * @param referenceFullName 参照先のパス
     * @param referenceFilePath 参照しているプロジェクトのファイル。null なら開いているプロジェクト
     * @param index 参照の番号
     */
    public ReferedModelEntry(String referenceFullName, String referenceFilePath, int index) {
        this.referenceFullName = referenceFullName;
        this.referenceFilePath = referenceFilePath;
        this.index = index;
    }
}
