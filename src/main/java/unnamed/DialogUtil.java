/*
 * Holds one static default owner for dialogs. Setting it unwraps the AWT component from a view
 * that implements ComponentFacade, and any other view, or null, clears it.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;

import java.awt.Component;

/**
 * 親を指定しないダイアログの既定の親。
 */
public final class DialogUtil {

    private static Component defaultOwner;

    private DialogUtil() {
    }

    /**
     * @param owner 既定の親にするビュー部品 (AWT の部品を包むもの)。null なら既定の親を無くす
     */
    public static void setDefaultOwner(ViewComponent owner) {
        defaultOwner = owner instanceof ComponentFacade ? ((ComponentFacade) owner).getComponent() : null;
    }

    /**
     * @return 既定の親。無ければ null
     */
    public static Component getDefaultOwner() {
        return defaultOwner;
    }
}
