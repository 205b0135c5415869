/*
 * Unchecked IllegalStateException subtype that BundleInstancePool throws when a plugin class
 * cannot be loaded or instantiated.
 */
package com.fenralia.astah.extension.plugin;

public class PluginStateException extends IllegalStateException {

    public PluginStateException() {
        super();
    }

    public PluginStateException(String s, Throwable cause) {
        super(s, cause);
    }

    public PluginStateException(String s) {
        super(s);
    }

    public PluginStateException(Throwable cause) {
        super(cause);
    }
}
