/*
 * Declares a single operation that returns the system settings as Properties.
 */
package com.fenralia.jude.api.inf.system;

import java.util.Properties;

public interface JomtAccessor {
	public abstract Properties getSystemProperties();
};
