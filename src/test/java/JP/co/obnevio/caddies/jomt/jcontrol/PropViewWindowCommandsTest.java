/*
 * Tests that commands started from the property view's own window and tabs act on the element or
 * row picked there. The property view comes from a stub ManagementView registered as the main
 * frame. setUp swaps the shared AppContext statics for test values, and tearDown puts each saved
 * value back, so no test leaves other tests with changed globals. Each test builds its model in
 * one store transaction, then works on the event thread: it shows an element with showElement,
 * picks a tab with selectTab and runs the command through CommandExecutor. It then checks the
 * model, the commit count and what the tab still has selected.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import JP.co.obnevio.caddies.jomt.jview.ViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.RegionPropertyPanel;
import unnamed.TaggedValuePanel;

/**
 * プロパティビューの窓とタブから動くコマンド: 別の窓に開いたプロパティビューの閉じるボタン、
 * タグ付き値のタブで選んだ値の編集、リージョンのタブで選んだリージョンの順序の移動。
 */
class PropViewWindowCommandsTest {

    /**
     * JUnit gives each test a fresh temporary directory, and the test preference store keeps its
     * file inside it.
     */
    @TempDir
    Path dir;

    /**
     * Entity store behind the test project; every element these tests create is added to it inside
     * a transaction.
     */
    private JomtEntityStore store;

    /**
     * Counted by a store listener added in setUp; tests reset it to zero after their own setup
     * commit, so it holds only the commits made by the command under test.
     */
    private int commits;

    /**
     * The stub main frame's property view; tests show elements in it and look up its tabs.
     */
    private PropertyView propertyView;

    /**
     * The saved* fields hold each AppContext value as it was before setUp, so tearDown can restore
     * it.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private ViewPeerFactory savedFactory;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    /**
     * Root model created in setUp; the classifiers in the tests are created under it.
     */
    private UModel root;

    @BeforeEach
    void setUp() {
        // Save the old flag before forcing batch mode; the first test turns batch mode off for
        // itself, and tearDown restores the saved value either way.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        savedFactory = AppContext.viewFactory;
        AppContext.viewFactory = null;
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The current project is set on the ProjectManager singleton, so the old current project
        // is read from that same instance and saved first.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // Creating the root model needs an open transaction, so it is wrapped in its own
        // begin/commit pair.
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.commitTransaction();
        // Added only after the root model's commit, so that commit is never counted.
        store.addEntityStoreListener(e -> commits++);

        // The stub returns null for its view component and frame so no real main window is built;
        // getPropertyView still supplies a working property view.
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
        main.treePane = new ProjectView();
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        AppContext.applicationContext.setMainFrame(main);
        propertyView = main.getPropertyView();
    }

    @AfterEach
    void tearDown() {
        // Restore in reverse order: the saved project goes back onto the singleton manager it came
        // from before the old manager itself is put back.
        AppContext.applicationContext = savedContext;
        AppContext.viewFactory = savedFactory;
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * Walks the tabs in order, selects the first whose component is an instance of type and
     * returns it cast. For example, selectTab(TaggedValuePanel.class) on a transition's view
     * selects and returns the tagged-value panel. If no tab matches, it throws AssertionError
     * naming the type, so the test fails there.
     */
    private <T extends Component> T selectTab(Class<T> type) {
        JTabbedPane tabs = propertyView.getTabbedPane();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (type.isInstance(tabs.getComponentAt(i))) {
                tabs.setSelectedIndex(i);
                return type.cast(tabs.getComponentAt(i));
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    void aPropertyViewOpenedInItsOwnWindowIsClosedByItsCloseButton() throws Exception {
        // Classifier Order with one operation ship, committed before any view shows them.
        store.beginTransaction();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UOperation ship = new SimpleOperation(store).createOperation(order, "ship");
        store.commitTransaction();
        // Turned off so the command opens a real dialog; tearDown restores the saved flag.
        AppContext.setBatchMode(false);
        // One-element arrays carry results out of the lambda run on the event thread.
        OpenNewPropertyViewCommand[] open = new OpenNewPropertyViewCommand[1];
        JDialog[] window = new JDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            propertyView.showElement(order, null);
            unnamed.ClassOperationTab operations = selectTab(unnamed.ClassOperationTab.class);
            operations.selectOperation(ship);
            open[0] = (OpenNewPropertyViewCommand) CommandFactory.createCommand("OpenMethodPropertyView");
            // The ActionEvent's source is the operations tab in which ship was just selected.
            open[0].setEvent(new ActionEvent(operations, ActionEvent.ACTION_PERFORMED, "OpenMethodPropertyView"));
            CommandExecutor.getInstance().execute(open[0]);
            // The new dialog is found as the window ancestor of the command's own property view
            // component.
            window[0] = (JDialog) SwingUtilities.getWindowAncestor(open[0].propertyView.getComponent());
        });
        try {
            assertTrue(window[0].isVisible());
            // The close button is the first component of the panel at the SOUTH position of the
            // dialog's BorderLayout.
            JPanel buttons = (JPanel) ((BorderLayout) window[0].getContentPane().getLayout())
                    .getLayoutComponent(BorderLayout.SOUTH);
            JButton close = (JButton) buttons.getComponent(0);
            assertEquals("Close property", close.getText());

            SwingUtilities.invokeAndWait(close::doClick);

            // isDisplayable false means the dialog was disposed, not merely hidden. Its view is
            // cleared, while the main property view still shows Order.
            assertFalse(window[0].isDisplayable());
            assertNull(open[0].propertyView.getTargetElement());
            assertEquals(order, propertyView.getTargetElement());
        } finally {
            // Runs even when an assertion fails, so no dialog stays open after the test.
            SwingUtilities.invokeAndWait(window[0]::dispose);
        }
    }

    @Test
    void theTaggedValueSelectedInATransitionsPropertyViewIsEditedInOneCommitAndStaysSelected() throws Exception {
        // A transition from Idle to Busy carrying two tagged values, owner and cost.
        store.beginTransaction();
        UState idle = new SimpleState(store).createState("Idle");
        UState busy = new SimpleState(store).createState("Busy");
        UTransition transition = new SimpleTransition(store).createTransition(null, new UStateVertex[] {idle, busy});
        new SimpleModelElement(store, transition).addTaggedValue("owner", "alice");
        new SimpleModelElement(store, transition).addTaggedValue("cost", "3");
        store.commitTransaction();
        commits = 0;
        // The cost tag is captured before the edit; the last assertion expects this very object to
        // stay selected, so the edit changes its value rather than replacing the tag.
        UTaggedValue cost = SimpleModelElement.getTaggedValue(transition, "cost");
        TaggedValuePanel[] tab = new TaggedValuePanel[1];
        SwingUtilities.invokeAndWait(() -> {
            propertyView.showElement(transition, null);
            tab[0] = selectTab(TaggedValuePanel.class);
            tab[0].selectTaggedValue(cost);
        });
        // applyToElement is overridden to set the selected tag to "5" by its tag name.
        EditTaggedValueFromPropertyViewCommand edit = new EditTaggedValueFromPropertyViewCommand() {
            @Override
            protected void applyToElement(UTaggedValue tv, SimpleModelElement element) {
                element.setTaggedValue(tv.getTag().getName(), "5");
            }
        };

        SwingUtilities.invokeAndWait(() -> CommandExecutor.getInstance().execute(edit));

        // Only cost changes, owner keeps its value, the whole edit is one commit, and the
        // selection is still the same cost object.
        assertEquals("5", SimpleModelElement.getTaggedValue(transition, "cost").getValue().getBody());
        assertEquals("alice", SimpleModelElement.getTaggedValue(transition, "owner").getValue().getBody());
        assertEquals(1, commits);
        assertEquals(List.of(cost), tab[0].getSelectedTaggedValues());
    }

    @Test
    void theRegionSelectedInACompositeStatesPropertyViewIsMovedAndStaysSelected() throws Exception {
        // A composite state with two regions in the order upper, lower.
        store.beginTransaction();
        UCompositeState state = new UCompositeStateImp();
        store.add(state);
        UCompositeState upper = new SimpleCompositeState(store, state).createFirstRegion("upper");
        UCompositeState lower = new SimpleCompositeState(store, state).createBrotherRegion(upper, "lower");
        store.commitTransaction();
        commits = 0;
        RegionPropertyPanel[] tab = new RegionPropertyPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            propertyView.showElement(state, null);
            tab[0] = selectTab(RegionPropertyPanel.class);
            // Selects upper without scrolling; false is JList's shouldScroll argument.
            tab[0].getList().setSelectedValue(upper, false);
        });
        // groupElements takes the first selected presentation as the region. applyMove removes
        // that region from the command's compositeState and adds it back at the end. With two
        // regions, this moves upper below lower.
        MoveRegionOrderFromPropViewCommand moveDown = new MoveRegionOrderFromPropViewCommand() {
            @Override
            protected UCompositeState groupElements(List presentations) {
                return (UCompositeState) presentations.get(0);
            }

            @Override
            protected void applyMove(UCompositeState region) {
                compositeState.removeSubvertex(region);
                compositeState.addSubvertex(region);
            }
        };

        SwingUtilities.invokeAndWait(() -> CommandExecutor.getInstance().execute(moveDown));

        // The order becomes lower, upper in one commit. upper stays selected and is now at list
        // index 1.
        assertEquals(List.of(lower, upper), state.getRegions());
        assertEquals(1, commits);
        assertEquals(List.of(upper), tab[0].getSelectedRegions());
        assertEquals(1, tab[0].getList().getSelectedIndex());
    }

    @Test
    void theSubactivityStateShownInThePropertyViewGetsANestedActivityDiagramAsItsSubmachine() throws Exception {
        // Order owns a diagram holding a presentation of a subactivity state whose name has a line
        // break.
        store.beginTransaction();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        new SimpleDiagram(store, diagram).setNamespace(order, diagram);
        USubactivityStateImp picking = new USubactivityStateImp();
        picking.setNameString("Pick\nitems");
        store.add(picking);
        SubactivityStatePresentation box = new SubactivityStatePresentation();
        store.add(box);
        new SimpleDiagram(store, diagram).addPresentation(box, picking);
        store.commitTransaction();
        SwingUtilities.invokeAndWait(() -> propertyView.showElement(picking, null));
        // OpenNestedDiagramCommand のとおりに作る
        CreateNestedDiagramCommand create =
            (CreateNestedDiagramCommand) CommandFactory.createCommand("OpenNewActivityDgmPropertyView");
        create.setModelElement(picking);
        create.setInteractive(false);

        SwingUtilities.invokeAndWait(() -> CommandExecutor.getInstance().execute(create));

        // The new activity diagram sits in Order's namespace. The line break becomes a space, so
        // "Pick\nitems" gives "Pick items" for both the diagram and its activity graph, and the
        // state's submachine is the diagram's state machine.
        UActivityDiagram created = (UActivityDiagram) create.getCreatedDiagram();
        assertSame(order, created.getNamespace());
        assertEquals("Pick items", created.getNameString());
        assertEquals("Pick items", created.getActivityGraph().getNameString());
        assertSame(created.getStateMachine(), picking.getSubmachine());
    }
}
