/*
 * Loads resource bundles for the default locale through ResourceBundle.getBundle; the private
 * constructor keeps the class static-only.
 */
package JP.co.obnevio.caddies.golf.commontable;

import java.util.ResourceBundle;

/**
 * 共通表エディタの見出しなどの文言を持つリソースバンドルを読む。
 */
public class BundleLoader {

    private BundleLoader() {
    }

    /**
     * 既定のロケールで name のリソースバンドルを読む。無ければ MissingResourceException。
     */
    public static ResourceBundle getBundle(String name) {
        return ResourceBundle.getBundle(name);
    }
}
