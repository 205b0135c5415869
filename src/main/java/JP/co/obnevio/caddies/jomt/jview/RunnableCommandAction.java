/*
 * Same wrapper as RunnableAction: any Runnable becomes a Swing Action, the task runs on each
 * actionPerformed, and the stored owner is not read here.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 渡された Runnable を実行するアクションです。
 */
class RunnableCommandAction extends AbstractAction {
    RunnableCommandAction(TextSyncHandler owner, Runnable task) {
        super();
        this.owner = owner;
        this.task = task;
    }

    public void actionPerformed(ActionEvent ae) {
        task.run();
    }

    final TextSyncHandler owner;
    final Runnable task;
}
