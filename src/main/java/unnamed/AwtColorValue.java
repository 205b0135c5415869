/*
 * Wraps a java.awt.Color as a ColorValue. parse turns "#RRGGBB" or "#RRGGBBAA" text into one,
 * equality and hashing follow the wrapped Color, and toString gives the "#RRGGBBAA" form from
 * ColorValue.
 */
package unnamed;

import java.awt.Color;

/**
 * java.awt.Color を包む ColorValue。
 */
public class AwtColorValue implements ColorValue {

	private final Color color;

	public AwtColorValue(Color color) {
		this.color = color;
	}

	@Override
	public Color getColor() {
		return color;
	}

	/**
	 * "#RRGGBB" または "#RRGGBBAA" の形の文字列から色を作ります。解釈できなければ null。
	 */
	public static AwtColorValue parse(String value) {
		if (value == null || !value.startsWith("#")) {
			return null;
		}
		try {
			String hex = value.substring(1);
			if (hex.length() == 6) {
				// With six digits, Integer.parseInt yields 0xRRGGBB and the Color(int) constructor
				// makes it opaque, e.g. "#FF8000" gives red 255, green 128, blue 0 and alpha 255.
				return new AwtColorValue(new Color(Integer.parseInt(hex, 16)));
			}
			if (hex.length() == 8) {
				// Eight digits such as FFFFFFFF exceed the int range, so they are parsed as a long
				// and each byte is shifted out, with alpha in the lowest byte.
				long v = Long.parseLong(hex, 16);
				return new AwtColorValue(new Color((int) (v >> 24) & 0xFF, (int) (v >> 16) & 0xFF,
						(int) (v >> 8) & 0xFF, (int) v & 0xFF));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		// Any length other than 6 or 8 digits gives null.
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ColorValue && color.equals(((ColorValue) o).getColor());
	}

	@Override
	public int hashCode() {
		return color.hashCode();
	}

	@Override
	public String toString() {
		return toConfigValue();
	}
}
