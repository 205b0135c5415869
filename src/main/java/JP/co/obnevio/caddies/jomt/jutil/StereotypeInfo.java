/*
 * Loads per-stereotype shape definitions for action states from a bundled properties resource and
 * serves them as immutable objects. find loads the whole map on first use under the class lock and
 * after that only looks names up. A stereotype is defined by its label_area key; its min_size and
 * default_size values must also be present, while the three flags have defaults. The point getters
 * return copies, so callers cannot change the shared definitions.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ステレオタイプ毎のアクション状態の形状定義 (アイコン表記のときの名前の位置、名前を描く領域、
 * 縦横を揃えるか、最小と既定の大きさ、大きさを固定するか)。
 * <p>
 * 定義は同梱の StereotypeInfo.properties に「ステレオタイプ名.項目=値」の形で書かれています。
 * 名前を描く領域 (label_area) は図形の中心からの相対位置を図形の幅と高さに対する割合で表した
 * 左上と右下の 2 点です。
 */
public class StereotypeInfo {

	private static final Logger logger = LoggerFactory.getLogger(StereotypeInfo.class);

	/** 定義のリソース */
	private static final String RESOURCE = "StereotypeInfo.properties";

	/** 読み込んだ定義 (ステレオタイプ名から定義) */
	private static Map<String, StereotypeInfo> infos = null;

	private final String stereotype;

	private final boolean nameInside;

	private final Pnt2d[] labelArea;

	private final boolean square;

	private final Pnt2d minSize;

	private final Pnt2d defaultSize;

	private final boolean fixedSize;

	private StereotypeInfo(String stereotype, boolean nameInside, Pnt2d[] labelArea, boolean square,
			Pnt2d minSize, Pnt2d defaultSize, boolean fixedSize) {
		this.stereotype = stereotype;
		this.nameInside = nameInside;
		this.labelArea = labelArea;
		this.square = square;
		this.minSize = minSize;
		this.defaultSize = defaultSize;
		this.fixedSize = fixedSize;
	}

	/**
	 * ステレオタイプの形状定義を探します。
	 *
	 * @param stereotype ステレオタイプ名
	 * @return 形状定義。定義が無いか stereotype が null なら null
	 */
	public static synchronized StereotypeInfo find(String stereotype) {
		if (stereotype == null) {
			return null;
		}
		// Loading happens only once. A missing or unreadable resource still yields an empty map,
		// so later calls do not retry and return null.
		if (infos == null) {
			infos = load();
		}
		return infos.get(stereotype);
	}

	private static Map<String, StereotypeInfo> load() {
		Map<String, StereotypeInfo> result = new HashMap<String, StereotypeInfo>();
		Properties props = new Properties();
		// The resource name is relative, so it is resolved in this class's package.
		InputStream in = StereotypeInfo.class.getResourceAsStream(RESOURCE);
		if (in == null) {
			logger.warn("no stereotype shape definitions {}", RESOURCE);
			return result;
		}
		try {
			props.load(in);
		} catch (IOException e) {
			logger.warn("cannot read stereotype shape definitions", e);
			return result;
		} finally {
			// The stream is closed whether or not reading succeeded; a failure to close is only
			// logged at debug level.
			try {
				in.close();
			} catch (IOException e) {
				logger.debug("close", e);
			}
		}
		// Only keys that end in .label_area start a definition, so a stereotype that has only
		// other keys is ignored.
		for (String key : props.stringPropertyNames()) {
			if (!key.endsWith(".label_area")) {
				continue;
			}
			String name = key.substring(0, key.length() - ".label_area".length());
			// A parse failure skips only this stereotype and is logged; e.g. a.min_size=10 holds
			// one number, so parse throws and a is dropped.
			try {
				double[] area = parse(props.getProperty(key), 4);
				Pnt2d[] labelArea = new Pnt2d[] {new Pnt2d(area[0], area[1]), new Pnt2d(area[2], area[3])};
				double[] min = parse(props.getProperty(name + ".min_size"), 2);
				double[] def = parse(props.getProperty(name + ".default_size"), 2);
				// name_inside defaults to true, and square and fixed_size default to false. Any
				// value other than true, ignoring case, reads as false.
				boolean inside = Boolean.parseBoolean(props.getProperty(name + ".name_inside", "true").trim());
				boolean sq = Boolean.parseBoolean(props.getProperty(name + ".square", "false").trim());
				boolean fixed = Boolean.parseBoolean(props.getProperty(name + ".fixed_size", "false").trim());
				result.put(name, new StereotypeInfo(name, inside, labelArea, sq, new Pnt2d(min[0], min[1]),
						new Pnt2d(def[0], def[1]), fixed));
			} catch (RuntimeException e) {
				logger.warn("invalid stereotype shape definition {}", name, e);
			}
		}
		return result;
	}

	/**
	 * Splits on commas and requires exactly count numbers, trimming spaces; e.g. "-0.4, -0.2, 0.4,
	 * 0.2" with count 4 gives four doubles. A null value, a wrong count or a non-number throws a
	 * RuntimeException, which load catches.
	 */
	private static double[] parse(String value, int count) {
		if (value == null) {
			throw new IllegalArgumentException("missing value");
		}
		String[] parts = value.split(",");
		if (parts.length != count) {
			throw new IllegalArgumentException("expected " + count + " numbers: " + value);
		}
		double[] result = new double[count];
		for (int i = 0; i < count; i++) {
			result[i] = Double.parseDouble(parts[i].trim());
		}
		return result;
	}

	/**
	 * @return ステレオタイプ名
	 */
	public String getStereotype() {
		return stereotype;
	}

	/**
	 * @return 名前を図形の内側に描くなら true、図形の下に描くなら false
	 */
	public boolean isNameInside() {
		return nameInside;
	}

	/**
	 * @return 名前を描く領域の左上と右下 (図形の中心からの相対位置、幅と高さに対する割合)
	 */
	public Pnt2d[] getLabelArea() {
		return new Pnt2d[] {new Pnt2d(labelArea[0]), new Pnt2d(labelArea[1])};
	}

	/**
	 * @return 縦横を同じ大きさに保つなら true
	 */
	public boolean isSquare() {
		return square;
	}

	/**
	 * @return 最小の大きさ (x が幅、y が高さ)
	 */
	public Pnt2d getMinSize() {
		return new Pnt2d(minSize);
	}

	/**
	 * @return 既定の大きさ (x が幅、y が高さ)
	 */
	public Pnt2d getDefaultSize() {
		return new Pnt2d(defaultSize);
	}

	/**
	 * @return 大きさを変えられない形状なら true
	 */
	public boolean isFixedSize() {
		return fixedSize;
	}
}
