/*
 * Text field that makes room for an optional icon on the left. getInsets widens the left inset by
 * the icon's width plus a 4-pixel gap, which pushes the text right. paintComponent draws the icon
 * at the original inset, centred vertically.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JTextField;

/**
 * 左端にアイコン (絞り込みの印など) を描く一行の入力欄。文字はアイコンの右から始まります。
 */
public class IconTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    /** アイコンと文字の間。 */
    private static final int ICON_GAP = 4;

    private Icon fieldIcon;

    /**
     * @param icon 左端に描くアイコン (null なら描きません)
     */
    public void setFieldIcon(Icon icon) {
        this.fieldIcon = icon;
        // Revalidates because the insets, and so the preferred size, change with the icon.
        revalidate();
        repaint();
    }

    /**
     * 枠と余白に、左端のアイコンの幅を足したもの。
     */
    @Override
    public Insets getInsets() {
        Insets insets = super.getInsets();
        if (fieldIcon == null) {
            return insets;
        }
        return new Insets(insets.top, insets.left + fieldIcon.getIconWidth() + ICON_GAP,
                insets.bottom, insets.right);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (fieldIcon != null) {
            // Uses the parent's insets, because this class's getInsets already includes the icon
            // space.
            Insets insets = super.getInsets();
            int y = (getHeight() - fieldIcon.getIconHeight()) / 2;
            fieldIcon.paintIcon(this, g, insets.left, y);
        }
    }
}
