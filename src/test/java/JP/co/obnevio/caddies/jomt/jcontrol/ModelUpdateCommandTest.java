/*
 * Checks that the property-panel update command refuses to rename a diagram to a name a sibling
 * diagram already has, and that the user is told why in a dialog saying "Duplicated name.". The
 * test installs a fresh project and turns batch mode off so the refusal appears as a modal dialog.
 * Because that dialog blocks, the command runs on its own thread while the test thread polls the
 * open windows for the option pane, reads its message and disposes it. The global AppContext
 * values it changes are saved first and restored in finally.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * プロパティパネルの値の書き戻し: 拒まれた値は、その理由をモデルのメッセージで知らせます。
 */
class ModelUpdateCommandTest {

    @Test
    void aDuplicatedDiagramNameIsRefusedWithTheUmlMessage() throws Exception {
        // The refusal is checked through a dialog on screen, so the test is skipped when there is
        // no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        JomtEntityStore store = new JomtEntityStore();
        // The project manager, the current project and batch mode are globals that other tests
        // share; each is saved here and restored in the finally block, in reverse order.
        ProjectManager savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        Project savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        boolean savedBatchMode = AppContext.isBatchMode();
        // With batch mode off, the refusal is shown in a modal dialog that the loop below can
        // find.
        AppContext.setBatchMode(false);
        try {
            // Both diagrams are created in the same root in one transaction, so they are siblings,
            // and "Ideas" is already taken when the update runs.
            store.beginTransaction();
            UModel root = new SimpleModel(store).createRootModel();
            diagram(store, root, "Ideas");
            UDiagram trace = diagram(store, root, "Trace");
            store.commitTransaction();
            // The update targets the "Trace" diagram and asks to give it the other diagram's name,
            // "Ideas".
            ModelParameters params = new ModelParameters(trace, ModelParameters.UPDATE, UDiagram.class);
            params.put(ModelParameters.NAME, "Ideas");
            ModelUpdateCommand command = new ModelUpdateCommand();
            command.setParameters(List.of(params));

            // The modal dialog blocks the thread that shows it, so the command runs off the test
            // thread, which stays free to find and close the dialog.
            Thread run = new Thread(() -> CommandExecutor.getInstance().execute(command));
            run.start();
            JOptionPane pane = null;
            // Polls every 50 ms, at most 100 times (about 5 s), until a showing JDialog whose
            // first content component is a JOptionPane appears.
            for (int i = 0; i < 100 && pane == null; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        // Disposing on the event thread closes the modal dialog and lets the
                        // command thread return.
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
            }
            // Waits up to 5 s for the command thread to finish before checking the results.
            run.join(5000);
            assertEquals("Duplicated name.", pane.getMessage());
            // The refused name leaves the diagram's original name in place.
            assertEquals("Trace", trace.getNameString());
        } finally {
            AppContext.setBatchMode(savedBatchMode);
            AppContext.projectManager.setCurrentProject(savedProject);
            AppContext.projectManager = savedManager;
        }
    }

    /**
     * Creates a named class diagram in root's namespace; it adds to the store, so the caller must
     * have a transaction open.
     */
    private static UDiagram diagram(JomtEntityStore store, UModel root, String name) {
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        new SimpleDiagram(store, diagram).setNamespace(root, diagram);
        new SimpleDiagram(store, diagram).setName(name);
        diagram.setDiagramType("Class Diagram");
        return diagram;
    }
}
