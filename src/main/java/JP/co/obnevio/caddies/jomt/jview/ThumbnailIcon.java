package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

/**
 * サムネイルのボタンに載せる、図を描いた画像。画像はサムネイルの大きさに縮めて描きます。
 */
class ThumbnailIcon implements Icon {

    private final ThumbnailButton button;

    private final Image image;

    /**
     * @param button 載せるボタン
     * @param image 図を描いた画像
     */
    ThumbnailIcon(ThumbnailButton button, Image image) {
        this.button = button;
        this.image = image;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.drawImage(image, x, y, getIconWidth(), getIconHeight(), button);
    }

    public int getIconWidth() {
        return ThumbnailDialog.THUMB_WIDTH;
    }

    public int getIconHeight() {
        return ThumbnailDialog.THUMB_HEIGHT;
    }
}
