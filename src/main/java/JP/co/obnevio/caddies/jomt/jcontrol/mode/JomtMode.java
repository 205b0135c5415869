/*
 * Base for input modes on project-view components, implementing every mouse, wheel and key
 * listener method as a no-op. Subclasses override the handlers they need and use dispatchCommand
 * to run commands through the shared CommandExecutor and cleanMenuItemsComment to clear the status
 * bar.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.view.swing.StatusBar;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandEvent;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * プロジェクトビューの部品 (木や図の一覧) のマウスとキーを受けるモードの基底クラス。
 * 入力の処理は何もしないので、サブクラスが扱う入力だけを上書きします。
 */
public abstract class JomtMode implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {

    /**
     * モードをやめます。基底クラスは手放すものを持ちません (部品から外すのはサブクラスです)。
     */
    public void dispose() {
    }

    /**
     * イベントのコマンドを、現在のプロジェクトのストアのトランザクションで実行します。
     *
     * @param event 実行するコマンドを持つイベント
     */
    protected void dispatchCommand(CommandEvent event) {
        // An event without a command is silently ignored.
        BaseCommand command = event.getCommand();
        if (command == null) {
            return;
        }
        command.setEvent(event);
        // Unlike DiagramMode.executeCommand, no view is refreshed afterwards; the caller must
        // repaint if it needs to.
        CommandExecutor.getInstance().execute(command);
    }

    /**
     * ステータスバーに残っているメニュー項目の説明を消します。
     */
    protected void cleanMenuItemsComment() {
        // The application context may not exist yet, for example during startup, so both it and
        // its status bar are checked before clearing.
        StatusBar bar = AppContext.applicationContext != null ? AppContext.applicationContext.getStatusBar() : null;
        if (bar != null) {
            bar.clear();
        }
    }

    /**
     * Each listener method is empty, so unhandled events pass on unconsumed.
     */
    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
