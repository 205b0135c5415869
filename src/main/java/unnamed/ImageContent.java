package unnamed;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

/**
 * 画像の図要素が持つ画像。
 */
public interface ImageContent {

	/** @return 画像（無ければ null） */
	Image getData();

	/** @return 描画に使うアイコン */
	ImageIcon getImageIcon();

	/** @return 幅（ピクセル） */
	int getWidth(ImageObserver observer);

	/** @return 高さ（ピクセル） */
	int getHeight(ImageObserver observer);
}
