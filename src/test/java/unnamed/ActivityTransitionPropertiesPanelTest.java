/*
 * Drives the transition properties panel as a user would, in batch mode, against a fresh entity
 * store installed as the current project. setUp saves the batch flag, the global project manager
 * and its current project, and tearDown restores them in reverse order. The test first builds a
 * transition with a guard in its own transaction. It then counts store listener calls through a
 * listener added only after that commit, so each count stands for one commit caused by the panel.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ModelUpdateLabel;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ActivityTransitionPropertiesPanelTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * The store listener increments this, so each notification that a panel edit triggers adds
     * one.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The singleton goes into the global slot, so the project set next is the one reachable
        // through AppContext.projectManager.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /** 利用者がテキストを打ち替えてフォーカスを外したときと同じ確定を起こす */
    private static void typeAndLeave(ModelUpdateLabel field, String text) {
        field.setText(text);
        // setFlag(true) marks the label as edited. Without it, a focus loss writes nothing, as the
        // last step of the test shows.
        field.setFlag(true);
        leave(field);
    }

    private static void leave(ModelUpdateLabel field) {
        // Every registered focus listener is called directly with a FOCUS_LOST event instead of
        // moving real keyboard focus, so no visible window is needed.
        FocusEvent event = new FocusEvent(field, FocusEvent.FOCUS_LOST);
        for (FocusListener listener : field.getFocusListeners()) {
            listener.focusLost(event);
        }
    }

    @Test
    void guardIsShownAndAnEditedGuardIsWrittenBackInOneTransaction() {
        store.beginTransaction();
        UState idle = new SimpleState(store).createState("Idle");
        UState busy = new SimpleState(store).createState("Busy");
        SimpleTransition editor = new SimpleTransition(store);
        UTransition transition = editor.createTransition(null, new UStateVertex[] {idle, busy});
        editor.setGuard("ready");
        store.commitTransaction();
        // The listener is registered after the setup commit, so the counter starts at zero for
        // panel edits.
        store.addEntityStoreListener(e -> commits++);

        ActivityTransitionPropertiesPanel panel =
            new ActivityTransitionPropertiesPanel(UStateChartDiagram.class);
        panel.setTarget(transition);
        assertEquals("Idle", panel.sourceLabel.getText());
        assertEquals("Busy", panel.targetLabel.getText());
        assertEquals("ready", panel.guardField.getText());
        // Built for the state chart diagram class, the panel has no weight field.
        assertNull(panel.weightField);

        typeAndLeave(panel.guardField, "done");
        assertEquals("done", transition.getGuard().getNameString());
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());

        // an empty guard removes it
        typeAndLeave(panel.guardField, "");
        assertNull(transition.getGuard());
        assertEquals(2, commits);

        // leaving a field that was not edited writes nothing
        leave(panel.guardField);
        assertEquals(2, commits);
    }
}
