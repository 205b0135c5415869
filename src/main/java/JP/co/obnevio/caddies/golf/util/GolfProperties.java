/*
 * Properties subclass that stores typed settings as strings and parses them back with lenient
 * getters that fall back instead of throwing. setValue picks a setter by runtime type and ignores
 * null and any type but Boolean, Color, Integer, String and Double. A color is kept as "#RRGGBB"
 * under its name plus two hex alpha digits under the name with ".alpha" appended; getColor merges
 * the two.
 */
package JP.co.obnevio.caddies.golf.util;

import java.awt.Color;
import java.util.Properties;

import unnamed.AwtColorValue;
import unnamed.ColorValue;

public class GolfProperties extends Properties {
	private static final long serialVersionUID = 1290335842992144324L;

	private static final String ALPHA_SUFFIX = ".alpha";

	/**
	 * オブジェクトの型を見ながらプロパティにセットする.
	 * @param name  設定キー
	 * @param value 設定値
	 */
	public void setValue(String name,Object value) {
		if (value instanceof Boolean) {
			this.setBoolean(name, ((Boolean)value).booleanValue());
		} else if (value instanceof Color) {
			this.setColor(name, ((Color)value));
		} else if (value instanceof Integer) {
			this.setInt(name, ((Integer)value).intValue());
		} else if (value instanceof String) {
			this.setString(name, (String) value);
		} else if (value instanceof Double) {
			this.setDouble(name, ((Double)value).doubleValue());
		}
	}

	/**
	 * プロパティから文字列を取得.
	 */
	public String getString(String name) {
		return getProperty(name);
	}

	/**
	 * プロパティに文字列を設定. null のときは何もしない.
	 */
	public void setString(String name, String value) {
		if (value == null) {
			return;
		}
		setProperty(name, value);
	}

	/**
	 * プロパティから色(アルファなし)を取得.
	 */
	public ColorValue getSimpleColor(String key) {
		String value = getProperty(key);
		if (value == null) {
			return null;
		}
		return toColor(value);
	}


	public ColorValue getColor(String name) {
		ColorValue color = getSimpleColor(name);
		String alphaString = getProperty(name + ALPHA_SUFFIX);

		if (color == null) {
			return null;
		}

		// Without an alpha key the color is fully opaque.
		int alpha = 255;

		try {
			if (alphaString != null) {
				// A value with a dot is a fraction: "0.5" gives (int)(0.5*255) = 127. Otherwise it
				// is hex as setColor writes it, so "80" gives 128. An unparseable value keeps 255,
				// but a result outside 0..255 makes the Color constructor throw
				// IllegalArgumentException.
				if (alphaString.indexOf(".") >= 0) {
					alpha = (int)(Float.valueOf(alphaString) * 255);
				} else {
					alpha = Integer.parseInt(alphaString, 16);
				}
			}
		} catch (NumberFormatException e) {}
		return new AwtColorValue(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));

	}

	public ColorValue toColor(String colorString) {
		AwtColorValue color = null;
		try {
			// Color.decode takes "#" or "0x" hex, octal or decimal; any exception, including one
			// from a null string, leaves null.
			color = new AwtColorValue(Color.decode(colorString));
		} catch (Exception e) {
		}
		return color;
	}


	/**
	 * プロパティに色を設定. null のときは何もしない.
	 */
	public void setColor(String name, Color value) {
		if (value == null) {
			return;
		}

		// Example: Color(255, 8, 0, 128) is stored as "#FF0800" with alpha "80".
		setProperty(name,
				"#" + toHexStringForRGB(value.getRed())
				+ toHexStringForRGB(value.getGreen())
				+ toHexStringForRGB(value.getBlue()));

		setProperty(name + ALPHA_SUFFIX, toHexStringForRGB(value.getAlpha()));
	}

	public static String toHexStringForRGB(int value) {
		String alphaString = Integer.toHexString(value);
		// Pads single hex digits, so 8 becomes "08" and each channel takes two characters.
		if (alphaString.length() == 1) {
			alphaString = "0" + alphaString;
		}
		return alphaString.toUpperCase();
	}

	/**
	 * プロパティから整数値を取得する.
	 * @param name	設定キー
	 * @return		設定値
	 */
	public int getInt(String name) {
		return parseInt(getProperty(name));
	}

	protected int parseInt(String value) {
		// A missing or non-numeric value returns -1, which cannot be told apart from a stored -1.
		int result = -1;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return result;
	}

	protected double parseDouble(String value) {
		// The same -1 fallback as parseInt for missing or malformed text.
		double result = -1;
		try {
			result = Double.parseDouble(value);
		} catch (Exception e) {
		}
		return result;
	}



	/**
	 * プロパティに整数値を設定する.
	 * @param name	設定キー
	 * @param value	設定する値
	 */
	public void setInt(String name, int value) {
		setProperty(name, Integer.toString(value));
	}

	/**
	 * プロパティに浮動小数点を設定する.
	 * @param name	設定キー
	 * @param value	設定する値
	 */
	public void setDouble(String name, double value) {
		setProperty(name, Double.toString(value));
	}

	/**
	 * プロパティから論理値を取得する.
	 * @param name	設定キー
	 * @return		設定値
	 */
	public boolean getBoolean(String name) {
		return toBoolean(getProperty(name));
	}

	protected boolean toBoolean(String value) {
		// Missing or empty gives false; Boolean.valueOf is true only for "true" in any letter
		// case, so "yes" reads as false.
		if (value == null || "".equals(value)) {
			return false;
		}

		boolean result = false;
		try {
			result = Boolean.valueOf(value).booleanValue();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * プロパティに論理値を設定する.
	 * @param name	設定キー
	 * @param value	設定する値
	 */
	public void setBoolean(String name, boolean value) {
		setProperty(name, Boolean.toString(value));
	}

	public int getIntWithDefault(String name) {
		return 0;
	}

}
