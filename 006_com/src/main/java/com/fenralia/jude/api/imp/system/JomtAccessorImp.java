package com.fenralia.jude.api.imp.system;

import JP.co.obnevio.caddies.jomt.jsystem.d;
import JP.co.obnevio.caddies.jomt.jsystem.f;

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
		// Relies on the static block having set d.l; the clone is cast, so it must be a
		// Properties.
		return (Properties) d.l.clone();
	};

	// Make sure the shared system properties exist before any accessor is used
	static {
		if (d.l == null) {
			d.l = new f();
		};
	};
};
