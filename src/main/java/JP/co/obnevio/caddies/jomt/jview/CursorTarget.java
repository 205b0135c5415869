/*
 * Wraps one AWT component so callers can switch it to the wait cursor and back again. The two
 * getters return predefined AWT cursors, and setCursorType applies any cursor to the component.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.awt.Cursor;

/**
 * カーソルを替えるビューの部品。処理中は待ちカーソルにし、終わったら元に戻します。
 */
public class CursorTarget {

    private final Component component;

    /**
     * @param component カーソルを替える部品
     */
    public CursorTarget(Component component) {
        this.component = component;
    }

    /**
     * @param cursor 部品に表示するカーソル
     */
    public void setCursorType(Cursor cursor) {
        component.setCursor(cursor);
    }

    /**
     * @return 待ちカーソル
     */
    public Cursor getWaitCursor() {
        return Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    }

    /**
     * @return 通常のカーソル
     */
    public Cursor getDefaultCursor() {
        return Cursor.getDefaultCursor();
    }
}
