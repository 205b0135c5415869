/*
 * A JScrollPane that makes processMouseWheelEvent public, so an inner component can hand it wheel
 * events to scroll this pane.
 */
package JP.co.obnevio.caddies.golf.view.swing;

import java.awt.event.MouseWheelEvent;

import javax.swing.JScrollPane;

/**
 * 中の部品が受けたホイールの回転を渡してもらい、自分がスクロールするスクロールペイン。
 */
public class ScrollPanel extends JScrollPane {

    private static final long serialVersionUID = 1L;

    /**
     * @param e 中の部品が受けたホイールの回転
     */
    @Override
    public void processMouseWheelEvent(MouseWheelEvent e) {
        super.processMouseWheelEvent(e);
    }
}
