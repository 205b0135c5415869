/*
 * Counts export steps in a static counter shared by all callers and shows the running total in the
 * status bar when an application context with a status bar exists.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.view.swing.StatusBar;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * 図をまとめて書き出すときの進み具合。書き出す要素を一つ始めるたびに数え、
 * メインウィンドウがあればそのステータスバーに数を出します。
 */
public class ExportProgress {

    private static int count;

    private ExportProgress() {
    }

    /**
     * 書き出す要素を一つ始めたことを数え、ステータスバーに出します。
     */
    public static void step() {
        int value;
        // The increment and read share the class lock, so each caller gets its own number. The
        // status bar update happens outside the lock.
        synchronized (ExportProgress.class) {
            count++;
            value = count;
        }
        StatusBar bar = AppContext.applicationContext != null
                ? AppContext.applicationContext.getStatusBar() : null;
        if (bar != null) {
            bar.setMessage("Exporting images: " + value);
        }
    }
}
