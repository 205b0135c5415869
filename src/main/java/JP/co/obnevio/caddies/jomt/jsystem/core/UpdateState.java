package JP.co.obnevio.caddies.jomt.jsystem.core;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * 多くの図要素をまとめて変更する間、画面の更新を止める。{@link #begin()} と {@link #end()} を
 * 対にして呼ぶ。画面が無いとき (バッチ、API) は何もしない。
 */
public final class UpdateState {

    private UpdateState() {
    }

    /** 画面の更新を止める。 */
    public static void begin() {
        if (AppContext.applicationContext != null) {
            AppContext.applicationContext.beginUpdate();
        }
    }

    /** 画面の更新を再開する。 */
    public static void end() {
        if (AppContext.applicationContext != null) {
            AppContext.applicationContext.endUpdate();
        }
    }

    /**
     * 画面の更新を止めるか再開する。
     * @param updating 止めるなら true
     */
    public static void setUpdating(boolean updating) {
        if (updating) {
            begin();
        } else {
            end();
        }
    }
}
