/*
 * Static nesting counter wrapped around the application context's begin/end update calls. Each
 * begin increments the counter and forwards; each end decrements and forwards, and ends beyond the
 * number of begins are ignored. Without an application context only the counter changes, and
 * synchronization keeps the counter consistent across threads.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * 多くの要素を一度に書き換える間、画面の更新を止める。{@link #begin()} と {@link #end()} を対にして呼ぶ。
 * 画面が無いときは何もしない。
 */
public class BulkUpdate {

    private static int depth = 0;

    private BulkUpdate() {
    }

    /**
     * 一括更新を始める。入れ子にできる。
     */
    public static synchronized void begin() {
        depth++;
        if (AppContext.applicationContext != null) {
            AppContext.applicationContext.beginUpdate();
        }
    }

    /**
     * 一括更新を終える。最後の end で画面を描き直す。始めていなければ何もしない。
     */
    public static synchronized void end() {
        if (depth == 0) {
            return;
        }
        depth--;
        if (AppContext.applicationContext != null) {
            AppContext.applicationContext.endUpdate();
        }
    }
}
