/*
 * Checks that saving a project writes management information carrying the current model version.
 * That information can be read from the file alone without loading any entities, and a full load
 * returns it together with the root model under the same id.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jsystem.VersionInfo;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JomtEntityStoreTest {

    @Test
    void savedProjectCarriesItsManagementInfo(@TempDir Path dir) throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        store.commitTransaction();
        // A store that has never been saved or loaded has no management information yet.
        assertNull(store.getModelManageInfo());
        String path = new File(dir.toFile(), "p.jude").getPath();

        store.save(path);

        JomtEntityStore header = new JomtEntityStore();
        // With full load off, readManageInfo reads only the header, which is why the entity set
        // stays empty below.
        header.setFullLoad(false);
        Object info = header.readManageInfo(path);
        assertTrue(info instanceof ModelManageInfo);
        assertEquals(VersionInfo.getModelVersion(), ((ModelManageInfo) info).getCurrentModelVersion());
        assertTrue(header.getEntities().isEmpty());

        JomtEntityStore loaded = new JomtEntityStore();
        loaded.setContents(loaded.readFile(path));
        // The exact class is compared, so a subclass read back would fail the check.
        assertSame(ModelManageInfo.class, loaded.getModelManageInfo().getClass());
        assertEquals(root.getId(), loaded.getRootModel().getId());
    }
}
