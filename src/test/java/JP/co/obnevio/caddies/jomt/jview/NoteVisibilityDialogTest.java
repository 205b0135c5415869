/*
 * Tests the note visibility dialog both directly and through the "ShowSelectedNote" command. Each
 * test builds two notes on a diagram in one transaction, with the second note hidden, so the
 * dialog should start with one box ticked and one unticked. The first test drives a dialog built
 * in place by ticking boxes and clicking its buttons, then reads back the visible and hidden lists
 * and the approval flag. The second test swaps the global context, preferences, view factory and
 * current project for stubs tied to the test store. It answers the real modal dialog from a Swing
 * Timer and checks that the swap lands in exactly one store event. The finally block restores
 * every global value.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * ノート表示ダイアログが今の表示状態から始まり、OK のときだけ選んだ表示と非表示を返すことを確かめる。
 */
class NoteVisibilityDialogTest {

    @Test
    void okReturnsTheTickedNotesAsVisibleAndTheOthersAsHidden() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        NotePresentation[] notes = new NotePresentation[2];
        for (int i = 0; i < 2; i++) {
            UComment comment = new SimpleComment(store).createComment(root);
            // The body has two lines, and the check box label is expected to show only the first:
            // "note 0" for the first note.
            comment.setBody("note " + i + "\nmore");
            notes[i] = new NotePresentation();
            store.add(notes[i]);
            new SimpleDiagram(store, diagram).addPresentation(notes[i], comment);
        }
        // The note is hidden inside the transaction, so the dialog should open with the first box
        // ticked and the second unticked.
        notes[1].setVisibility(false);
        store.commitTransaction();

        SwingUtilities.invokeAndWait(() -> {
            // The dialog has a null owner and is never shown; the test reaches its check boxes and
            // buttons directly.
            NoteVisibilityDialog dialog = new NoteVisibilityDialog(null, Arrays.asList(notes));
            JCheckBox first = (JCheckBox) dialog.checks.get(0);
            JCheckBox second = (JCheckBox) dialog.checks.get(1);
            assertTrue(first.isSelected());
            assertFalse(second.isSelected());
            assertEquals("note 0", first.getText());
            // Swapping both boxes means that after OK the visible list must hold only notes[1] and
            // the hidden list only notes[0].
            first.setSelected(false);
            second.setSelected(true);
            // doClick runs the OK button's listeners at once on this thread, so the results can be
            // read straight after.
            dialog.okButton.doClick();
            assertTrue(dialog.isApproved());
            assertEquals(Collections.singletonList(notes[1]), dialog.getVisibleNotes());
            assertEquals(Collections.singletonList(notes[0]), dialog.getHiddenNotes());

            // A second, fresh dialog, so the approval of the first cannot carry over into the
            // cancel check.
            NoteVisibilityDialog cancelled = new NoteVisibilityDialog(null, Arrays.asList(notes));
            cancelled.cancelButton.doClick();
            assertFalse(cancelled.isApproved());
        });
    }

    @Test
    void showSelectedNoteAppliesTheDialogsChoiceToTheEditorsNotesInOneCommit(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Each global value that this test replaces is saved here and put back in the finally
        // block.
        ApplicationContext savedContext = AppContext.applicationContext;
        PreferenceStore savedPreferences = AppContext.preferences;
        ViewPeerFactory savedFactory = AppContext.viewFactory;
        Project savedProject = AppContext.projectManager.getCurrentProject();
        try {
            AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
            AppContext.viewFactory = SwingViewPeerFactory.getInstance();
            JomtEntityStore store = new JomtEntityStore();
            // The store becomes the current project's, so the command works on the same store
            // whose events are counted.
            AppContext.projectManager.setCurrentProject(new Project(store));
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            UDiagramImp diagram = new UDiagramImp();
            store.add(diagram);
            NotePresentation[] notes = new NotePresentation[2];
            for (int i = 0; i < 2; i++) {
                notes[i] = new NotePresentation();
                store.add(notes[i]);
                new SimpleDiagram(store, diagram).addPresentation(notes[i], new SimpleComment(store).createComment(root));
            }
            notes[1].setVisibility(false);
            store.commitTransaction();
            // Counting starts after the setup commit, so only changes made by the command are
            // counted.
            int[] commits = new int[1];
            store.addEntityStoreListener(e -> commits[0]++);
            DiagramView view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            ManagementView main = new ManagementView() {
                @Override
                protected ViewComponent createViewComponent() {
                    return null;
                }

                @Override
                public Frame getFrame() {
                    return null;
                }
            };
            // The context reports the view above as the current diagram view, so the command finds
            // the two notes there without a real editor.
            AppContext.applicationContext = new ApplicationContext() {
                @Override
                public DiagramView getCurrentDiagramView() {
                    return view;
                }
            };
            AppContext.applicationContext.setMainFrame(main);

            SwingUtilities.invokeAndWait(() -> {
                // The dialog is modal: answer it from a timer that fires inside its event loop.
                Timer answer = new Timer(50, e -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof NoteVisibilityDialog && w.isShowing()) {
                            ((Timer) e.getSource()).stop();
                            NoteVisibilityDialog dialog = (NoteVisibilityDialog) w;
                            ((JCheckBox) dialog.checks.get(0)).setSelected(false);
                            ((JCheckBox) dialog.checks.get(1)).setSelected(true);
                            dialog.okButton.doClick();
                        }
                    }
                });
                answer.start();
                CommandExecutor.getInstance().execute(CommandFactory.createCommand("ShowSelectedNote"));
                // This also stops the timer if the dialog never appeared, so it does not keep
                // running after the test.
                answer.stop();
            });

            // The user's swap is expected on the model: the first note is hidden, the second is
            // shown, and both changes come in a single store event.
            assertFalse(notes[0].getVisibility());
            assertTrue(notes[1].getVisibility());
            assertEquals(1, commits[0]);
        } finally {
            AppContext.applicationContext = savedContext;
            AppContext.preferences = savedPreferences;
            AppContext.viewFactory = savedFactory;
            AppContext.projectManager.setCurrentProject(savedProject);
        }
    }
}
