/*
 * Paints the divider's left/upper one-touch button as a filled triangle on the panel background.
 * The triangle points up in a vertical split and left in a horizontal split. Any border is
 * ignored, and the button never takes keyboard focus.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.Border;

class LeftOneTouchButton extends JButton {

    final int buttonSize;
    final FlatSplitPaneDivider divider;

    LeftOneTouchButton(FlatSplitPaneDivider divider, int buttonSize) {
        super();
        this.divider = divider;
        this.buttonSize = buttonSize;
    }

    /**
     * This empty override drops any border the look and feel tries to set.
     */
    public void setBorder(Border newBorder) {
    }

    public void paint(Graphics g) {
        // Nothing is painted until the divider's UI has a split pane.
        if (divider.getBasicSplitPaneUI().getSplitPane() != null) {
            int[] xs = new int[3];
            int[] ys = new int[3];

            g.setColor(UIManager.getColor("Panel.background"));
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setColor(getForeground());
            if (divider.getBasicSplitPaneUI().getSplitPane().getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                // The arrow size is capped by the button height. For example, buttonSize 5 and
                // height 8 give w = 5: a tip at (5,0) and a base from (0,5) to (10,5).
                int w = Math.min(getHeight(), buttonSize);
                xs[0] = w;
                xs[1] = 0;
                xs[2] = w << 1;
                ys[0] = 0;
                ys[2] = w;
                ys[1] = w;
                g.drawPolygon(xs, ys, 3);
            } else { // HORIZONTAL_SPLIT
                // The arrow size is capped by the button width. For example, h = 5 gives a tip at
                // (0,5) and a base from (5,0) to (5,10), so the arrow points left.
                int h = Math.min(getWidth(), buttonSize);
                xs[2] = h;
                xs[0] = h;
                xs[1] = 0;
                ys[0] = 0;
                ys[1] = h;
                ys[2] = h << 1;
            }
            g.fillPolygon(xs, ys, 3);
        }
    }

    public boolean isFocusTraversable() {
        return false;
    }
}
