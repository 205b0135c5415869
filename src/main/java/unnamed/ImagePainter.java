package unnamed;

/**
 * 画像を左上 (0, 0) に元の大きさで描きます。
 */
public class ImagePainter {

    private final ImageIconWrapper icon;

    /**
     * @param icon 描く画像
     */
    public ImagePainter(ImageIconWrapper icon) {
        this.icon = icon;
    }

    /**
     * @param renderer 描くもの
     */
    public void paint(ImageRenderer renderer) {
        renderer.drawImage(icon.getImage(), 0, 0, icon.getWidth(), icon.getHeight());
    }
}
