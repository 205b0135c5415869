package JP.co.obnevio.caddies.jomt.jutil;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * 処理を Swing のイベントディスパッチスレッドで実行するためのユーティリティ。
 */
public class BackgroundRunner {

    private BackgroundRunner() {
    }

    /**
     * 処理をイベントディスパッチスレッドで後から実行します。
     *
     * @param task 処理
     */
    public static void invokeLater(Runnable task) {
        EventQueue.invokeLater(task);
    }

    /**
     * 処理をイベントディスパッチスレッドで実行し、終わるまで待ちます。
     * イベントディスパッチスレッドから呼ばれた場合はその場で実行します。
     *
     * @param task 処理
     * @throws InterruptedException 待機中に割り込まれた場合
     * @throws InvocationTargetException 処理が例外を投げた場合
     */
    public static void invokeAndWait(Runnable task)
            throws InterruptedException, InvocationTargetException {
        if (EventQueue.isDispatchThread()) {
            task.run();
        } else {
            EventQueue.invokeAndWait(task);
        }
    }
}
