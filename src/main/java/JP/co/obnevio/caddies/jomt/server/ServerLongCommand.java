/*
 * Base for commands that talk to the server. perform turns on the application's busy state before
 * running the command, and subclasses turn it off through setBusy(false), finish or finishCommand.
 * A private flag keeps the beginBusy and endBusy calls paired.
 */
package JP.co.obnevio.caddies.jomt.server;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

/**
 * サーバと通信するコマンドの基底クラス。実行の間メインウィンドウを待ち状態にする。
 * サブクラスはダイアログを出す前に {@link #setBusy(boolean) setBusy(false)} し、
 * 最後に {@link #finish()} を呼ぶ。
 */
public abstract class ServerLongCommand extends BaseCommand {

    private boolean busy = false;

    @Override
    public void perform() {
        setBusy(true);
        super.perform();
    }

    /**
     * @param busy 待ち状態にするなら true
     */
    protected void setBusy(boolean busy) {
        // Calls that repeat the current value do nothing, so two setBusy(true) calls give one
        // beginBusy, and a later setBusy(false) gives exactly one endBusy.
        if (this.busy == busy) {
            return;
        }
        this.busy = busy;
        // Without an application context, the flag still changes but no busy call is made.
        if (AppContext.applicationContext != null) {
            if (busy) {
                AppContext.applicationContext.beginBusy();
            } else {
                AppContext.applicationContext.endBusy();
            }
        }
    }

    /**
     * 待ち状態を終える。
     */
    protected void finish() {
        setBusy(false);
    }

    /**
     * 待ち状態を終える。{@link #finish()} と同じ。
     */
    protected void finishCommand() {
        finish();
    }
}
