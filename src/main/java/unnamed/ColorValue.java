package unnamed;

import java.awt.Color;

/**
 * 図要素の色の値。
 */
public interface ColorValue {

	/** @return AWT の色 */
	Color getColor();

	/** @return 赤成分 (0-255) */
	default int getRed() {
		return getColor().getRed();
	}

	/** @return 緑成分 (0-255) */
	default int getGreen() {
		return getColor().getGreen();
	}

	/** @return 青成分 (0-255) */
	default int getBlue() {
		return getColor().getBlue();
	}

	/** @return 不透明度 (0-255) */
	default int getAlpha() {
		return getColor().getAlpha();
	}

	/**
	 * 設定ファイルやスタイルマップに書く形 "#RRGGBBAA" を返します。
	 */
	default String toConfigValue() {
		return String.format("#%02X%02X%02X%02X", getRed(), getGreen(), getBlue(), getAlpha());
	}
}
