/*
 * Drives the diagram editor's keyboard commands on a real Swing DiagramView over a fresh store.
 * The cases cover renaming a selected class by typing and Enter; inserting an attribute,
 * operation, primary key or template parameter after the selected one; setting or changing a
 * requirement id tagged value; moving an attribute up; inserting before it with Shift+Enter; and
 * closing the search bar with Escape. createClassOnDiagram builds the project model, a class Order
 * and its box. openEditor builds a view whose modes are a key map, a selection mode and a
 * direct-editing mode. AppContext.applicationContext is replaced so that the current diagram view
 * is whatever openEditor built last. A store listener counts commits; where a test checks the
 * count, it is reset after setup so that an expected 1 covers only the command under test.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DefaultSelectionMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DirectEditingMode;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierTemplateParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.ActionMap;
import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.EditMode;

/**
 * 図エディタの直接編集: 選んだクラスに名前を打って Enter を押すと、図エディタのキー割り当て
 * (DgmEditorPressedEnter) で名前が一つのトランザクションでモデルに入ること。
 */
class DgmEditorPressedEnterCommandTest {

    /**
     * Project manager that AppContext held before setUp; tearDown puts it back.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    /**
     * Application context before setUp; tearDown restores it.
     */
    private ApplicationContext savedContext;

    private JomtEntityStore store;

    /**
     * Raised once per store notification by the listener added in setUp.
     */
    private int commits;

    /**
     * Editor built by openEditor; the replaced application context returns it as the current
     * diagram view.
     */
    private DiagramView view;

    @BeforeEach
    void setUp() {
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // The listener is added before any model exists, so the setup transactions also raise the
        // count until it is reset.
        store.addEntityStoreListener(e -> commits++);
        savedContext = AppContext.applicationContext;
        // The override reads the view field at call time, so it returns an editor built later by
        // openEditor, or null before one exists.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
    }

    @AfterEach
    void tearDown() {
        // Restored in the reverse order of setUp, with the project set on the singleton manager
        // before the manager itself is swapped back.
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    @Test
    void enterAfterTypingANewNameOnASelectedClassRenamesTheClassInOneTransaction() {
        UClassImp order = createClassOnDiagram();
        ClassifierPresentation box = (ClassifierPresentation) order.getPresentations().get(0);
        DiagramCanvas canvas = openEditor((UDiagramImp) box.getDiagram()).getCanvas();
        view.selectPresentation(box);
        // The edit controller's text component is kept so the test can later check that it was
        // detached.
        JTextComponent field = view.getEditController().getTextComponent();

        // Each character goes to the canvas as a typed event followed by a release; afterwards the
        // model name is still Order, so typing alone does not rename.
        for (char c : "Item".toCharArray()) {
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
        }
        assertEquals("Order", order.getNameString());
        // The Enter press and release go to the edit controller with the field as their source;
        // after this pair the typed name is expected to be in the model.
        view.getEditController().keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        view.getEditController().keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        // with the field gone the release reaches the editor, whose Enter binding drops it after a rename
        canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));

        assertEquals("Item", order.getNameString());
        // Besides the rename, the box is expected to be back at its default width, with the edit
        // field removed from its parent and the element view's label showing Item.
        assertEquals(box.getDefaultWidth(), box.getWidth());
        // A single commit covers the whole edit, including the extra Enter release that reaches
        // the editor binding.
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        assertNull(field.getParent());
        assertEquals("Item", view.getCurrentElementView().getLabel().getText());
    }

    @Test
    void enterOnASelectedAttributeAddsANewAttributeRightAfterItInOneTransaction() {
        UClassImp order = createClassOnDiagram();
        ClassifierPresentation box = (ClassifierPresentation) order.getPresentations().get(0);
        // Two attributes in one transaction, so id comes first and date second in the structural
        // features.
        store.beginTransaction();
        UAttribute id = new SimpleAttribute(store).createAttribute(order, null, "id");
        UAttribute date = new SimpleAttribute(store).createAttribute(order, null, "date");
        store.commitTransaction();
        // Reset after the attribute setup commit, so only the Enter command's commit counts.
        commits = 0;
        DiagramCanvas canvas = openEditor((UDiagramImp) box.getDiagram()).getCanvas();
        List selection = new ArrayList();
        // A PresentationHolder pairs the attribute with the box that shows it, so the selection is
        // the attribute inside the box rather than the box.
        selection.add(new PresentationHolder(id, box));
        view.getSelectionManager().select(selection);

        // the editor's Enter binding acts on the release of Enter
        canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));

        List attributes = order.getStructuralFeatures();
        // The new unnamed attribute sits at index 1, between id and date, rather than at the end.
        assertEquals(3, attributes.size());
        assertSame(id, attributes.get(0));
        assertEquals("", ((UAttribute) attributes.get(1)).getNameString());
        assertSame(date, attributes.get(2));
        assertEquals(1, commits);
    }

    @Test
    void enterOnASelectedOperationAddsANewOperationRightAfterIt() {
        UClassImp order = createClassOnDiagram();
        ClassifierPresentation box = (ClassifierPresentation) order.getPresentations().get(0);
        store.beginTransaction();
        // ship comes first and pay second among the behavioral features.
        UOperation ship = new SimpleOperation(store).createOperation(order, "ship");
        UOperation pay = new SimpleOperation(store).createOperation(order, "pay");
        store.commitTransaction();
        commits = 0;

        pressEnterOn(new PresentationHolder(ship, box));

        // Operations are read from the behavioral features; the unnamed one lands at index 1,
        // between ship and pay.
        List operations = order.getBehavioralFeatures();
        assertEquals(3, operations.size());
        assertSame(ship, operations.get(0));
        assertEquals("", ((UOperation) operations.get(1)).getNameString());
        assertSame(pay, operations.get(2));
        assertEquals(1, commits);
    }

    @Test
    void enterOnAPrimaryKeyOfAnEntityAddsAnotherPrimaryKeyAfterIt() {
        UClassImp order = createClassOnDiagram();
        ClassifierPresentation box = (ClassifierPresentation) order.getPresentations().get(0);
        store.beginTransaction();
        // The entity CUSTOMER is placed in Order's namespace, which is the project root.
        EREntity customer = new SimpleEREntity(store).createEntity(order.getNamespace(), "CUSTOMER");
        SimpleERAttribute id = new SimpleERAttribute(store);
        ERAttribute key = id.createERAttribute(customer, "id", null);
        // Only the first attribute is marked as a primary key; name is an ordinary attribute.
        id.setPrimaryKey(true);
        ERAttribute name = new SimpleERAttribute(store).createERAttribute(customer, "name", null);
        ClassifierPresentation entityBox = new ClassifierPresentation();
        store.add(entityBox);
        // The entity's box is added to the diagram that already holds Order's box, so pressEnterOn
        // opens that same diagram.
        new SimpleDiagram(store, box.getDiagram()).addPresentation(entityBox, customer);
        store.commitTransaction();
        commits = 0;

        pressEnterOn(new PresentationHolder(key, entityBox));

        List attributes = customer.getStructuralFeatures();
        assertEquals(3, attributes.size());
        assertSame(key, attributes.get(0));
        ERAttribute created = (ERAttribute) attributes.get(1);
        assertEquals("", created.getNameString());
        // Because the selected attribute is a primary key, the attribute inserted after it is
        // expected to be a primary key too.
        assertTrue(created.isPrimaryKey());
        assertSame(name, attributes.get(2));
        assertEquals(1, commits);
    }

    @Test
    void enterOnASelectedTemplateParameterAddsAnUnnamedOneRightAfterItInOneTransaction() {
        UClassImp order = createClassOnDiagram();
        ClassifierPresentation box = (ClassifierPresentation) order.getPresentations().get(0);
        store.beginTransaction();
        UClassifierTemplateParameter t =
                new SimpleClassifierTemplateParameter(store).createTemplateParameter(order, null, "T");
        UClassifierTemplateParameter u =
                new SimpleClassifierTemplateParameter(store).createTemplateParameter(order, null, "U");
        store.commitTransaction();
        commits = 0;

        pressEnterOn(new PresentationHolder(t, box));

        // Template parameters are read from the class's owned template signature; the unnamed one
        // lands at index 1, between T and U.
        List parameters = order.getOwnedTemplateSignature().getOwnedParameters();
        assertEquals(3, parameters.size());
        assertSame(t, parameters.get(0));
        assertEquals("", ((UClassifierTemplateParameter) parameters.get(1)).getNameString());
        assertSame(u, parameters.get(2));
        assertEquals(1, commits);
    }

    @Test
    void idTypedOnTheIdLabelOfARequirementWithoutOneBecomesItsTaggedValue() {
        UClassImp order = createClassOnDiagram();
        store.beginTransaction();
        // Order carries the requirement stereotype but no id tagged value yet.
        new SimpleClassifier(store, order).addStereotype("requirement");
        store.commitTransaction();
        commits = 0;

        // as the Enter command does for a typed tag label whose element has no tagged value yet
        CreateTaggedValueFromDirectEditCommand cmd = new CreateTaggedValueFromDirectEditCommand();
        cmd.setModelElement(order);
        // REQUIREMENT_ID_TAG is the tag that ModelKindUtil.getRequirementId reads back below.
        cmd.setTag(ModelKindUtil.REQUIREMENT_ID_TAG);
        cmd.setValue("R7");
        CommandExecutor.getInstance().execute(cmd);

        // Success is reported by the command itself, as well as by the tag now holding R7.
        assertTrue(cmd.isSucceeded());
        assertEquals("R7", ModelKindUtil.getRequirementId(order));
        assertEquals(1, commits);
    }

    @Test
    void idRetypedOnTheIdLabelOfARequirementChangesItsTaggedValue() {
        UClassImp order = createClassOnDiagram();
        store.beginTransaction();
        new SimpleClassifier(store, order).addStereotype("requirement");
        new SimpleModelElement(store, order).setTaggedValue(ModelKindUtil.REQUIREMENT_ID_TAG, "R7");
        store.commitTransaction();
        commits = 0;
        // The existing tagged value object is handed to the command.
        UTaggedValue id = order.getTaggedValue(ModelKindUtil.REQUIREMENT_ID_TAG);

        // as the Enter command does for a typed label that shows an existing tagged value
        ChangeTaggedValueCommand cmd = new ChangeTaggedValueCommand();
        cmd.setModelElement(order);
        cmd.setTaggedValue(id);
        // The tag name passed is the existing tag's own body, so only the value changes.
        cmd.setTagName(id.getTag().body);
        cmd.setValue("R8");
        CommandExecutor.getInstance().execute(cmd);

        assertEquals("R8", ModelKindUtil.getRequirementId(order));
        // The same UTaggedValue instance stays attached; it is changed in place, not replaced.
        assertSame(id, order.getTaggedValue(ModelKindUtil.REQUIREMENT_ID_TAG));
        assertEquals(1, commits);
    }

    @Test
    void aTaggedValueChangedInsideTheCallersTransactionKeepsTheCallersWork() {
        UClassImp order = createClassOnDiagram();
        store.beginTransaction();
        // Here Order has the id tag but no requirement stereotype, since this test only concerns
        // the transaction.
        new SimpleModelElement(store, order).setTaggedValue(ModelKindUtil.REQUIREMENT_ID_TAG, "R7");
        store.commitTransaction();
        commits = 0;
        UTaggedValue id = order.getTaggedValue(ModelKindUtil.REQUIREMENT_ID_TAG);
        ChangeTaggedValueCommand cmd = new ChangeTaggedValueCommand();
        cmd.setModelElement(order);
        cmd.setTaggedValue(id);
        cmd.setValue("R8");
        // With setUseTransaction(false), the command is expected to work inside the transaction
        // the caller already has open instead of starting its own.
        cmd.setUseTransaction(false);
        // Batch mode is switched on for this run only and restored in finally, even if the command
        // throws.
        boolean savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        try {
            // as a caller does that renames the element and changes its tagged value in one transaction
            store.beginTransaction();
            new SimpleClassifier(store, order).setName("Item");
            CommandExecutor.getInstance().execute(cmd);
            store.commitTransaction();
        } finally {
            AppContext.setBatchMode(savedBatchMode);
        }

        assertTrue(cmd.isSucceeded());
        assertEquals("Item", order.getNameString());
        assertEquals("R8", ModelKindUtil.getRequirementId(order));
        // A single commit for both the rename and the tag change shows that the caller's
        // transaction stayed open until the caller committed it.
        assertEquals(1, commits);
    }

    /** 図エディタで holder を選び、Enter を放します (図エディタの Enter の割り当てはそこで動きます)。 */
    private void pressEnterOn(PresentationHolder holder) {
        // The editor is opened on the diagram of the holder's presentation, so the holder must
        // wrap a ClassifierPresentation.
        DiagramCanvas canvas = openEditor((UDiagramImp) ((ClassifierPresentation) holder.getPresentation())
                .getDiagram()).getCanvas();
        List selection = new ArrayList();
        selection.add(holder);
        view.getSelectionManager().select(selection);
        // Only the Enter release is sent, because that is when the editor's Enter binding acts.
        canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
    }

    @Test
    void moveUpPutsTheSelectedAttributeBeforeTheOneAboveIt() {
        UClassImp order = createClassOnDiagram();
        ClassifierPresentation box = (ClassifierPresentation) order.getPresentations().get(0);
        store.beginTransaction();
        UAttribute id = new SimpleAttribute(store).createAttribute(order, null, "id");
        UAttribute date = new SimpleAttribute(store).createAttribute(order, null, "date");
        store.commitTransaction();
        openEditor((UDiagramImp) box.getDiagram());
        List selection = new ArrayList();
        // date is second in the structural features before the command runs.
        selection.add(new PresentationHolder(date, box));
        view.getSelectionManager().select(selection);

        // The command is created by name and given no arguments, so the selection made on view is
        // its only input.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DgmEditorMoveUp"));

        // After the move, date comes first and id second.
        assertEquals(List.of(date, id), order.getStructuralFeatures());
    }

    @Test
    void shiftEnterOnASelectedAttributeAddsANewAttributeRightBeforeIt() {
        UClassImp order = createClassOnDiagram();
        ClassifierPresentation box = (ClassifierPresentation) order.getPresentations().get(0);
        store.beginTransaction();
        UAttribute id = new SimpleAttribute(store).createAttribute(order, null, "id");
        UAttribute date = new SimpleAttribute(store).createAttribute(order, null, "date");
        store.commitTransaction();
        commits = 0;
        openEditor((UDiagramImp) box.getDiagram());
        List selection = new ArrayList();
        // The selected attribute is date, the second one; the new attribute goes before it, at
        // index 1.
        selection.add(new PresentationHolder(date, box));
        view.getSelectionManager().select(selection);

        // Shift+Enter is run as a command created by name rather than as a key event.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("DgmEditorPressedShiftEnter"));

        List attributes = order.getStructuralFeatures();
        assertEquals(3, attributes.size());
        assertSame(id, attributes.get(0));
        assertEquals("", ((UAttribute) attributes.get(1)).getNameString());
        assertSame(date, attributes.get(2));
        assertEquals(1, commits);
    }

    @Test
    void escapeInTheEditorClosesItsSearchBar() {
        UClassImp order = createClassOnDiagram();
        openEditor((UDiagramImp) ((ClassifierPresentation) order.getPresentations().get(0)).getDiagram());
        // The search bar is made visible first, so that hiding it is a change the assertion can
        // see.
        view.setSearchVisible(true);

        // The command name is looked up from the diagram view resource entry for releasing Escape,
        // rather than written out here.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand(
                SystemSettings.getDiagramViewResource().getString("diagramview.action.dgm_editor_released_escape.action")));

        // The search toolbar host is cast to reach its component, which must be hidden after the
        // command.
        assertFalse(((unnamed.ToolBarComponentHost) view.getSearchToolBarHost()).getComponent().isVisible());
    }

    /** プロジェクトのモデルにクラス Order と、それを箱で表す図を作ります (数えるコミットは 0 に戻します)。 */
    private UClassImp createClassOnDiagram() {
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // The new root is both created and registered as the store's PROJECT_MODEL.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UClassImp order = new UClassImp();
        store.add(order);
        // Order is created as a bare UClassImp, placed in root through SimpleClassifier, and then
        // named directly.
        new SimpleClassifier(store, order).setNamespace(root, order);
        order.setNameString("Order");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        simpleDiagram.addPresentation(box, order);
        // The box is sized for its content before it is placed at (40, 30).
        box.resize();
        box.setLocation(new Pnt2d(40, 30));
        store.commitTransaction();
        // Cleared because the setup commit above has already raised the count.
        commits = 0;
        return order;
    }

    /**
     * 図エディタを開くコマンドと同じく、Enter のキー割り当てのモード、選択のモード、直接編集のモードを持つ図エディタ。
     */
    private DiagramView openEditor(UDiagramImp diagram) {
        // The Swing peer factory is installed globally before any DiagramView is constructed.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        // Stored in the view field, so the replaced application context returns this editor.
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // The key map binds the Enter keystroke named in the diagram view resources to an
        // ActionAdapter for the pressed-Enter action name.
        ActionMap keys = new ActionMap();
        keys.put(KeyStroke.getKeyStroke(SystemSettings.getDiagramViewResource()
                .getString("diagramview.action.dgm_editor_pressed_enter.key")),
                new ActionAdapter(SystemSettings.getActionNames().getString("diagram.editor.action.pressed_enter")));
        // Each mode is given the view as its editor before the three are installed together, with
        // the key map first.
        DiagramMode select = new DefaultSelectionMode();
        DiagramMode editing = new DirectEditingMode(new HashMap());
        select.setEditor(view);
        editing.setEditor(view);
        view.getModeManager().setModes(new EditMode[] {keys, select, editing});
        return view;
    }
}
