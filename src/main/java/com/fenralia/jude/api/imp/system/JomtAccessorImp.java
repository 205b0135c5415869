package com.fenralia.jude.api.imp.system;


import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.DefaultPreferences;
import com.fenralia.jude.api.inf.system.JomtAccessor;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class JomtAccessorImp implements JomtAccessor {

	private final Set set;

	public JomtAccessorImp(Set set) {
		this.set = set;
	};

	public JomtAccessorImp() {
		this(new HashSet());
	};

	public Properties getSystemProperties() {
		// Relies on the static block having set AppContext.preferences; the clone is cast, so it must be a
		// Properties.
		return (Properties) AppContext.preferences.clone();
	};

	// Make sure the shared system properties exist before any accessor is used
	static {
		if (AppContext.preferences == null) {
			AppContext.preferences = new DefaultPreferences();
		};
	};
};
