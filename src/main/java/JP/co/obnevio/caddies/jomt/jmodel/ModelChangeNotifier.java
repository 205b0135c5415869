/*
 * Switches model-change notifications off and on through the global
 * AppContext.suppressNotification flag; calls do not nest, so one resume re-enables notifications
 * after any number of suspends.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * モデルの変更をビューに知らせるかどうかを切り替える。別のプロジェクトのモデルを書き換える間は
 * {@link #suspend()} で知らせるのを止め、終わったら {@link #resume()} で戻す。
 */
public class ModelChangeNotifier {

    private ModelChangeNotifier() {
    }

    /**
     * モデルの変更をビューに知らせるのを止める。
     */
    public static void suspend() {
        AppContext.suppressNotification = true;
    }

    /**
     * モデルの変更をビューに知らせるのを再開する。
     */
    public static void resume() {
        AppContext.suppressNotification = false;
    }
}
