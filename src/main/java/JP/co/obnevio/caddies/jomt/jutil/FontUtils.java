/*
 * Works out which fonts to use and measures text with them. A font is first built as a
 * "name,style,size" string, taken from the current model's style map or else from the
 * default.font.* preferences, then decoded by JFont and turned into an AWT Font by FontFactory.
 * Static fields hold the default font string, the default Font and the installed family names, and
 * each Project keeps its own resolved font in projectFont. The measuring methods borrow the
 * current diagram canvas's Graphics2D when they can, and without one they fall back to a
 * FontRenderContext built here.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.font.TextMeasurer;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.FontStyleSpec;
import unnamed.RenderHints;

/**
 * フォント関連のユーティリティです。目的はそれぞれですが、以下を提供します。<br>
 * <p>
 * ・ストアに適用されているフォント文字列の取得<br>
 * ・ストアに適用されているJFontの取得<br>
 * ・ストアに適用されているjava.awt.Fontの取得<br>
 * ・文字列に適用されているフォントでの各種サイズの取得<br>
 */
public class FontUtils{

	/**
	 * Filled on the first call to getDefaultFontString and never cleared here, so preference
	 * changes made after that first call do not reach the default font.
	 */
	private static String cachedFontString;

    /**
     * Built lazily by isFamilyAvailable. Each family name maps to itself, so the map works as a
     * set.
     */
    private static Map availableFamilies;

	/**
	 * Set when the class loads. At that point this field is still null, so getDefaultFont builds
	 * the font from the default string instead of returning early.
	 */
	public static Font defaultFont = getDefaultFont();

	/**
	 * default.font.name 等の設定ファイルの内容に考慮して、
	 * デフォルトフォントを取得します。
	 *
	 * @return デフォルトフォント
	 */
	public static Font getDefaultFont(){
		// Once the static field is set, every call returns that same Font.
		if (defaultFont != null) {
			return defaultFont;
		}

		return FontFactory.toFont(getDefaultJFont());
	}

    /**
     * プロジェクトに関するフォントを取得します。
     * 主にワークスペース上に表示されるフォントです。
     *
     * @return プロジェクトに関するフォント
     */
    public static Font getProjectFont(){
        // Each project's font is worked out once and stored in projectFont. After that it is
        // returned as is until resetProjectFont replaces it.
        Project currentProject = AppContext.projectManager.getCurrentProject();

        if(currentProject != null){
            if(currentProject.projectFont != null){
                return currentProject.projectFont;
            } else{
                // A null doc still gives a font, because getStoreFontString falls back to the
                // default string.
                Font font = getStoreFont(currentProject.doc);
                currentProject.projectFont = font;
                return font;
            }
        } else{
            return null;
        }
    }

	/**
	 * 指定されたストアに設定されているフォントを取得します。
	 *
	 * @param store 設定されているフォントを取得したいストア
	 *
	 * @return ストアに設定されているフォント
	 */
	public static Font getStoreFont(EntityStore store){
		return FontFactory.toFont(getStoreJFont(store));
	}

	/**
	 * default.font.name 等の設定ファイルの内容に考慮して、
	 * デフォルトフォントを取得します。
	 *
	 * @return デフォルトフォント
	 */
	public static JFont getDefaultJFont(){
		return JFont.decode(getDefaultFontString());
	}

	/**
	 * 現在プロジェクトに適用されているフォントを取得します。
	 *
	 * @return 現在適用されているフォント
	 */
	public static JFont getCurrentJFont(){
		return JFont.decode(getCurrentFontString());
	}

	/**
	 * 指定されたストアに設定されているフォントを取得します。
	 *
	 * @param store 設定されているフォントを取得したいストア
	 *
	 * @return ストアに設定されているフォント
	 */
	public static JFont getStoreJFont(EntityStore store){
		return JFont.decode(getStoreFontString(store));
	}

	/**
	 * 指定されたモデルに設定されているフォントを取得します。
	 *
	 * @param model 設定されているフォントを取得したいモデル
	 *
	 * @return モデルに設定されているフォント
	 */
	public static JFont getModelJFont(UModel model){
		return JFont.decode(getModelFontString(model));
	}

    /**
     * Each missing or empty preference falls back on its own. For example, name "Serif", style
     * empty and size "14" give "Serif,PLAIN,14". With no preferences object at all, the cache is
     * fixed at "Dialog,PLAIN,12".
     */
    private static String getDefaultFontString() {
        if(cachedFontString == null) {
            if (AppContext.preferences == null) {
                cachedFontString = "Dialog,PLAIN,12";
            } else {
                String fontName = AppContext.preferences.getString("default.font.name");
                String fontStyle = AppContext.preferences.getString("default.font.style");
                String fontSize = AppContext.preferences.getString("default.font.size");

                if (fontName == null || fontName.equals("")) {
                    fontName = "Dialog";
                }

                if (fontStyle == null || fontStyle.equals("")) {
                    fontStyle = "PLAIN";
                }

                if (fontSize == null || fontSize.equals("")) {
                    fontSize = "12";
                }

                cachedFontString = fontName + "," + fontStyle + "," + fontSize;
            }
        }

        return cachedFontString;
    }

	/**
	 * 現在のフォントの文字列表現を取得します。
	 *
	 * @return 現在のフォントの文字列表現
	 */
	private static String getCurrentFontString(){
		EntityStore store = AppContext.projectManager.getCurrentStore();

		if(store != null){
			return getStoreFontString(store);
		}
		else{
			return getDefaultFontString();
		}
	}

	/**
	 * 指定されたストアのフォントの文字列表現を取得します。
	 *
	 * @param store 文字列表現を得たいストア
	 *
	 * @return 指定されたストアのフォントの文字列表現
	 */
	private static String getStoreFontString(EntityStore store){
		if(store == null){
			return getDefaultFontString();
		}

		UModel model = ModelUtil.getModel(store);

		return getModelFontString(model);
	}

	/**
	 * 指定されたモデルのフォントの文字列表現を取得します。
	 *
	 * @param model 文字列表現を得たいモデル
	 *
	 * @return 指定されたモデルのフォントの文字列表現
	 */
	private static String getModelFontString(UModel model){
		// If any of the three keys is absent, the whole preference-based default is used. Keys
		// that exist but are empty pass this check and fall back field by field below.
		boolean isStyleUnavairable = (model == null) || (model.getStyleMapFromKey("font.name") == null) || (model.getStyleMapFromKey("font.style") == null) || (model.getStyleMapFromKey("font.size") == null);

		if(isStyleUnavairable){
			return getDefaultFontString();
		}

		String fontName = model.getStyleMapFromKey("font.name");

		// These fallbacks are fixed literals, not the default.font.* preferences.
		if(fontName == null || fontName.equals("")){
			fontName = "Dialog";
		}

		String fontStyle = model.getStyleMapFromKey("font.style");

		if(fontStyle == null || fontStyle.equals("")){
			fontStyle = "PLAIN";
		}

		String fontSize = model.getStyleMapFromKey("font.size");

		if(fontSize == null || fontSize.equals("")){
			fontSize = "12";
		}

		return fontName + "," + fontStyle + "," + fontSize;
	}

	private static Dimension scratchDimension = new Dimension();

	/**
	 * 文字列をFontの属性に基づいて幅を測り、画素数で戻します。
	 *
	 * @param font
	 *            長さを測りたい文字列に適用されうるフォント<br>
	 *            すなわちこのフォントの属性を用いて長さを測る。
	 * @param str
	 *            長さを測りたい文字列
	 *
	 * @return 長さ(画素)
	 */
	public static double measureWidth(Font font, String str){
		// The graphics may be null when there is no current diagram view; measureWidthOn handles
		// that case.
		Graphics2D graphics = getGraphics();
		try {
			return measureWidthOn(graphics, font, str);
		} finally {
			if (graphics != null) {
				graphics.dispose();
			}
		}
	}

    /**
     * Returns the larger of two estimates. The first comes from ClassChecks without graphics; the
     * second comes either from the given Graphics2D or, when that is null, from a TextMeasurer.
     */
    public static double measureWidthOn(final Graphics2D graphics, final Font font, final String str)
    {
        double trueWidth = ClassChecks.getStringWidth(font, str);
        if (graphics != null)
        {
            double basicWidth = ClassChecks.getStringWidthOn(graphics, font, str);
            return Math.max(basicWidth, trueWidth);
        }
        else
        {
            // An empty string returns the plain estimate without building a TextMeasurer.
            if (str.isEmpty())
            {
                return trueWidth; // 空文字列の場合はTextMeasurerを使わない
            }
            // Uses the antialiasing hint from RenderHints with fractional metrics on, and the
            // identity transform because the transform argument is null.
            FontRenderContext frc = new FontRenderContext(null, RenderHints.antialiasing, true);
            @SuppressWarnings("unchecked")
            Map attr = font.getAttributes();
            AttributedString attrstr = new AttributedString(str, attr);
            TextMeasurer tm = new TextMeasurer(attrstr.getIterator(), frc);
            double approximateWidth = tm.getAdvanceBetween(0, str.length());
            return Math.max(approximateWidth, trueWidth);
        }
    }

	/**
	 * 文字列をFontの属性に基づいて測り、画素数で戻します。
	 *
	 * @param font
	 *            測りたい文字列に適用されうるフォント<br>
	 *            すなわちこのフォントの属性を用いて測る。
	 * @param str
	 *            測りたい文字列
	 *
	 * @return 大きさ(画素)
	 */
	public static double measureTextHeight(Font font, String str){
		Graphics2D graphics = getGraphics();
		try {
			return ClassChecks.getStringHeight(graphics, font, str);
		} finally {
			if (graphics != null) {
				graphics.dispose();
			}
		}
	}

	/**
	 * Any exception along the chain, such as there being no current diagram view, is swallowed and
	 * gives null. The caller must dispose a non-null result, as measureWidth and measureTextHeight
	 * do in their finally blocks.
	 */
	private static Graphics2D getGraphics() {
		Graphics2D g2d = null;
		try {
			g2d = (Graphics2D) AppContext.applicationContext.getCurrentDiagramView().getCanvas().getGraphics();
		} catch (Exception e) {
		}

		return g2d;
	}

    /**
     * The height of "m" is the height of one line. A null or empty string, or a wrap width of zero
     * or less, returns just that one line height.
     */
    public static double measureWrappedHeight(Font font, String str, double wrapWidth, double paragraphSpacing)
    {
        double lineHeight = measureTextHeight(font, "m");

        if (str == null || str.isEmpty())
        {
            return lineHeight;
        }
        else if (wrapWidth <= 0)
        {
            return lineHeight;
        }
        else
        {
            // Each empty line adds one line height. A non-empty line is broken by
            // LineBreakMeasurer at wrapWidth, and each piece adds its ascent, descent and leading.
            // paragraphSpacing is not used in the sum.
            String[] lines = JomtUtilities.splitMultiLineString(str);
            FontRenderContext frc = new FontRenderContext(null, RenderHints.antialiasing, true);
            Map attr = getAttributes(font);
            double totalHeight = 0;

            for (int i = 0; i < lines.length; i++)
            {
                String line = lines[i];
                if (line.length() == 0)
                {
                    totalHeight += lineHeight;
                }
                else
                {
                    AttributedString attrstr = new AttributedString(line, attr);
                    LineBreakMeasurer lbm = new LineBreakMeasurer(attrstr.getIterator(), frc);

                    while (lbm.getPosition() < line.length())
                    {
                        TextLayout layout = lbm.nextLayout((float) wrapWidth);
                        totalHeight += layout.getAscent() + (layout.getDescent() + layout.getLeading());
                    }
                }
            }
            return totalHeight;
        }
    }

    /**
     * The wrap width is the widest line's width, so lines usually stay whole and the result is
     * roughly the sum of their heights.
     */
    public static double measureLinesHeight(Font font, String text)
    {
        double lineWidth = measureMaxLineWidth(font, text);
        return measureWrappedHeight(font, text, lineWidth, 0);
    }

    /**
     * A null font gives an empty attribute map, so AttributedString still gets attributes.
     */
    private static Map getAttributes(Font font)
    {
        return (font == null) ? new HashMap() : font.getAttributes();
    }

    /**
     * Null text gives 0, and so does empty text, because the loop never runs. The loop always
     * ends, because findLineEnd returns at least start + 1.
     */
    public static int countLines(Font font, String text, double wrapWidth)
    {
        if (text == null)
        {
            return 0;
        }

        int lineCount = 0;
        for (int i=0; i < text.length();)
        {
            int end = findLineEnd(font, text, wrapWidth, i);
            i = end;
            lineCount++;
        }
        return lineCount;
    }

    /**
     * Grows the substring one character at a time and measures each prefix, so the cost grows with
     * the square of the line length. Example with wrapWidth 12 and widths a=5, ab=10, abc=15: end
     * reaches 3, the loop breaks and 2 is returned, so "ab" fits. If the first character alone is
     * too wide, 1 is returned so the caller still moves on. If everything fits, text.length() is
     * returned.
     */
    public static int findLineEnd(Font font, String text, double wrapWidth, final int start)
    {
        int end = start + 1;
        while (end <= text.length())
        {
            String line = text.substring(start, end);
            double lineWidth = measureWidth(font, line);
            if (wrapWidth < lineWidth)
            {
                break;
            }
            end++;
        }

        if (end == start+1)
        {
            return end;
        }
        else
        {
            return end-1;
        }
    }

	/**
	 * Java 1.6 より前の環境では、属性から "sun.font.attributevalues.defined_key" を取り除いたフォントを作り直します。
	 */
	public static Font stripLegacyAttributes(Font font) {
		// Null in gives null out.
		if (null == font) {
			return null;
		}
		Map attributes = font.getAttributes();
		String version = System.getProperty("java.version");
		// This is a plain string comparison. "1.5.0_22" counts as before 1.6, while "1.8.0" and
		// "11" do not, because in "11" the second character '1' sorts after '.'.
		boolean before6 = version.compareTo("1.6") < 0;
		if (before6 && attributes.containsKey("sun.font.attributevalues.defined_key")) {
			attributes.remove("sun.font.attributevalues.defined_key");
			return new Font(attributes);
		}
		return font;
	}

    /**
     * Returns true at once when the face name equals the English family name, ignoring case.
     * Otherwise a family reported as "Dialog" counts as unavailable, since AWT reports that family
     * for names it cannot resolve. Any other family is looked up in the installed list.
     */
    public static boolean isFamilyAvailable(Font font)
    {
        String faceName = font.getName();
        String familyName = font.getFamily(Locale.ENGLISH);

        if (faceName.equalsIgnoreCase(familyName)) return true;

        if (familyName.equals("Dialog")) return false; // Dialog は絶対にない

        if (availableFamilies == null)
        {
            // The names are fetched in English so they match getFamily(Locale.ENGLISH) above. The
            // list is fetched only once, so fonts installed later are not seen.
            String families[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(Locale.ENGLISH);
            availableFamilies = new HashMap(families.length);
            for (int i = 0; i < families.length; i++)
            {
                availableFamilies.put(families[i], families[i]);
            }
        }

        if (availableFamilies.containsKey(familyName)) return true; // 一覧にあるんだからある

        return false;
    }

    /**
     * デフォルト Locale による FontFamily を返す。
     */
    public static String getLocalizedFamily(final Font font)
    {
        return font.getFamily(Locale.getDefault());
    }

    /**
     * プロジェクトフォントを取得し直す。
     */
    public static void resetProjectFont()
    {
        // Re-resolves from the current store and uses the default font when the family is not
        // installed. Assigning projectFont replaces the value getProjectFont has cached; with no
        // current project, nothing is stored.
        JFont jfont = FontUtils.getCurrentJFont();
        Font font = FontFactory.toFont(jfont);
        if (!isFamilyAvailable(font))
        {
            font = FontUtils.getDefaultFont();
        }
        Project project = AppContext.projectManager.getCurrentProject();
        if (project != null)
        {
            project.projectFont = font;
        }
    }

    /**
     * 2つのFontで同じ文字列を測定したときの差を返します。
     */
    public static double measureWidthDiff(Font font1, Font font2, String str)
    {
        // The result is the width with font2 minus the width with font1.
        double width1 = measureWidth(font2, str);
        double width2 = measureWidth(font1, str);
        return width1 - width2;
    }

    public static double measureMaxLineWidth(Font font, String text)
    {
        // Splits only on "\n", so any "\r" stays in the measured text. Empty text gives one empty
        // line, measured by measureWidth; null text throws.
        String[] lines = text.split("\n");
        double result = 0;

        for (int i = 0; i < lines.length; i++)
        {
            double width = FontUtils.measureWidth(font, lines[i]);
            if (result < width)
            {
                result = width;
            }
        }
        return result;
    }

    public static JFont createJFont(FontStyleSpec fontStyle)
    {
        // Starts from the spec's base font, then copies its underline and strike-through
        // decoration onto the JFont.
        JFont font = FontFactory.toJFont(fontStyle.getFont());
        font.setUnderlined(fontStyle.getDecoration().isUnderlined());
        font.setStruckThrough(fontStyle.getDecoration().isStruckThrough());
        return font;
    }

    /**
     * Text that fits is returned unchanged. Otherwise prefixes are tried from length-1 down to 1
     * with "..." added; for "Hello" that is "Hell...", then "Hel...", then "He...". If none fits,
     * "..." is returned even when it is wider than maxWidth.
     */
    public static String abbreviateText(Font font, final String text, double maxWidth) {
        if (measureWidth(font, text) <= maxWidth) {
            return text;
        }
        int length = text.length();
        for (int i = length - 1; i > 0; i--) {
            String s = String.format("%s...", text.substring(0, i));
            if (measureWidth(font, s) <= maxWidth) {
                return s;
            }
        }
        return "...";
    }
}
