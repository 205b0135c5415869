/*
 * Checks that selecting a model element makes the main window's property view build a tab set for
 * that element's kind, placed after the base table tab. setUp swaps each shared AppContext global
 * for a test instance: batch mode, preferences, view factory, project manager, current project and
 * application context. tearDown puts every saved value back, so no test leaks state into another.
 * Each test builds its elements inside a store transaction and selects them on the Swing event
 * thread through select. It then reads the tab titles and components, using find to reach fields,
 * check boxes and buttons nested inside a panel.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.TimingMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UActionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignalImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import com.fenralia.judebiz.model.BizDiagramUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ActivityTransitionPropertiesPanel;
import unnamed.ApplyTimingDiagramInitVisibilities;
import unnamed.FlowchartTransitionPropertiesPanel;
import unnamed.TaggedValuePanel;
import unnamed.TimingDiagramPropertiesPanel;
import unnamed.TraceabilityMapPropertiesPanel;

/**
 * 要素を選ぶと、メインウィンドウのプロパティビューがその種類のプロパティパネルの組のパネルを、表のタブの後ろに並べます。
 */
class PropertyViewPanelGroupTest {

    /**
     * JUnit gives each test a fresh directory, so preferences written during one test are gone in
     * the next.
     */
    @TempDir
    Path dir;

    /**
     * Store behind the project made current in setUp; tests create their elements in it between
     * beginTransaction and commitTransaction.
     */
    private JomtEntityStore store;

    /**
     * This field and the saved fields below hold each AppContext global as it was before setUp
     * replaced it, for tearDown to restore.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private ViewPeerFactory savedFactory;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    /**
     * Property view of the window built in setUp; its tabbed pane is what every test inspects.
     */
    private PropertyView propertyView;

    /**
     * Root model created in setUp; the diagrams and classifiers in the tests are put in its
     * namespace.
     */
    private UModel root;

    @BeforeEach
    void setUp() {
        // Batch mode is recorded before it is switched on so tearDown can return it to its earlier
        // value.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        savedFactory = AppContext.viewFactory;
        // Cleared for these tests; the factory saved on the line before is restored in tearDown.
        AppContext.viewFactory = null;
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        // The current project is read from the replacement manager, and that manager is then given
        // a project over the fresh store.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.commitTransaction();

        // Main window whose createViewComponent returns null; its tree pane is set by hand on the
        // next line.
        ManagementView main = new ManagementView() {
            @Override
            protected ViewComponent createViewComponent() {
                return null;
            }
        };
        main.treePane = new ProjectView();
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        // The property view is taken from this same window, so selections made through the
        // application context can be checked on its tabs.
        AppContext.applicationContext.setMainFrame(main);
        propertyView = main.getPropertyView();
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.viewFactory = savedFactory;
        AppContext.preferences = savedPreferences;
        // setCurrentProject runs while AppContext.projectManager still points at the manager used
        // in setUp; only then is the saved manager put back.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /**
     * invokeAndWait blocks until the selection has been handled on the event thread, so the tabs
     * are settled when the assertions run; a failure inside surfaces as an
     * InvocationTargetException.
     */
    private void select(Object element) throws Exception {
        SwingUtilities.invokeAndWait(() -> AppContext.applicationContext.selectElement(element));
    }

    /**
     * Builds two new states, Idle and Busy, and a transition between them with the given guard
     * text; the caller must already have a transaction open, as every caller here does.
     */
    private UTransition createTransition(String guard) {
        UState idle = new SimpleState(store).createState("Idle");
        UState busy = new SimpleState(store).createState("Busy");
        SimpleTransition editor = new SimpleTransition(store);
        UTransition transition = editor.createTransition(null, new UStateVertex[] {idle, busy});
        editor.setGuard(guard);
        return transition;
    }

    @Test
    void aTraceabilityMapShowsItsGroupsPanelsAfterTheBaseTable() throws Exception {
        store.beginTransaction();
        UMindMapDiagramImp map = new UMindMapDiagramImp();
        store.add(map);
        new SimpleDiagram(store, map).setNamespace(root, map);
        new SimpleModelElement(store, map).setName("Trace");
        // This tagged value set to "true" is the only thing that sets this mind map diagram apart,
        // and the test expects the traceability map panel because of it.
        new SimpleModelElement(store, map).addTaggedValue(ModelKindUtil.TRACEABILITY_MAP_TAG, "true");
        store.commitTransaction();

        select(map);

        JTabbedPane tabs = propertyView.getTabbedPane();
        // Expected order: Base at 0, the kind's panel at 1, Tagged Values at 2 aimed at the same
        // element, Hyperlinks at 3.
        assertEquals("Base", tabs.getTitleAt(0));
        TraceabilityMapPropertiesPanel panel = (TraceabilityMapPropertiesPanel) tabs.getComponentAt(1);
        assertSame(map, panel.getTarget());
        assertEquals("Tagged Values", tabs.getTitleAt(2));
        assertSame(map, ((TaggedValuePanel) tabs.getComponentAt(2)).getTarget());
        assertEquals("Hyperlinks", tabs.getTitleAt(3));
    }

    @Test
    void theGroupFollowsTheSelectionFromStateTransitionToFlowchartTransitionToClass() throws Exception {
        store.beginTransaction();
        UTransition stateTransition = createTransition("ready");
        UTransition flow = createTransition("ok?");
        UActivityDiagramImp flowchart = new UActivityDiagramImp();
        store.add(flowchart);
        // The flow transition gets a presentation on this activity diagram, which has the business
        // diagram tag; stateTransition is drawn nowhere. That difference alone is meant to choose
        // between the two panel kinds.
        SimpleDiagram simple = new SimpleDiagram(store, flowchart);
        simple.setDiagramType("Activity Diagram");
        simple.setNamespace(root, flowchart);
        new SimpleModelElement(store, flowchart).addTaggedValue(BizDiagramUtil.BIZ_DIAGRAM_TAG, "true");
        TransitionPresentation line = new TransitionPresentation();
        store.add(line);
        simple.addPresentation(line, flow);
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        store.commitTransaction();
        JTabbedPane tabs = propertyView.getTabbedPane();

        select(stateTransition);
        ActivityTransitionPropertiesPanel statePanel = (ActivityTransitionPropertiesPanel) tabs.getComponentAt(1);
        // The cast on the line before would also let a flowchart panel through, so the exact kind
        // is ruled out separately.
        assertFalse(statePanel instanceof FlowchartTransitionPropertiesPanel);
        assertSame(stateTransition, statePanel.getTarget());
        assertTrue(tabs.getComponentAt(2) instanceof TaggedValuePanel);

        select(flow);
        FlowchartTransitionPropertiesPanel flowPanel = (FlowchartTransitionPropertiesPanel) tabs.getComponentAt(1);
        assertSame(flow, flowPanel.getTarget());
        // The Guard label is searched anywhere inside the panel, since find descends through
        // nested containers.
        assertTrue(find(flowPanel, javax.swing.JLabel.class).stream().anyMatch(l -> "Guard".equals(l.getText())));
        // An index of -1 shows that the earlier panel was removed from the tabs, not just pushed
        // back behind the new one.
        assertEquals(-1, tabs.indexOfComponent(statePanel));

        select(order);
        assertEquals(-1, tabs.indexOfComponent(flowPanel));
        // After a class is selected, no tab may hold a PropertyPanel; the tab title is the failure
        // message, so it shows which tab broke the rule.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertFalse(tabs.getComponentAt(i) instanceof unnamed.PropertyPanel, tabs.getTitleAt(i));
        }
    }

    @Test
    void aStateTransitionsGuardEditedBesideItsEventAndActionIsWrittenAndKeepsThem() throws Exception {
        store.beginTransaction();
        UTransition transition = createTransition("ready");
        USignalImp trigger = new USignalImp();
        store.add(trigger);
        trigger.setNameString("push");
        transition.setTrigger(trigger);
        UActionImp effect = new UActionImp();
        store.add(effect);
        effect.setNameString("start");
        transition.setEffect(effect);
        store.commitTransaction();

        select(transition);

        // Fields come back in component-tree order: the first shows the trigger name "push", and
        // the second is taken to be the guard.
        List<ModelUpdateLabel> fields =
            find((Container) propertyView.getTabbedPane().getComponentAt(1), ModelUpdateLabel.class);
        assertEquals("push", fields.get(0).getText());
        ModelUpdateLabel guard = fields.get(1);
        // The edit is simulated by setting the text and calling each focus listener's focusLost
        // directly, so no real keyboard focus or shown window is needed.
        SwingUtilities.invokeAndWait(() -> {
            guard.setText("done");
            guard.setFlag(true);
            for (FocusListener listener : guard.getFocusListeners()) {
                listener.focusLost(new FocusEvent(guard, FocusEvent.FOCUS_LOST));
            }
        });

        // The new guard is written to the model, and the trigger and effect are still the same
        // objects, not replacements.
        assertEquals("done", transition.getGuard().getNameString());
        assertSame(trigger, transition.getTrigger());
        assertSame(effect, transition.getEffect());
    }

    @Test
    void aTimingDiagramsLastPanelShowsItsMessageVisibilitiesAndItsButtonAppliesThem() throws Exception {
        store.beginTransaction();
        UTimingDiagramImp timing = new UTimingDiagramImp();
        store.add(timing);
        new SimpleDiagram(store, timing).setNamespace(root, timing);
        // The four flags alternate false, true, false, true, so each check box asserted below has
        // a state different from its neighbour's.
        timing.setMessageParamVisible(false);
        timing.setMessageParamTypeVisible(true);
        timing.setMessageReturnValueVisible(false);
        timing.setMessageReturnValueVariableVisible(true);
        UMessageImp message = new UMessageImp();
        store.add(message);
        TimingMessagePresentation arrow = new TimingMessagePresentation();
        store.add(arrow);
        new SimpleDiagram(store, timing).addPresentation(arrow, message);
        store.commitTransaction();
        // Counter held in a one-element array so the listener lambda can increment it; the
        // listener is added after the setup commit, so only commits caused by the button are
        // counted.
        int[] commits = new int[1];
        store.addEntityStoreListener(e -> commits[0]++);

        select(timing);

        JTabbedPane tabs = propertyView.getTabbedPane();
        assertSame(timing, ((TimingDiagramPropertiesPanel) tabs.getComponentAt(1)).getTarget());
        // Base, the timing panel and Tagged Values take indexes 0 to 2, so the visibility panel
        // sits at 3, or at 4 when a Hyperlinks tab is shown.
        int index = 3 + (JomtUtilities.isShowHyperlink() ? 1 : 0);
        ApplyTimingDiagramInitVisibilities last = (ApplyTimingDiagramInitVisibilities) tabs.getComponentAt(index);
        assertEquals("Message Visibility", tabs.getTitleAt(index));
        List<JCheckBox> checks = find(last, JCheckBox.class);
        // Boxes 0, 1, 3 and 4 must mirror the diagram's four flags; box 2 is not checked.
        assertFalse(checks.get(0).isSelected());
        assertTrue(checks.get(1).isSelected());
        assertFalse(checks.get(3).isSelected());
        assertTrue(checks.get(4).isSelected());
        // Before the button is pressed the arrow still shows parameters even though the diagram's
        // flag is false, so selecting the diagram only displays the settings.
        assertTrue(arrow.getParameterVisibility());

        SwingUtilities.invokeAndWait(() -> find(last, JButton.class).get(0).doClick());

        // A single commit means the click applied every visibility change in one transaction.
        assertEquals(1, commits[0]);
        assertFalse(arrow.getParameterVisibility());
        assertFalse(arrow.getReturnValueVisibility());
        assertTrue(arrow.getReturnValueVariableVisibility());
    }

    @Test
    void aClassShownAfterAnInterfaceHasItsListTabsInTheirOrder() throws Exception {
        store.beginTransaction();
        UClassifier shape = new SimpleClassifier(store).createClassifier(root, "Shape");
        new SimpleModelElement(store, shape).addStereotype("interface");
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        store.commitTransaction();
        JTabbedPane tabs = propertyView.getTabbedPane();

        select(shape);
        // The last tab is chosen while the interface is shown, to check which tab stays selected
        // when the class replaces it.
        tabs.setSelectedIndex(tabs.getTabCount() - 1);
        select(order);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        assertEquals(List.of("Base", "Operations", "Template Parameters", "Properties", "Realizations", "Stereotypes"),
            titles);
        // Stereotypes is the last of the six class titles, so after the switch the selection is on
        // the last tab again.
        assertEquals("Stereotypes", tabs.getTitleAt(tabs.getSelectedIndex()));
    }

    /**
     * Depth-first search in component order. A matching component is not searched further, so a
     * match nested inside another match is never returned; indexes such as fields.get(1) depend on
     * this order.
     */
    private static <T> List<T> find(Container parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
