/*
 * Checks that the accessor factory hands out one shared accessor, and that the system properties
 * it returns are a detached copy of the global preferences: a key set on the preferences shows up
 * in the copy, while a change made to the copy leaves the preferences as they were.
 */
package com.fenralia.jude.api.inf.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * API からシステムのプロパティを読む。プラグインが書き換えても本体の設定は変わらない。
 */
class JomtAccessorFactoryTest {

    @Test
    void systemPropertiesAreACopyOfThePreferences() throws Exception {
        JomtAccessor accessor = JomtAccessorFactory.getJomtAccessor();
        assertSame(accessor, JomtAccessorFactory.getJomtAccessor());

        AppContext.preferences.setProperty("api.test.key", "value");
        Properties properties = accessor.getSystemProperties();
        assertNotSame(AppContext.preferences, properties);
        assertEquals("value", properties.getProperty("api.test.key"));

        properties.setProperty("api.test.key", "changed");
        assertEquals("value", AppContext.preferences.getProperty("api.test.key"));
        // Removing the key keeps the shared global preferences unchanged for later tests.
        AppContext.preferences.remove("api.test.key");
    }
}
