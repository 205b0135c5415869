/*
 * Reads the x scale of the default screen's default transform, falling back to 1.0 when headless
 * or when the scale is not positive. isHiDpi treats 2.0 or more as high density.
 */
package JP.co.obnevio.caddies.golf.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;

/**
 * 画面の表示倍率 (高解像度ディスプレイ) についての判定.
 */
public final class DisplayScaling {

	private DisplayScaling() {
	}

	/**
	 * 既定の画面の表示倍率. 画面がなければ 1.0.
	 */
	public static double getScale() {
		if (GraphicsEnvironment.isHeadless()) {
			return 1.0;
		}
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getDefaultScreenDevice().getDefaultConfiguration();
		double scale = gc.getDefaultTransform().getScaleX();
		return scale > 0 ? scale : 1.0;
	}

	/**
	 * 表示倍率が 2 倍以上の高解像度画面か.
	 */
	public static boolean isHiDpi() {
		return getScale() >= 2.0;
	}
}
