package JP.co.obnevio.caddies.jomt.jutil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * 画像のファイル名を選ぶフィルタ (OS のファイルダイアログ用)。受け付ける形式を一つずつ設定します。
 */
public class ImageFilenameFilter implements FilenameFilter {

    private boolean acceptPng;

    private boolean acceptJpg;

    private boolean acceptEmf;

    /**
     * @param value PNG (.png) を受け付けるなら true
     */
    public void setAcceptPng(boolean value) {
        acceptPng = value;
    }

    /**
     * @param value JPEG (.jpg, .jpeg) を受け付けるなら true
     */
    public void setAcceptJpg(boolean value) {
        acceptJpg = value;
    }

    /**
     * @param value EMF (.emf) を受け付けるなら true
     */
    public void setAcceptEmf(boolean value) {
        acceptEmf = value;
    }

    @Override
    public boolean accept(File dir, String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return (acceptPng && lower.endsWith(".png"))
                || (acceptJpg && (lower.endsWith(".jpg") || lower.endsWith(".jpeg")))
                || (acceptEmf && lower.endsWith(".emf"));
    }
}
