package unnamed;

import java.awt.Color;

/**
 * 図要素の色 (ColorValue) を作るファクトリ。
 */
public class ColorFactory {

	private static final ColorFactory instance = new ColorFactory();

	protected ColorFactory() {
	}

	/** @return 共有のファクトリ */
	public static ColorFactory getInstance() {
		return instance;
	}

	/**
	 * 不透明な色を作ります。
	 *
	 * @param r 赤 (0-255)
	 * @param g 緑 (0-255)
	 * @param b 青 (0-255)
	 * @return 色
	 * @throws IllegalArgumentException 成分が 0-255 の外のとき
	 */
	public ColorValue createColor(int r, int g, int b) {
		return new AwtColorValue(new Color(r, g, b));
	}
}
