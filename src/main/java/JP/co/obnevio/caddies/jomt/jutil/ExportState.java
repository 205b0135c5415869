package JP.co.obnevio.caddies.jomt.jutil;

/**
 * 図を画像に書き出している最中かどうか。書き出しの間、キャンバスは選択の印を描きません。
 */
public class ExportState {

    private static volatile boolean exporting;

    private ExportState() {
    }

    /**
     * @param value 書き出しを始めるなら true、終えたなら false
     */
    public static void setExporting(boolean value) {
        exporting = value;
    }

    /**
     * @return 書き出している最中なら true
     */
    public static boolean isExporting() {
        return exporting;
    }
}
