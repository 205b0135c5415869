package unnamed;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * 図に描くアイコンの画像。
 */
public class ImageIconWrapper {

    private final ImageIcon icon;

    /**
     * @param icon 描く画像
     */
    public ImageIconWrapper(ImageIcon icon) {
        this.icon = icon;
    }

    /**
     * @return 画像
     */
    public Image getImage() {
        return icon.getImage();
    }

    /**
     * @return 画像の幅 (ピクセル)
     */
    public int getWidth() {
        return icon.getIconWidth();
    }

    /**
     * @return 画像の高さ (ピクセル)
     */
    public int getHeight() {
        return icon.getIconHeight();
    }
}
