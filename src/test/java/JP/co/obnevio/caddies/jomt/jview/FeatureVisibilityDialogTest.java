/*
 * Checks that unticking an attribute in the feature visibility dialog hides it on the class box,
 * and that the command does this in one store transaction. The test builds a classifier "Order"
 * with attributes id and total and an operation ship, and shows it on a diagram through a
 * ClassifierPresentation. It then runs a SetFeatureVisibilityCommand on the Swing event thread,
 * with a dialog that answers itself instead of being shown. setUp puts in a project bound to the
 * test store and saves the global AppContext values first, and tearDown restores them.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jcontrol.SetFeatureVisibilityCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.CoordinateConverter;

/**
 * 特性の表示ダイアログで外した属性が、コマンドで分類子の図要素に非表示として一つのトランザクションで残ることを確かめる。
 */
class FeatureVisibilityDialogTest {

    /**
     * Holds every model element and presentation of the test; it is also the store of the project
     * made current in setUp.
     */
    private JomtEntityStore store;

    /**
     * The global project manager from before setUp; tearDown restores it last.
     */
    private ProjectManager savedManager;

    /**
     * The project that was current on the singleton manager; tearDown restores it on that same
     * manager before swapping the manager back.
     */
    private Project savedProject;

    /**
     * The test overwrites the application context and view factory inside the event-thread block,
     * so both are saved here for tearDown.
     */
    private ApplicationContext savedContext;

    private ViewPeerFactory savedFactory;

    @BeforeEach
    void setUp() {
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The current project is read from this singleton right after, so savedProject belongs to
        // the manager whose project tearDown resets.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        savedContext = AppContext.applicationContext;
        savedFactory = AppContext.viewFactory;
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.viewFactory = savedFactory;
        // The project must be restored before the manager is swapped back; in the other order it
        // would be set on the wrong manager.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    @Test
    void untickedAttributeIsHiddenOnTheClassBoxInOneTransaction() throws Exception {
        // Swing dialogs need a display, so a headless run skips the test instead of failing it.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // All setup happens in one transaction that commits before the listener is added, so
        // building the model adds nothing to the count.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UAttribute id = new SimpleAttribute(store).createAttribute(order, null, "id");
        UAttribute total = new SimpleAttribute(store).createAttribute(order, null, "total");
        UOperation ship = new SimpleOperation(store).createOperation(order, "ship");
        // The diagram and the presentation are added to the store before SimpleDiagram links the
        // box to the classifier.
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        new SimpleDiagram(store, diagram).addPresentation(box, order);
        store.commitTransaction();
        // A one-element array, because the listener lambda cannot assign to a local variable.
        int[] commits = {0};
        store.addEntityStoreListener(e -> commits[0]++);

        // invokeAndWait runs the whole command on the event thread and blocks until it returns, so
        // the assertions below see its finished result.
        SwingUtilities.invokeAndWait(() -> {
            AppContext.viewFactory = SwingViewPeerFactory.getInstance();
            // This view over the diagram is the editor that the stub main window reports as
            // current.
            DiagramView editor = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
            // A stub main window: no view component, no frame, and the editor built above as the
            // current editor.
            ManagementView main = new ManagementView() {
                @Override
                protected ViewComponent createViewComponent() {
                    return null;
                }

                @Override
                public EditableElement getCurrentEditor() {
                    return editor;
                }

                @Override
                public Frame getFrame() {
                    return null;
                }
            };
            AppContext.applicationContext = new ApplicationContext();
            AppContext.applicationContext.setMainFrame(main);
            // The instance initializer sets the inherited presentations field, so the command
            // works only on the one class box.
            SetFeatureVisibilityCommand command = new SetFeatureVisibilityCommand() {
                {
                    presentations = new UPresentation[] {box};
                }

                @Override
                protected FeatureVisibilityDialog createVisibilityDialog(JFrame parent,
                        IClassifierPresentation presentation) {
                    // Hiding goes to the real dialog. Showing never calls super, so no modal loop
                    // blocks the event thread; it checks the start state, unticks id and presses
                    // OK instead.
                    return new FeatureVisibilityDialog(parent, presentation) {
                        @Override
                        public void setVisible(boolean visible) {
                            if (!visible) {
                                super.setVisible(false);
                                return;
                            }
                            // The first structural check is expected to be id, the first attribute
                            // created. It should start ticked, as should the first behavioral
                            // check (ship).
                            JCheckBox idCheck = (JCheckBox) structuralChecks.get(0);
                            assertEquals("id", idCheck.getText());
                            assertTrue(idCheck.isSelected());
                            assertTrue(((JCheckBox) behavioralChecks.get(0)).isSelected());
                            idCheck.setSelected(false);
                            okButton.doClick();
                        }
                    };
                }
            };
            CommandExecutor.getInstance().execute(command);
        });

        // The command must leave no transaction open and raise exactly one store event, with only
        // id hidden and total and ship still visible.
        assertFalse(store.isInTransaction());
        assertEquals(1, commits[0]);
        assertFalse(box.isFeatureVisible(id));
        assertTrue(box.isFeatureVisible(total));
        assertTrue(box.isFeatureVisible(ship));
    }
}
