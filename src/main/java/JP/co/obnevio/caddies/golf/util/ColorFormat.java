package JP.co.obnevio.caddies.golf.util;

import java.awt.Color;

import unnamed.ColorValue;

/**
 * 色と文字列 ("#RRGGBB" または "#RRGGBBAA") の変換.
 */
public final class ColorFormat {

	private ColorFormat() {
	}

	/**
	 * "#RRGGBB" または "#RRGGBBAA" (先頭の # は省略可) を色にする. 解釈できなければ null.
	 */
	public static Color parseColor(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		if (s.startsWith("#")) {
			s = s.substring(1);
		}
		try {
			if (s.length() == 6) {
				return new Color(Integer.parseInt(s, 16));
			}
			if (s.length() == 8) {
				int rgb = Integer.parseInt(s.substring(0, 6), 16);
				int alpha = Integer.parseInt(s.substring(6), 16);
				return new Color((alpha << 24) | rgb, true);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	/**
	 * 色を "#RRGGBB" にする.
	 */
	public static String toHtmlString(ColorValue color) {
		return toHtmlString(color.getColor());
	}

	/**
	 * 色を "#RRGGBB" にする.
	 */
	public static String toHtmlString(Color color) {
		return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * 色を設定値の文字列にする: 不透明なら "#RRGGBB", 透明度があれば "#RRGGBBAA".
	 */
	public static String toText(Color color) {
		if (color.getAlpha() == 255) {
			return toHtmlString(color);
		}
		return String.format("#%02X%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue(),
			color.getAlpha());
	}

	/**
	 * 色を設定値の文字列にする: 不透明なら "#RRGGBB", 透明度があれば "#RRGGBBAA".
	 */
	public static String toText(ColorValue color) {
		return toText(color.getColor());
	}
}
