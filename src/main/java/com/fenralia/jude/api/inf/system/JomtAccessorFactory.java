/*
 * Obtains a JomtAccessor from a SingletonFactory set up with an implementation class name, passing
 * it a class loader.
 */
package com.fenralia.jude.api.inf.system;

public class JomtAccessorFactory {
	private static final SingletonFactory factory = SingletonFactory.newInstance(
			"com.fenralia.jude.api.imp.system.JomtAccessorImp");

	public static JomtAccessor getJomtAccessor() throws ClassNotFoundException {
		// Defaults to the loader that loaded the JomtAccessor interface.
		return getJomtAccessor(JomtAccessor.class.getClassLoader());
	};

	public static JomtAccessor getJomtAccessor(ClassLoader loader)
			throws ClassNotFoundException {
		return factory.getSingleton(loader);
	};
};
