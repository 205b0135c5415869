package unnamed;

/**
 * 書き出しのときだけ図全体に掛ける縮小率 (SWF の書き出しで大きな図を縮めるため)。
 * 設定されていなければ -1 で、図はそのままの大きさで描かれます。
 */
public class ExportScale {

    /** 図に掛ける倍率。設定されていなければ -1 */
    public static double factor = -1.0;

    private ExportScale() {
    }

    /**
     * @param s 図に掛ける倍率
     */
    public static void setFactor(double s) {
        factor = s;
    }

    /**
     * 倍率を取り消します (以後の書き出しは縮めません)。
     */
    public static void reset() {
        factor = -1.0;
    }
}
