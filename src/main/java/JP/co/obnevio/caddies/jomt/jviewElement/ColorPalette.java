/*
 * Holds a fixed array of thirteen preset colours, from white through black followed by named hues,
 * each a java.awt.Color constant wrapped in AwtColorValue.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import java.awt.Color;

import unnamed.AwtColorValue;
import unnamed.ColorValue;

/**
 * 色の指定に並べる既定の色の組。
 */
public final class ColorPalette {

    /** 既定の色: java.awt.Color が名前で持つ色 */
    public static final ColorValue[] PRESET_COLORS = {
        new AwtColorValue(Color.WHITE), new AwtColorValue(Color.LIGHT_GRAY),
        new AwtColorValue(Color.GRAY), new AwtColorValue(Color.DARK_GRAY),
        new AwtColorValue(Color.BLACK), new AwtColorValue(Color.RED),
        new AwtColorValue(Color.PINK), new AwtColorValue(Color.ORANGE),
        new AwtColorValue(Color.YELLOW), new AwtColorValue(Color.GREEN),
        new AwtColorValue(Color.MAGENTA), new AwtColorValue(Color.CYAN),
        new AwtColorValue(Color.BLUE)};

    /**
     * The constructor is private, so the class only holds the constant and cannot be instantiated.
     */
    private ColorPalette() {
    }
}
