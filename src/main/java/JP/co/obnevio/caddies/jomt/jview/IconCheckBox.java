/*
 * Check box that shows an extra icon between its check mark and its text. The constructor widens
 * the icon-text gap by the icon width plus a second gap, so a gap of 4 and a 16-pixel icon give
 * 24. It also raises the preferred height to the icon's height when that is taller. paint then
 * draws the image into that space, centered vertically.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

class IconCheckBox extends JCheckBox {
    private Icon icon;
    private final int iconGap;

    public IconCheckBox(String text, Icon ico) {
        super(text);
        iconGap = getIconTextGap();
        icon = ico;
        // Icon幅およびアイコンとテキストの隙間幅分を加算してPreferredSizeを増やす
        int gap = iconGap + icon.getIconWidth() + iconGap;
        setIconTextGap(gap);
        int width = getPreferredSize().width;
        // アイコンのほうが大きい場合はIcon高さに
        int h = getPreferredSize().height;
        int height = (icon.getIconHeight() > h) ? icon.getIconHeight() : h;
        setPreferredSize(new Dimension(width, height));
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Only ImageIcon instances are drawn, since drawImage needs their image.
        if (icon instanceof ImageIcon) {
            int x = UIManager.getIcon("CheckBox.icon").getIconWidth() + iconGap;
            int y = (getPreferredSize().height - icon.getIconHeight()) / 2;
            g.drawImage(((ImageIcon)icon).getImage(), x, y, null);
        }
    }
}
