/*
 * Returns the first direct child of a container that is a JViewport, or null when there is none.
 * It searches only one level down, not into grandchildren.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JViewport;

/**
 * 部品の中のスクロールの窓を探します。
 */
public class ViewportUtil {

    private ViewportUtil() {
    }

    /**
     * @param container 探す部品 (タブを一列に並べてスクロールするタブペインなど)
     * @return container の子のうち最初の JViewport。無ければ null
     */
    public static JViewport getViewport(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JViewport) {
                return (JViewport) child;
            }
        }
        return null;
    }
}
