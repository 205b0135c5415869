/*
 * Tests ShowPropertyPresentationsCommand through a subclass whose dialog always returns "Invoice"
 * and whose applyProperties renames the selected box's class. setUp builds a class diagram with
 * one box for class "Order" and selects that box in a DiagramView. An overridden application
 * context returns that view, and a store listener counts commits. answer() arms a timer that
 * either presses the dialog's first button or hides the dialog. It is called before execute,
 * because execute blocks while the modal dialog is open. The GUI tests are skipped when no display
 * is available.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.PropertyDialog;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.jomt.jviewElement.AbstractDiagramElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.CoordinateConverter;
import unnamed.DiagramElement;

/**
 * Items chosen in the command's dialog are applied to the editor's selected box in one transaction
 * (here a subclass renames the box's class to the chosen item); closing the dialog changes nothing.
 * The editor's elements, locked while the dialog is open, are editable again after a cancel.
 */
class ShowPropertyPresentationsCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private boolean savedBatchMode;

    private UClassifier order;

    private DiagramView view;

    private int commits;

    /** Renames the selected box's class to the item chosen in its dialog. */
    static class RenameCommand extends ShowPropertyPresentationsCommand {
        @Override
        protected String getDisplayName() {
            return "Rename";
        }

        @Override
        protected PropertyDialog createPresentationDialog(ManagementView owner) {
            // The dialog has no owner, and its selection is fixed, so whatever the user does
            // inside it, OK always yields "Invoice".
            return new PropertyDialog(null) {
                @Override
                public List getSelection() {
                    return Collections.singletonList("Invoice");
                }
            };
        }

        @Override
        protected void prepareDialog(PropertyDialog dialog) {
            dialog.setTitle(getDisplayName());
        }

        @Override
        protected void applyProperties(List items, JomtPresentation target) {
            // The name is written in the current project's store, which is the store setUp
            // installed, so the change is counted by the listener.
            new SimpleModelElement(AppContext.projectManager.getCurrentProject().doc, target.getModel())
                    .setName((String) items.get(0));
        }
    }

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        store = new JomtEntityStore();
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        // The fixture is committed before the listener is attached, so commits counts only what
        // the command does.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setDiagramType("Class Diagram");
        simple.setNamespace(root, diagram);
        order = new SimpleClassifier(store).createClassifier(root, "Order");
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        simple.addPresentation(box, order);
        store.commitTransaction();
        // The view is built after the commit, so it shows the finished diagram, and the box is
        // selected as the command's target.
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        view.select(new UPresentation[] {box});
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        // The counter is an instance field, and JUnit makes a new test instance for each test, so
        // it starts at 0 every time.
        store.addEntityStoreListener(e -> commits++);
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /** When the command's dialog shows: press its OK button, or close it as the window's close box does. */
    private static void answer(boolean ok) {
        Timer timer = new Timer(100, null);
        // Answers on the tick after the dialog is first seen: shown off the EDT, a modal dialog
        // enters its loop just after it shows, and a hide that comes before that is lost.
        int[] seen = {0};
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // The first matching tick only counts the dialog and the second one acts; stopping
                // the timer makes sure the dialog is answered once.
                if (w instanceof PropertyDialog && w.isShowing() && seen[0]++ > 0) {
                    timer.stop();
                    // Pressing the first button is taken as OK. Otherwise the dialog is hidden
                    // directly, the same way the window's close box does.
                    if (ok) {
                        button((PropertyDialog) w).doClick();
                    } else {
                        ((JDialog) w).setVisible(false);
                    }
                }
            }
        });
        timer.start();
    }

    /**
     * Returns the first JButton found depth-first, or null when there is none.
     */
    private static JButton button(Container parent) {
        for (Component c : parent.getComponents()) {
            JButton found = c instanceof JButton ? (JButton) c
                    : c instanceof Container ? button((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void assertElementsEditable() {
        // The element list must not be empty, or the loop below would pass without checking
        // anything.
        List elements = view.getViewer().getAllElements();
        assertFalse(elements.isEmpty());
        for (Object element : elements) {
            // Only AbstractDiagramElement instances are checked, and each must report itself
            // editable again.
            assertTrue(!(element instanceof AbstractDiagramElement) || ((DiagramElement) element).isEditable());
        }
    }

    @Test
    void okAppliesTheChosenItemToTheSelectedBoxInOneCommit() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        answer(true);

        CommandExecutor.getInstance().execute(new RenameCommand());

        assertEquals("Invoice", order.getNameString());
        // The rename and everything else the command applies land in exactly one commit.
        assertEquals(1, commits);
    }

    @Test
    void closingTheDialogChangesNothingAndLeavesTheEditorEditable() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        answer(false);

        CommandExecutor.getInstance().execute(new RenameCommand());

        assertEquals("Order", order.getNameString());
        // No commit at all shows the command wrote nothing after the dialog was closed.
        assertEquals(0, commits);
        assertElementsEditable();
    }
}
