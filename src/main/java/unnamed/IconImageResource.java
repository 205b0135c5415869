/*
 * Adapts an ImageIcon to ImageContent. The image comes from the icon, and the width and height are
 * the icon's own sizes; the observer is ignored.
 */
package unnamed;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

/**
 * ImageIcon の画像。
 */
public class IconImageResource implements ImageContent {

	private final ImageIcon icon;

	public IconImageResource(ImageIcon icon) {
		this.icon = icon;
	}

	@Override
	public Image getData() {
		return icon.getImage();
	}

	@Override
	public ImageIcon getImageIcon() {
		return icon;
	}

	@Override
	public int getWidth(ImageObserver observer) {
		return icon.getIconWidth();
	}

	@Override
	public int getHeight(ImageObserver observer) {
		return icon.getIconHeight();
	}
}
