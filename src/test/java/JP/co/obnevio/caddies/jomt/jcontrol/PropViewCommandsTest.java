/*
 * Checks the property view commands without a real window, in batch mode. setUp swaps several
 * AppContext globals for test values: batch mode, preferences, view factory, project manager and
 * its current project, and application context. tearDown puts the saved ones back. Each test
 * builds a small model, shows an element in the property view, and selects an entry in one of its
 * tabs. It then runs a command through the CommandExecutor singleton and checks the model, the
 * commits counter and, where relevant, that no transaction is left open. Tests that add more model
 * first reset commits to zero afterwards, so only the command's own notifications are counted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.ProjectView;
import JP.co.obnevio.caddies.jomt.jview.PropertyView;
import JP.co.obnevio.caddies.jomt.jview.ViewPeerFactory;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragmentImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransitionImp;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCaseImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePort;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * プロパティビューのコマンド: プロパティビューで選んだ要素を、コマンドの実行器を通して一つのトランザクションで変えます。
 */
class PropViewCommandsTest {

    /**
     * Holds only the preferences file for the test.
     */
    @TempDir
    Path dir;

    /**
     * A new store for each test; it becomes the store of the current project, which is where the
     * commands make their changes.
     */
    private JomtEntityStore store;

    /**
     * Incremented by a store listener added after the fixture's own commit; each test compares it
     * with the number of commands it expects to commit.
     */
    private int commits;

    private PropertyView propertyView;

    /**
     * This field and the next three keep the global values replaced in setUp, so tearDown can put
     * them back.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private ViewPeerFactory savedFactory;

    private boolean savedBatchMode;

    /**
     * The fixture is class Order with operation ship, which has parameters address (first) and
     * date (second), in that order.
     */
    private UClassifier order;

    private UOperation ship;

    private UParameter first;

    private UParameter second;

    @BeforeEach
    void setUp() {
        // Batch mode is recorded before it is forced on, and restored in tearDown.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        savedFactory = AppContext.viewFactory;
        // The previous view factory is saved first and restored in tearDown.
        AppContext.viewFactory = null;
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        // A project wrapping the fresh store is made current; the previous current project is
        // saved first.
        AppContext.projectManager.setCurrentProject(new Project(store));

        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        order = new SimpleClassifier(store).createClassifier(root, "Order");
        ship = new SimpleOperation(store).createOperation(order, "ship");
        first = new JSimpleParameter(store).createParameter(ship, null);
        new SimpleModelElement(store, first).setName("address");
        second = new JSimpleParameter(store).createParameter(ship, null);
        new SimpleModelElement(store, second).setName("date");
        store.commitTransaction();
        // Added only after the fixture transaction commits, so setup itself leaves commits at 0.
        store.addEntityStoreListener(e -> commits++);

        // Returning null from createViewComponent builds the management view without its usual
        // component. The tree pane is then set by hand, and the view is registered as main frame
        // of a new application context.
        ManagementView main = new ManagementView() {
            @Override
            protected ViewComponent createViewComponent() {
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
        // The current project is restored while AppContext.projectManager still holds the test's
        // manager; the saved manager is swapped back only afterwards.
        AppContext.applicationContext = savedContext;
        AppContext.viewFactory = savedFactory;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    /** 表示している要素のタブのうち、type のものを選んで返します。 */
    private <T extends Component> T selectTab(Class<T> type) {
        // Walks the tabs in order, selects the first whose component is an instance of type, and
        // returns it cast; with no such tab the test fails with the type's simple name.
        for (int i = 0; i < propertyView.getTabbedPane().getTabCount(); i++) {
            Component c = propertyView.getTabbedPane().getComponentAt(i);
            if (type.isInstance(c)) {
                propertyView.getTabbedPane().setSelectedIndex(i);
                return type.cast(c);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * Deleting the selected first parameter leaves [date], updates the tab's list to one entry,
     * commits once and leaves no transaction open.
     */
    @Test
    void deletingAParameterFromThePropertyViewRemovesItFromTheOperationInOneTransaction() {
        propertyView.showElement(ship, null);
        unnamed.OperationParameterTab tab = selectTab(unnamed.OperationParameterTab.class);
        tab.selectParameter(first);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteParameterFromPropView"));

        assertEquals(List.of(second), ship.getParameters());
        // the property view follows the model: the list shows only the parameter left
        assertEquals(1, tab.getList().getModel().getSize());
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
    }

    /**
     * With no selection, the command adds one constraint named "POSTCONDITION:postcondition" whose
     * only constrained element is ship.
     */
    @Test
    void aPostconditionAddedFromThePropertyViewConstrainsTheShownOperation() {
        propertyView.showElement(ship, null);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("CreatePostconditionFromPropView"));

        assertEquals(1, ship.getPostConditions().size());
        UConstraint post = (UConstraint) ship.getPostConditions().get(0);
        assertEquals("POSTCONDITION:postcondition", post.getNameString());
        assertEquals(List.of(ship), post.getConstrainedElements());
        assertEquals(1, commits);
    }

    /**
     * The override renames the parameter and then throws. execute does not pass the exception on,
     * since the checks below run. The rename is undone: the name stays "date", the order stays
     * [address, date], nothing is committed and no transaction stays open.
     */
    @Test
    void aFailedParameterEditIsAbortedAndLeavesTheParameterAsItWas() {
        propertyView.showElement(ship, null);
        selectTab(unnamed.OperationParameterTab.class).selectParameter(second);
        EditParameterFromPropViewCommand rename = new EditParameterFromPropViewCommand() {
            @Override
            protected void applyToOperation(UParameter parameter, SimpleOperation operation) {
                new SimpleModelElement(store, parameter).setName("when");
                throw new IllegalStateException("refused");
            }
        };

        CommandExecutor.getInstance().execute(rename);

        assertEquals("date", second.getNameString());
        assertEquals(List.of(first, second), ship.getParameters());
        assertEquals(0, commits);
        assertFalse(store.isInTransaction());
    }

    /** 表示している要素のタブのうち、type のものを選び、その一覧で element を選びます。 */
    private void selectInTab(Class<? extends JP.co.obnevio.caddies.jomt.jview.ElementListTab> type, Object element) {
        selectTab(type).getList().setSelectedValue(element, false);
    }

    /**
     * The port gets a usage of Printer and a realization of Mailer. Deleting the required
     * interface leaves only the realization; deleting the provided one leaves none. That makes two
     * commits, and the usage is gone from the store as well.
     */
    @Test
    void deletingRequiredAndProvidedInterfacesFromAPortsPropertyViewRemovesTheirDependencies() {
        store.beginTransaction();
        UClassifier printer = new SimpleClassifier(store).createClassifier(order.getNamespace(), "Printer");
        UClassifier mailer = new SimpleClassifier(store).createClassifier(order.getNamespace(), "Mailer");
        UPort port = new SimplePort(store).createPort(order);
        UUsage uses = new SimpleUsage(store).createUsage(port, printer);
        UUsage realizes = new SimpleUsage(store).createRealization(port, mailer);
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(port, null);

        selectInTab(unnamed.RequiredInterfacePanel.class, printer);
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteRequiredInterfaceFromPropView"));
        assertEquals(List.of(realizes), port.getClientDependencys());

        selectInTab(unnamed.InterfaceView.class, mailer);
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteProvidedInterfaceFromPropView"));
        assertEquals(List.of(), port.getClientDependencys());
        assertEquals(2, commits);
        assertFalse(store.getEntities().contains(uses));
    }

    /**
     * The state gets two regions, upper then lower; deleting the selected lower region leaves
     * [upper] with one commit.
     */
    @Test
    void deletingARegionFromThePropertyViewLeavesTheOtherRegion() {
        store.beginTransaction();
        UCompositeState state = new UCompositeStateImp();
        store.add(state);
        UCompositeState upper = new SimpleCompositeState(store, state).createFirstRegion("upper");
        UCompositeState lower = new SimpleCompositeState(store, state).createBrotherRegion(upper, "lower");
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(state, null);
        selectInTab(unnamed.RegionPropertyPanel.class, lower);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteRegionFromPropView"));

        assertEquals(List.of(upper), state.getRegions());
        assertEquals(1, commits);
    }

    /**
     * The only realization is selected by index 0, and the port through the property list. Each
     * deletion commits once, leaving no dependencies and no owned ports.
     */
    @Test
    void deletingARealizationAndAPortFromAClassPropertyView() {
        store.beginTransaction();
        UClassifier printer = new SimpleClassifier(store).createClassifier(order.getNamespace(), "Printer");
        new SimpleUsage(store).createRealization(order, printer);
        UPort port = new SimplePort(store).createPort(order, null, "out");
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(order, null);

        selectTab(unnamed.RealizationListView.class).getList().setSelectedIndex(0);
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteRealizationFromPropView"));
        assertEquals(List.of(), order.getClientDependencys());

        selectInTab(unnamed.PropertyListView.class, port);
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeletePropertyFromPropView"));
        assertEquals(List.of(), order.getOwnedPorts());
        assertEquals(2, commits);
    }

    /**
     * The single stereotype is selected by value and deleted in one commit.
     */
    @Test
    void deletingAStereotypeFromThePropertyView() {
        store.beginTransaction();
        new SimpleModelElement(store, order).addStereotype("entity");
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(order, null);
        selectInTab(JP.co.obnevio.caddies.jomt.jview.StereotypeTab.class, order.getStereotypes().get(0));

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteStereotypeFromPropView"));

        assertEquals(List.of(), order.getStereotypes());
        assertEquals(1, commits);
    }

    /**
     * Opens a property view for the operation, then one for its parameter. Each command gets an
     * event whose source is the tab that holds the selection. Tab index 1 of the new view is cast
     * to the parameter tab. Only views are opened, so commits stays 0.
     */
    @Test
    void openingTheSelectedOperationAndParameterInANewPropertyView() {
        propertyView.showElement(order, null);
        unnamed.ClassOperationTab operations = selectTab(unnamed.ClassOperationTab.class);
        operations.selectOperation(ship);
        OpenNewPropertyViewCommand openMethod =
            (OpenNewPropertyViewCommand) CommandFactory.createCommand("OpenMethodPropertyView");
        openMethod.setEvent(new ActionEvent(operations, ActionEvent.ACTION_PERFORMED, "OpenMethodPropertyView"));
        CommandExecutor.getInstance().execute(openMethod);
        assertEquals(ship, openMethod.propertyView.getTargetElement());

        openMethod.propertyView.getTabbedPane().setSelectedIndex(1);
        unnamed.OperationParameterTab parameters =
            (unnamed.OperationParameterTab) openMethod.propertyView.getSelectedComponent();
        parameters.selectParameter(second);
        OpenNewPropertyViewCommand openParam =
            (OpenNewPropertyViewCommand) CommandFactory.createCommand("OpenMethodParamPropertyView");
        openParam.setEvent(new ActionEvent(parameters, ActionEvent.ACTION_PERFORMED, "OpenMethodParamPropertyView"));
        CommandExecutor.getInstance().execute(openParam);
        assertEquals(second, openParam.propertyView.getTargetElement());
        assertEquals(0, commits);
    }

    /**
     * This local order is a use case and hides the class field. Deleting the include empties both
     * order's includes and pay's addition side, in one commit.
     */
    @Test
    void deletingAnIncludeFromAUseCasePropertyView() {
        store.beginTransaction();
        UUseCase order = new UUseCaseImp();
        store.add(order);
        UUseCase pay = new UUseCaseImp();
        store.add(pay);
        new SimpleInclude(store).createInclude(order, pay);
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(order, null);
        selectTab(unnamed.IncludeListView.class).getList().setSelectedIndex(0);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteIncludeFromPropView"));

        assertEquals(List.of(), order.getInclude());
        assertEquals(List.of(), pay.getAdditionInvs());
        assertEquals(1, commits);
    }

    /**
     * The override renames ship to send in one commit, and the class tab still reports ship as its
     * element afterwards.
     */
    @Test
    void editingTheSelectedOperationFromThePropertyViewKeepsItSelected() {
        propertyView.showElement(order, null);
        unnamed.ClassOperationTab tab = selectTab(unnamed.ClassOperationTab.class);
        tab.selectOperation(ship);
        EditMethodFromPropViewCommand rename = new EditMethodFromPropViewCommand() {
            @Override
            protected void applyToClassifier(UOperation method, SimpleClassifier classifier) {
                new SimpleModelElement(store, method).setName("send");
            }
        };

        CommandExecutor.getInstance().execute(rename);

        assertEquals("send", ship.getNameString());
        assertEquals(1, commits);
        assertEquals(ship, tab.getElement());
    }

    /**
     * Deleting the selected operation removes it from the class's features and from the store, in
     * one commit.
     */
    @Test
    void deletingAnOperationFromAClassPropertyViewRemovesItFromTheModel() {
        propertyView.showElement(order, null);
        selectTab(unnamed.ClassOperationTab.class).selectOperation(ship);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteMethodFromPropView"));

        assertEquals(List.of(), order.getBehavioralFeatures());
        assertFalse(store.getEntities().contains(ship));
        assertEquals(1, commits);
    }

    /**
     * With the interface stereotype the class shows an interface operation tab, which selectTab
     * would fail without; deleting through it empties the features.
     */
    @Test
    void deletingAnOperationFromAnInterfacePropertyViewRemovesItFromTheModel() {
        store.beginTransaction();
        new SimpleModelElement(store, order).addStereotype("interface");
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(order, null);
        selectTab(unnamed.InterfaceOperationTab.class).selectOperation(ship);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteMethodFromPropView"));

        assertEquals(List.of(), order.getBehavioralFeatures());
        assertEquals(1, commits);
    }

    /**
     * The tag travels in the command name after '%', so no list selection is needed; afterwards
     * the tagged value reads null.
     */
    @Test
    void deletingATaggedValueByItsTagFromThePropertyViewsElement() {
        store.beginTransaction();
        new SimpleModelElement(store, order).setTaggedValue("author", "kim");
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(order, null);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteTaggedValueFromPropView%author"));

        assertEquals(null, SimpleModelElement.getTaggedValue(order, "author"));
        assertEquals(1, commits);
    }

    /**
     * Deleting the selected internal transition removes it from the state and from the store, in
     * one commit.
     */
    @Test
    void deletingAnInternalTransitionFromAStatePropertyView() {
        store.beginTransaction();
        UStateImp state = new UStateImp();
        store.add(state);
        UTransitionImp entry = new UTransitionImp();
        store.add(entry);
        state.addInternalTransition(entry);
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(state, null);
        selectInTab(unnamed.StateInternalTransitionPanel.class, entry);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteInternalTransitionFromPropView"));

        assertEquals(List.of(), state.getInternalTransition());
        assertFalse(store.getEntities().contains(entry));
        assertEquals(1, commits);
    }

    /**
     * The fragment has operands ok then else, and the message lies in else. Deleting else leaves
     * [ok], and the message now belongs to ok, the operand before it.
     */
    @Test
    void deletingAnOperandFromAFragmentPropertyViewHandsItsMessageToTheOperandBefore() {
        store.beginTransaction();
        UCombinedFragmentImp fragment = new UCombinedFragmentImp();
        store.add(fragment);
        UInteractionOperand upper = new SimpleInteractionOperand(store).createInteractionOperand(fragment, "ok");
        UInteractionOperand lower = new SimpleInteractionOperand(store).createInteractionOperand(fragment, "else");
        UMessageImp call = new UMessageImp();
        store.add(call);
        new SimpleInteractionOperand(store, lower).addMessage(call);
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(fragment, null);
        selectInTab(unnamed.InteractionOperandView.class, lower);

        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DeleteInteractionOperandFromPropView"));

        assertEquals(List.of(upper), fragment.getOperands());
        assertEquals(List.of(call), upper.getMessages());
        assertEquals(1, commits);
    }

    /**
     * Renaming the selected stereotype to boundary commits once and leaves the same stereotype
     * selected in the tab.
     */
    @Test
    void editingTheSelectedStereotypeFromThePropertyViewKeepsItSelected() {
        store.beginTransaction();
        new SimpleModelElement(store, order).addStereotype("entity");
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(order, null);
        JP.co.obnevio.caddies.jomt.jview.StereotypeTab tab = selectTab(JP.co.obnevio.caddies.jomt.jview.StereotypeTab.class);
        UStereotype entity = (UStereotype) order.getStereotypes().get(0);
        tab.selectStereotype(entity);
        EditStereotypeFromPropViewCommand rename = new EditStereotypeFromPropViewCommand() {
            @Override
            protected void applyToElement(UStereotype stereotype, SimpleModelElement element) {
                new SimpleModelElement(store, stereotype).setName("boundary");
            }
        };

        CommandExecutor.getInstance().execute(rename);

        assertEquals("boundary", entity.getNameString());
        assertEquals(1, commits);
        assertEquals(entity, tab.getSelectedStereotypes().next());
    }

    /**
     * Renaming the selected template parameter T to E commits once and leaves it selected in the
     * tab.
     */
    @Test
    void editingTheSelectedTemplateParameterFromThePropertyViewChangesItOnTheClass() {
        store.beginTransaction();
        UTemplateParameter t = new SimpleClassifierTemplateParameter(store).createTemplateParameter(order, null, "T");
        store.commitTransaction();
        commits = 0;
        propertyView.showElement(order, null);
        JP.co.obnevio.caddies.jomt.jview.TemplateParameterTab tab =
            selectTab(JP.co.obnevio.caddies.jomt.jview.TemplateParameterTab.class);
        tab.selectTemplateParameter(t);
        EditTemplateParameterFromPropViewCommand rename = new EditTemplateParameterFromPropViewCommand() {
            @Override
            protected void applyToClassifier(UTemplateParameter parameter, SimpleClassifier classifier) {
                new SimpleModelElement(store, parameter).setName("E");
            }
        };

        CommandExecutor.getInstance().execute(rename);

        assertEquals("E", t.getNameString());
        assertEquals(1, commits);
        assertEquals(t, tab.getSelectedTemplateParameters().next());
    }
}
