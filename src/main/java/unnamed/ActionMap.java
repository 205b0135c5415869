/*
 * A key-binding edit mode that maps KeyStrokes to Swing Actions. All three key callbacks go
 * through dispatch, which looks up the stroke for the event, runs the bound action only if it is
 * enabled, and consumes the event. Mouse callbacks do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * 図エディタのキー割り当てのモード。キー (押した、離した、打った) ごとにアクションを持ち、
 * エディタが受けたキーに割り当てのあるアクションを実行して、そのキーを使用済みにします。
 */
public class ActionMap implements EditMode {

    private final Map bindings = new HashMap();

    /**
     * @param key キー
     * @param action そのキーで実行するアクション (null なら割り当てを外す)
     */
    public void put(KeyStroke key, Action action) {
        // Putting a null action removes the binding instead of storing null.
        if (action == null) {
            bindings.remove(key);
        } else {
            bindings.put(key, action);
        }
    }

    /**
     * @param key キー
     * @return 割り当てられたアクション、なければ null
     */
    public Action get(KeyStroke key) {
        return (Action) bindings.get(key);
    }

    private void dispatch(KeyEvent e) {
        // An event already consumed by an earlier handler is skipped, so one event runs at most
        // one action.
        if (e.isConsumed()) {
            return;
        }
        // Pressed, released and typed events give different strokes, so a binding fires only for
        // the phase it was registered with.
        Action action = get(KeyStroke.getKeyStrokeForEvent(e));
        if (action == null || !action.isEnabled()) {
            return;
        }
        // The command string comes from ACTION_COMMAND_KEY, or stays null when unset; the
        // modifiers are copied from the key event.
        Object command = action.getValue(Action.ACTION_COMMAND_KEY);
        action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
                command != null ? command.toString() : null, e.getModifiers()));
        // Consumed only after an action ran; unbound or disabled keys stay unconsumed for other
        // handlers.
        e.consume();
    }

    public void keyPressed(KeyEvent e) {
        dispatch(e);
    }

    public void keyReleased(KeyEvent e) {
        dispatch(e);
    }

    public void keyTyped(KeyEvent e) {
        dispatch(e);
    }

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
}
