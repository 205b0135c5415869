/*
 * Checks the command that changes which project file a project refers to. Each test saves small
 * projects into a temporary directory. The referring project records its references as tagged
 * values on its root model: a count, then a path and a timestamp for each index. modify runs the
 * command against the referring file, and tag reloads that file from disk to read one tag back, so
 * each assertion sees what was saved rather than what is in memory. Preferences point to a
 * temporary file and batch mode is on; both are restored after every test.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jview.ReferedModelEntry;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModifyReferencedPathCommandTest {

    /**
     * JUnit's per-test temporary directory, which holds the project files and the preferences
     * file.
     */
    @TempDir
    Path dir;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    @BeforeEach
    void preferences() {
        savedPreferences = AppContext.preferences;
        // Preferences are read from and written to a file in the temporary directory instead of
        // the installed store, which is saved and restored after each test.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        // As the batch runner runs it: a refusal is logged, not shown in a dialog that waits for a click.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
    }

    @AfterEach
    void restore() {
        AppContext.preferences = savedPreferences;
        AppContext.setBatchMode(savedBatchMode);
    }

    /** プロジェクトファイルを作る。referred を順に参照先として記録する (参照先の管理と同じタグ)。 */
    private File project(String name, String... referred) throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // Registering the root as the project model lets ModelUtil.getModel find it again after
        // the file is loaded.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        SimpleModelElement simple = new SimpleModelElement(store, root);
        // Index i of referred becomes the tags with suffix i, so the first referred file is index
        // 0.
        simple.setTaggedValue("jude.ref_prj.num", String.valueOf(referred.length));
        for (int i = 0; i < referred.length; i++) {
            simple.setTaggedValue("jude.ref_prj.path." + i, referred[i]);
            // Every reference gets the same nonzero timestamp, so a reset to "0" shows up after
            // the change.
            simple.setTaggedValue("jude.ref_prj.timestamp." + i, "12345");
        }
        store.commitTransaction();
        File file = dir.resolve(name).toFile();
        // The file on disk is what the command edits; this store is not used again.
        store.save(file.getPath());
        return file;
    }

    private static String tag(File project, String key) throws Exception {
        // Loads the project from disk on every call, so the value read is the saved one.
        UModel model = ModelUtil.getModel(ProjectLoader.load(project, true).doc);
        return SimpleModelElement.getTaggedValue(model, key).getValue().getBody();
    }

    private static ModifyReferencedPathCommand modify(File owner, String from, int index, String to) {
        ModifyReferencedPathCommand command = new ModifyReferencedPathCommand();
        // The entry gives the current referred path, the referring project's own path, and the
        // index of that reference in its tags.
        command.setReferInfo(new ReferedModelEntry(from, owner.getPath(), index));
        command.setSelectedPath(to);
        command.execute();
        return command;
    }

    @Test
    void theNewPathIsWrittenToTheReferringProjectFileWithItsTimestampReset() throws Exception {
        project("a.asta");
        project("c.asta");
        File b = project("b.asta", "a.asta");

        // b refers only to a.asta, at index 0; moving that reference to c.asta is allowed because
        // b does not yet refer to c.asta.
        assertTrue(modify(b, "a.asta", 0, "c.asta").isSucceeded());

        assertEquals("c.asta", tag(b, "jude.ref_prj.path.0"));
        // The changed reference's timestamp is reset from 12345 to "0".
        assertEquals("0", tag(b, "jude.ref_prj.timestamp.0"));
    }

    @Test
    void aPathTheProjectAlreadyRefersToIsRefusedAndTheFileKept() throws Exception {
        project("a.asta");
        project("c.asta");
        // b refers to a.asta at index 0 and to c.asta at index 1.
        File b = project("b.asta", "a.asta", "c.asta");

        // Pointing index 0 at c.asta would make b refer to the same file twice, so the command
        // fails.
        assertFalse(modify(b, "a.asta", 0, "c.asta").isSucceeded());

        // Both the path and the original timestamp of index 0 are unchanged in the saved file.
        assertEquals("a.asta", tag(b, "jude.ref_prj.path.0"));
        assertEquals("12345", tag(b, "jude.ref_prj.timestamp.0"));
    }
}
