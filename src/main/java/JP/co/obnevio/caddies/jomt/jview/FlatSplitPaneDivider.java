/*
 * Draws a split-pane divider in the flat look. It reads the grip style, color and dot layout from
 * the UI defaults once, when the divider is built. When the flat look and feel is active, it
 * paints a dotted grip over the base divider. It also supplies its own arrow buttons, and the
 * right button gets an ExtraViewHeightRecorder, so pressing it saves the lower pane's height.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.util.LafUtil;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * フラットデザインのSplitPaneのDividerです.<br>
 */
public class FlatSplitPaneDivider extends BasicSplitPaneDivider {

    protected String dividerStyle;
    protected Color gripColor;
    protected int gripDotCount;
    protected int gripDotSize;
    protected int gripGap;

    /**
     * Constructor.<br>
     */
    public FlatSplitPaneDivider(BasicSplitPaneUI ui) {
        super(ui);

        // These values are copied into fields here, so later UIManager changes do not reach an
        // existing divider. Missing int keys fall back to 3 dots of 3 pixels with a 2-pixel gap.
        dividerStyle = UIManager.getString("SplitPaneDivider.style");
        gripColor = UIManager.getColor("SplitPaneDivider.gripColor");
        gripDotCount = FlatUIUtils.getUIInt("SplitPaneDivider.gripDotCount", 3);
        gripDotSize = FlatUIUtils.getUIInt("SplitPaneDivider.gripDotSize", 3);
        gripGap = FlatUIUtils.getUIInt("SplitPaneDivider.gripGap", 2);
    }

    protected JButton createLeftOneTouchButton() {
        // One value sets both the button's minimum size and the cap on the arrow size inside the
        // button.
        int size = UIManager.getInt("SplitPane.oneTouchButtonSize");
        JButton b = new LeftOneTouchButton(this, size);
        b.setMinimumSize(new Dimension(size, size));
        b.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        b.setFocusPainted(false);
        b.setBorderPainted(false);
        b.setRequestFocusEnabled(false);

        if (LafUtil.isButtonBackgroundNeeded()) {
            b.setBackground(UIManager.getColor("Button.background"));
        }

        return b;
    }

    protected JButton createRightOneTouchButton() {
        int size = UIManager.getInt("SplitPane.oneTouchButtonSize");
        JButton b = new RightOneTouchButton(this, size);
        b.setMinimumSize(new Dimension(size, size));
        b.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        b.setFocusPainted(false);
        b.setBorderPainted(false);
        b.setRequestFocusEnabled(false);
        // Only this button has a listener that saves the lower pane's height; the left button has
        // none.
        b.addActionListener(new ExtraViewHeightRecorder(this));

        if (LafUtil.isButtonBackgroundNeeded()) {
            b.setBackground(UIManager.getColor("Button.background"));
        }

        return b;
    }

    public void paint(Graphics g) {
        super.paint(g);

        // In other looks and feels only the base divider is painted. The plain style also skips
        // the grip.
        if (LafUtil.isFlatLaf()) {
            if ("plain".equals(dividerStyle)) {
                return;
            }

            // The hints are saved here and restored after the grip is drawn, so the hint changes
            // made for the dots do not stay on this Graphics.
            Object[] hints = FlatUIUtils.setRenderingHints(g);

            g.setColor(gripColor);
            paintGrip(g, 0, 0, getWidth(), getHeight());

            FlatUIUtils.resetRenderingHints(g, hints);
        }
    }

    protected void paintGrip(Graphics g, int x, int y, int width, int height) {
        // The boolean passed here is true for a top/bottom split.
        FlatUIUtils.paintGrip(
                g,
                x,
                y,
                width,
                height,
                splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT,
                gripDotCount,
                gripDotSize,
                gripGap,
                true);
    }
}
