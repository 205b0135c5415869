/*
 * Runs the CreateNewPrjSeq command through CommandExecutor on a modified project whose file path
 * was never written. It then checks three things: the old document is released and closed with no
 * file created, and a new untitled, unmodified, empty project becomes current. The test swaps the
 * batch flag, the preferences and the project manager in AppContext, and a finally block puts them
 * back so later tests see the original state. A property-change listener on the manager records
 * events so the close-then-open order can be checked.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File &gt; New (CreateNewPrjSeq) as the batch runner runs it: no dialogs.
 */
class CreateNewPrjSeqCommandTest {

    /**
     * JUnit creates this directory for each test, so the preferences file and the old project's
     * path never touch real files.
     */
    @TempDir
    Path dir;

    @Test
    void fileNewClosesTheModifiedProjectUnsavedAndMakesAnUntitledEmptyProjectCurrent() {
        // Saved before anything changes so the finally block can restore them even when an
        // assertion fails.
        ProjectManager savedManager = AppContext.projectManager;
        PreferenceStore savedPreferences = AppContext.preferences;
        // Set first so the command takes its dialog-free path from the start.
        AppContext.setBatchMode(true);
        // Preferences point at a file inside the temporary directory rather than the usual store.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        // The method reference adds each PropertyChangeEvent to this raw list, in the order the
        // manager fires them.
        List events = new ArrayList();
        PropertyChangeListener listener = events::add;
        try {
            // Builds a document holding only a root model, inside one transaction, and registers
            // it as the project model.
            JomtEntityStore old = new JomtEntityStore();
            old.beginTransaction();
            UModel oldRoot = new SimpleModel(old).createRootModel();
            old.addModel(JomtEntityStore.PROJECT_MODEL, oldRoot);
            old.commitTransaction();
            // A path that is never written plus the modified flag gives the command an
            // unsaved-changes case to handle.
            old.setFilePath(dir.resolve("old.asta").toString());
            old.setModified(true);
            Project oldProject = new Project(old);
            AppContext.projectManager.setCurrentProject(oldProject);
            // The listener is added after setCurrentProject, so only events fired by the command
            // are counted, which is why exactly two are expected.
            AppContext.projectManager.addPropertyChangeListener(listener);

            // The command is looked up by name through the factory, the way a batch run would look
            // it up.
            BaseCommand cmd = CommandFactory.createCommand("CreateNewPrjSeq");
            CommandExecutor.getInstance().execute(cmd);

            // without a dialog the save question is skipped: the old project closes unsaved
            assertNull(oldProject.doc);
            assertFalse(old.isOpen());
            // The missing file proves the old project was not saved on the way out.
            assertFalse(dir.resolve("old.asta").toFile().exists());
            Project created = AppContext.projectManager.getCurrentProject();
            assertNotSame(oldProject, created);
            // Both the file path and the root model name of the new document are "no_title".
            assertEquals("no_title", created.doc.getFilePath());
            assertEquals("no_title", created.doc.getRootModel().getNameString());
            assertTrue(created.doc.getRootModel().getOwnedElementOwnerships().isEmpty());
            assertFalse(created.doc.isModified());
            // listeners see the old project close, then the new one open
            assertEquals(2, events.size());
            assertEquals(Boolean.FALSE, ((PropertyChangeEvent) events.get(0)).getNewValue());
            assertEquals(Boolean.TRUE, ((PropertyChangeEvent) events.get(1)).getNewValue());
        } finally {
            // The listener is removed first so the cleanup's own close events do not reach the
            // list.
            AppContext.projectManager.removePropertyChangeListener(listener);
            // Closes whatever project the command left current so its document is not left open.
            Project current = AppContext.projectManager.getCurrentProject();
            if (current != null) {
                AppContext.projectManager.closeProject(current);
            }
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
            AppContext.preferences = savedPreferences;
            AppContext.setBatchMode(false);
        }
    }
}
