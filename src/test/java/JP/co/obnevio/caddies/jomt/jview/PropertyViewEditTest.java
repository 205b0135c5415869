/*
 * Tests editing a transition's guard in the main window's property view, end to end. saveProject
 * writes a state chart project to the temporary directory, and the test launches the full
 * application with that file. On the event thread it opens the diagram, selects the transition,
 * finds the guard label in the property panel, and sends a focus loss to it after setting new
 * text. After one more pass of the event queue it checks the model's guard. It also checks that
 * the property view still targets the transition and shows the same label with the new text. close
 * turns off batch mode, disposes the window and closes every open project, so no state is left for
 * other tests.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachineImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;

import java.awt.event.FocusEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ActivityTransitionPropertiesPanel;

/**
 * メインウィンドウのプロパティビューで、図で選んだ要素の欄を編集します。
 */
class PropertyViewEditTest {

    /**
     * Holds the saved project file and the preference file.
     */
    @TempDir
    Path dir;

    /**
     * Set only after launch; it stays null when the test is skipped earlier, which is why close
     * checks it.
     */
    private ManagementView window;

    @AfterEach
    void close() throws Exception {
        AppContext.setBatchMode(false);
        if (window != null) {
            SwingUtilities.invokeAndWait(() -> window.dispose());
        }
        // Closes projects one at a time until none is current, so more than one open project is
        // also cleaned up.
        while (AppContext.projectManager.getCurrentProject() != null) {
            AppContext.projectManager.closeProject(AppContext.projectManager.getCurrentProject());
        }
    }

    @Test
    void theGuardOfATransitionSelectedOnTheDiagramIsEditedAndTheViewStaysOnTheTransition() throws Exception {
        assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        File file = saveProject();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The application is launched on the event thread with the saved file as its only
        // argument.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        window = jude.getManagementView();
        UTransition[] transition = new UTransition[1];
        ModelUpdateLabel[] guard = new ModelUpdateLabel[1];
        SwingUtilities.invokeAndWait(() -> {
            // Batch mode stays on for the rest of the test and is turned off again in close.
            AppContext.setBatchMode(true);
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            // The saved project has one chart and one transition. The chart is selected in the
            // structure tree, and the action below is expected to open the diagram selected there.
            for (Object e : store.getEntities()) {
                if (e instanceof UStateChartDiagramImp) {
                    window.getTreeView().selectObject(e);
                } else if (e instanceof UTransition) {
                    transition[0] = (UTransition) e;
                }
            }
            new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
            // The transition's first presentation is the line that saveProject drew on the chart.
            AppContext.applicationContext.getCurrentDiagramView().selectPresentation(
                (IUPresentation) transition[0].getPresentations().get(0));
            ActivityTransitionPropertiesPanel panel =
                (ActivityTransitionPropertiesPanel) window.getPropertyView().getTabbedPane().getComponentAt(1);
            // The guard label is found by its saved text, "ready".
            guard[0] = find(panel, "ready");
            // the user types the guard and leaves the field
            guard[0].setText("ready && paid");
            guard[0].setFlag(true);
            // Every focus listener is called directly with a FOCUS_LOST event, in place of moving
            // real focus away from the field.
            for (java.awt.event.FocusListener l : guard[0].getFocusListeners()) {
                l.focusLost(new FocusEvent(guard[0], FocusEvent.FOCUS_LOST));
            }
        });
        // the structure tree redraws its rows after the change (a queued event)
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            // The guard is read back from the model through a SimpleTransition with a null store.
            assertEquals("ready && paid", new SimpleTransition(null, transition[0]).getGuard().getNameString());
            assertSame(transition[0], window.getPropertyView().getTargetElement());
            // The label must still be inside the tabbed pane, so the edit did not swap out the
            // panel the user was typing in.
            assertTrue(SwingUtilities.isDescendingFrom(guard[0], window.getPropertyView().getTabbedPane()));
            assertEquals("ready && paid", guard[0].getText());
        });
    }

    /**
     * Searches depth first in component order and returns the first ModelUpdateLabel whose text
     * matches exactly, or null. A component is checked before its children; since every Swing
     * component is a Container, non-matching labels are searched too.
     */
    private static ModelUpdateLabel find(java.awt.Container parent, String text) {
        for (java.awt.Component c : parent.getComponents()) {
            if (c instanceof ModelUpdateLabel && text.equals(((ModelUpdateLabel) c).getText())) {
                return (ModelUpdateLabel) c;
            }
            ModelUpdateLabel found = c instanceof java.awt.Container ? find((java.awt.Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 状態 Idle から Busy への遷移 (ガード ready) を描いたステートチャート図を持つプロジェクトを保存する。 */
    private File saveProject() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        // A state chart needs a diagram, a state machine and a top composite state, and all three
        // are added to the store before they are linked.
        UStateChartDiagramImp chart = new UStateChartDiagramImp();
        UStateMachineImp machine = new UStateMachineImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(chart);
        store.add(machine);
        store.add(top);
        // The composite state becomes the machine's top, and the machine and the chart point at
        // each other.
        machine.setTop(top);
        machine.setDiagram(chart);
        chart.setStateMachine(machine);
        SimpleDiagram diagram = new SimpleDiagram(store, chart);
        // The chart is placed under the root as "Life" of type "StateChart Diagram".
        diagram.setNamespace(root, chart);
        diagram.setName("Life");
        diagram.setDiagramType("StateChart Diagram");
        UState idle = new SimpleState(store).createState("Idle");
        UState busy = new SimpleState(store).createState("Busy");
        // Both states are direct substates of the top state, so the transition joins two siblings.
        top.addSubvertex(idle);
        top.addSubvertex(busy);
        SimpleTransition editor = new SimpleTransition(store);
        // The transition runs from idle to busy, in the order of the array.
        UTransition transition = editor.createTransition(machine, new UStateVertex[] {idle, busy});
        editor.setGuard("ready");
        TransitionPresentation line = new TransitionPresentation();
        store.add(line);
        // This line is the transition's presentation that the test later selects on the diagram.
        diagram.addPresentation(line, transition);
        store.commitTransaction();
        File saved = dir.resolve("life.asta").toFile();
        // The project is saved as life.asta in the temporary directory, and that file is what the
        // application opens.
        store.save(saved.getPath());
        return saved;
    }
}
