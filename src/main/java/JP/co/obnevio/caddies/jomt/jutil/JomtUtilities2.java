/*
 * Static helpers for the Swing front end: loading icons from one classpath folder and scaling them
 * to the screen resolution, building small icon-only buttons, reading look-and-feel and plugin
 * state, finding the install directory, tinting the canvas of out-of-project diagrams, and
 * computing index remappings that move selected items one step. The resolution scale from
 * getIconDefaultScale also feeds getDefaultScaledValue. The icon buttons are built through
 * getIcon. Both shift maps come from one private routine that walks the sorted indexes in the
 * direction of travel.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

import unnamed.DiagramCanvas;

/**
 * 画面まわりの補助 (アイコンの読み込み、外観の判定、プラグインの有無)。
 */
public final class JomtUtilities2 {

    /** アイコンを置くクラスパス上のフォルダ。 */
    public static final String ICON_PATH = "/JP/co/obnevio/caddies/jomt/jview/icons/";

    /** 表示倍率 1 のときの画面の解像度 (dpi)。 */
    private static final int BASE_RESOLUTION = 96;

    /**
     * The private constructor blocks instances, since every member is static.
     */
    private JomtUtilities2() {
    }

    /**
     * アイコンフォルダからアイコンを読みます。
     *
     * @param name ファイル名 ("open.png" など)
     * @return アイコン。見つからなければ null
     */
    public static ImageIcon getIcon(String name) {
        if (name == null) {
            return null;
        }
        // The leading slash in ICON_PATH makes the lookup start at the classpath root. A missing
        // file gives a null URL, so the caller gets null instead of an exception.
        URL url = JomtUtilities2.class.getResource(ICON_PATH + name);
        return url != null ? new ImageIcon(url) : null;
    }

    /**
     * アイコンを読み、表示倍率に合わせて拡大縮小します。
     *
     * @param name ファイル名
     * @param scale 表示倍率 (1 なら元の大きさ)
     * @return アイコン。見つからなければ null
     */
    public static ImageIcon getIcon(String name, double scale) {
        ImageIcon icon = getIcon(name);
        // A scale of exactly 1.0 returns the unscaled icon with no needless copy. A zero or
        // negative scale also returns it unscaled, which avoids zero or negative sizes.
        if (icon == null || scale == 1.0 || scale <= 0) {
            return icon;
        }
        // Rounding can reach zero, so the size is clamped to one pixel. For example, a 10-pixel
        // icon at scale 0.04 rounds to 0 and becomes 1.
        int width = Math.max(1, (int) Math.round(icon.getIconWidth() * scale));
        int height = Math.max(1, (int) Math.round(icon.getIconHeight() * scale));
        return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }

    /**
     * @return 画面の解像度から求めたアイコンの表示倍率 (96 dpi で 1)。ヘッドレスでは 1
     */
    public static double getIconDefaultScale() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1.0;
        }
        // At 144 dpi the result is 1.5. Anything below 96 dpi is clamped to 1, so icons are never
        // shrunk.
        return Math.max(1.0, Toolkit.getDefaultToolkit().getScreenResolution() / (double) BASE_RESOLUTION);
    }

    /**
     * @return プラグインマネージャーが起動していれば true
     */
    public static boolean isPluginEnabled() {
        return AppContext.pluginManagerStarted;
    }

    /**
     * @return 現在の外観が Mac の外観 (Aqua) なら true
     */
    public static boolean isMacLookAndFeel() {
        return UIManager.getLookAndFeel() != null
            && "Mac".equals(UIManager.getLookAndFeel().getID());
    }

    /**
     * ウィンドウを画面の中央に置きます。
     * @param window 置くウィンドウ
     */
    public static void setLocationScreenCenter(java.awt.Window window) {
        window.setLocationRelativeTo(null);
    }

    /**
     * value に画面の表示倍率 ({@link #getIconDefaultScale()}) を掛けて丸めた値。
     * 画面の部品の既定の大きさを解像度に合わせるのに使う。
     */
    public static int getDefaultScaledValue(double value) {
        // For example, a value of 20 on a 144 dpi screen gives 20 × 1.5 = 30.
        return (int) Math.round(value * getIconDefaultScale());
    }

    /**
     * 改行 (CR LF、CR、LF のどれでも) で区切った行。末尾の空の行は含めない。
     */
    public static String[] splitStringByReturnMark(String text) {
        // CRLF is tried first so that the pair counts as one break rather than leaving an empty
        // line between CR and LF. String.split drops trailing empty strings.
        return text.split("\r\n|\r|\n");
    }

    /**
     * 製品を置いたディレクトリ (このクラスを読んだ jar またはクラスのディレクトリのある場所) の
     * パス。末尾に区切り文字を付ける。分からなければ作業ディレクトリ。
     */
    public static String getInstalledPath() {
        File dir = null;
        try {
            // Converting the location to a URI decodes escaped characters such as spaces. Any
            // failure along the chain falls back to the working directory below.
            File code = new File(JomtUtilities2.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            dir = code.getParentFile();
        } catch (Exception e) {
            dir = null;
        }
        if (dir == null) {
            dir = new File(System.getProperty("user.dir"));
        }
        String path = dir.getAbsolutePath();
        // The separator is appended only when it is missing, so a root path such as "/" is not
        // doubled.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * @return 前の一致へ戻るボタン (アイコンだけのもの)
     */
    public static JButton getPreviousButton() {
        return createIconButton("search_previous.png");
    }

    /**
     * @return 次の一致へ進むボタン (アイコンだけのもの)
     */
    public static JButton getNextButton() {
        return createIconButton("search_next.png");
    }

    /**
     * @return 設定ダイアログを開くボタン (アイコンだけのもの)
     */
    public static JButton getOptionIconButton() {
        return createIconButton("search_options.png");
    }

    private static JButton createIconButton(String iconName) {
        JButton button = new JButton(getIcon(iconName));
        button.setMargin(new Insets(1, 1, 1, 1));
        return button;
    }

    /** 編集を限る図 (プロジェクトの外の図) を描くキャンバスの地の色。 */
    private static final Color SUGGEST_BACKGROUND = new Color(255, 255, 230);

    /**
     * 編集を限る図 (比較などで一時に読んだ、プロジェクトの外の図) の図エディタを、見本として描く表示にします:
     * キャンバスの地を薄い色にして、プロジェクトの図と見分けられるようにします。
     *
     * @param editor 図エディタ
     */
    public static void setDrawSuggestMode(DiagramView editor) {
        // A null editor or a null canvas leaves everything unchanged.
        DiagramCanvas canvas = editor != null ? editor.getCanvas() : null;
        if (canvas != null) {
            canvas.setBackground(SUGGEST_BACKGROUND);
            canvas.repaint();
        }
    }

    /**
     * 選んだ番号 (Integer) を一つ前へ移す並べ替え: 移す元の番号から先の番号への対応。続いた番号の塊は
     * 一つずつ前へ移り、塊のすぐ前の番号が塊の最後へ移る ([3, 4] なら 3→2, 4→3, 2→4)。
     * 番号の範囲は知らないので、先頭の番号を渡さないのは呼ぶ側。
     */
    public static Map getBackwardedOrderMap(List elements) {
        return getShiftedOrderMap(new TreeSet(elements), -1);
    }

    /**
     * 選んだ番号 (Integer) を一つ後へ移す並べ替え ([3, 4] なら 4→5, 3→4, 5→3)。
     * 最後の番号を渡さないのは呼ぶ側。
     */
    public static Map getForwardedOrderMap(List elements) {
        return getShiftedOrderMap(new TreeSet(elements).descendingSet(), 1);
    }

    /**
     * Each index maps to index+step. For each run of consecutive indexes, the slot just before the
     * run's first index (lead+step) maps to the run's last index. Trace for a backward move of [3,
     * 4, 7]: 3→2, 4→3; the jump to 7 closes the run with 2→4; then 7→6; the end closes with 6→7.
     */
    private static Map getShiftedOrderMap(NavigableSet indexes, int step) {
        Map map = new HashMap();
        Integer lead = null;
        Integer last = null;
        for (Iterator i = indexes.iterator(); i.hasNext();) {
            Integer index = (Integer) i.next();
            // With step -1 the indexes ascend and a run continues while index equals last+1. With
            // step +1 they descend and a run continues while index equals last-1.
            if (last != null && index.intValue() != last.intValue() - step) {
                map.put(Integer.valueOf(lead.intValue() + step), last);
                lead = null;
            }
            if (lead == null) {
                lead = index;
            }
            map.put(index, Integer.valueOf(index.intValue() + step));
            last = index;
        }
        // This closes the final run. lead is null only for empty input, which yields an empty map.
        if (lead != null) {
            map.put(Integer.valueOf(lead.intValue() + step), last);
        }
        return map;
    }
}
