/*
 * Paints the divider's right/lower one-touch button as a filled triangle on the panel background.
 * The triangle points down in a vertical split and right in a horizontal split. Any border is
 * ignored, and the button never takes keyboard focus.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.Border;

class RightOneTouchButton extends JButton {

    final int buttonSize;
    final FlatSplitPaneDivider divider;

    RightOneTouchButton(FlatSplitPaneDivider divider, int buttonSize) {
        this.divider = divider;
        this.buttonSize = buttonSize;
    }

    public void setBorder(Border newBorder) {
    }

    public void paint(Graphics g) {
        if (divider.getBasicSplitPaneUI().getSplitPane() != null) {
            int[] xs = new int[3];
            int[] ys = new int[3];

            g.setColor(UIManager.getColor("Panel.background"));
            g.fillRect(0, 0, getWidth(), getHeight());

            if (divider.getBasicSplitPaneUI().getSplitPane().getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                // For example, buttonSize 5 and height 8 give w = 5: a base from (0,0) to (10,0)
                // and a tip at (5,5).
                int w = Math.min(getHeight(), buttonSize);
                xs[0] = w;
                xs[1] = w << 1;
                xs[2] = 0;
                ys[0] = w;
                ys[2] = 0;
                ys[1] = 0;
            } else { // HORIZONTAL_SPLIT
                // For example, h = 5 gives a base from (0,0) to (0,10) and a tip at (5,5).
                int h = Math.min(getWidth(), buttonSize);
                xs[2] = 0;
                xs[0] = 0;
                xs[1] = h;
                ys[0] = 0;
                ys[1] = h;
                ys[2] = h << 1;
            }
            // The foreground color is set after the background fill, so the fill uses the panel
            // color and the arrow uses the button's foreground.
            g.setColor(getForeground());
            g.fillPolygon(xs, ys, 3);
        }
    }

    public boolean isFocusTraversable() {
        return false;
    }
}
