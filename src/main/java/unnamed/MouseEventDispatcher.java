/*
 * Posts a copy of a mouse event to the system event queue, so it is delivered again after the
 * current dispatch finishes.
 */
package unnamed;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * マウスのイベントを、今の処理が終わってから元の部品へもう一度届けさせるもの。図のボタンが自分の働きを
 * 済ませたあと、同じ押し離しを部品の他の受け手 (図エディタのモード) に改めて扱わせるのに使います。
 */
public class MouseEventDispatcher {

    /**
     * イベントの写しを、元の部品あてに Swing のイベントの列へ入れます。
     *
     * @param e 届け直すイベント (元が部品でなければ何もしません)
     */
    public void dispatch(MouseEvent e) {
        if (!(e.getSource() instanceof Component)) {
            return;
        }
        // The copy keeps the source, id, time, extended modifiers, position, click count, popup
        // flag and button.
        MouseEvent copy = new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiersEx(),
                e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(copy);
    }
}
