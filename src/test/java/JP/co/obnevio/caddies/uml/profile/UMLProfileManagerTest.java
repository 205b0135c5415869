/*
 * Tests that UMLProfileManager writes the project profile's stereotype definitions into a store
 * and reads them back as that store's project profile. The manager is a shared singleton, so
 * tearDown removes the store's profile and clears every profile to keep state from reaching other
 * tests.
 */
package JP.co.obnevio.caddies.uml.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UMLProfileManagerTest {

    /**
     * A single shared instance, so any profile left here is seen by later tests.
     */
    private final UMLProfileManager manager = UMLProfileManager.instance();

    private final JomtEntityStore store = new JomtEntityStore();

    @AfterEach
    void tearDown() {
        manager.removeProjectProfile(store);
        manager.clearProfiles();
    }

    @Test
    void storedDefinitionsComeBackAsTheStoresProjectProfile() {
        manager.getProfile(UMLProfileManager.PROJECT_PROFILE_NAME)
                .addStereotypeDefinition("id-1", 1, "boundary", "screen", "png", "AAAA");
        // Storing writes entities, so it runs inside a transaction that is committed before the
        // read.
        store.beginTransaction();
        manager.store(store);
        store.commitTransaction();
        // Clearing the in-memory profiles makes the read below come from the store.
        manager.clearProfiles();

        // setProjectProfile loads the profile from the store and registers it for that store, as
        // getProjectProfile then shows.
        UMLProfile profile = manager.setProjectProfile(store);
        StereotypeDefinition read = (StereotypeDefinition) profile.getAllStereotypeDefinitions().get(0);
        assertEquals("boundary", read.getStereotype());
        assertEquals("id-1", read.getUuid());
        assertEquals(profile, manager.getProjectProfile(store));

        manager.removeProjectProfile(store);
        assertNull(manager.getProjectProfile(store));
    }
}
