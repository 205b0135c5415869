package JP.co.obnevio.caddies.jomt.jview;

/**
 * Layout constants shared by subclasses.
 */
public abstract class LayoutConstantsBase extends JP.co.obnevio.caddies.jomt.jview.ViewBase {
    /**
     * These are not final, so assigning either bound changes it for every subclass.
     */
    static int minPanelHeight = 40;
    static int maxPanelHeight = 140;
}
