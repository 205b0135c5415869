package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.NotePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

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
            comment.setBody("note " + i + "\nmore");
            notes[i] = new NotePresentation();
            store.add(notes[i]);
            new SimpleDiagram(store, diagram).addPresentation(notes[i], comment);
        }
        notes[1].setVisibility(false);
        store.commitTransaction();

        SwingUtilities.invokeAndWait(() -> {
            NoteVisibilityDialog dialog = new NoteVisibilityDialog(null, Arrays.asList(notes));
            JCheckBox first = (JCheckBox) dialog.checks.get(0);
            JCheckBox second = (JCheckBox) dialog.checks.get(1);
            assertTrue(first.isSelected());
            assertFalse(second.isSelected());
            assertEquals("note 0", first.getText());
            first.setSelected(false);
            second.setSelected(true);
            dialog.okButton.doClick();
            assertTrue(dialog.isApproved());
            assertEquals(Collections.singletonList(notes[1]), dialog.getVisibleNotes());
            assertEquals(Collections.singletonList(notes[0]), dialog.getHiddenNotes());

            NoteVisibilityDialog cancelled = new NoteVisibilityDialog(null, Arrays.asList(notes));
            cancelled.cancelButton.doClick();
            assertFalse(cancelled.isApproved());
        });
    }
}
