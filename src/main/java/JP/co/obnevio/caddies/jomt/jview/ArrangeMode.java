package JP.co.obnevio.caddies.jomt.jview;

/**
 * enumeration type of layout
 */
public enum ArrangeMode {
    /**
     * Layout modes passed to ViewArrangeable.arrange.
     */
    HORIZONTAL, VERTICAL, TILE
}
