/*
 * Runs the colour commands by name through ActionAdapter against a fresh store holding one class
 * Order shown by one box on a class diagram, then reads back the style strings on the box, cell or
 * preferences and counts committed transactions. setUp swaps the global AppContext fields (batch
 * mode, project manager, current project, preferences, view factory, application context) for test
 * ones, and tearDown puts them back. The anonymous ApplicationContext hands commands the view
 * field; two tests change what it offers, a matrix editor or no diagram at all.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jmodel.ValueCellPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.StereotypeColorDialog;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.matrix.UMatrixDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import unnamed.AwtColorValue;
import unnamed.ColorActionListener;
import unnamed.CoordinateConverter;

/**
 * The colour buttons of the main window's tool bar ("SetColor%", "SetLineColor%line|",
 * "SetFontColor%" with a colour), run by name on the current diagram's selection, and the cell
 * colour of the matrix editor's selection.
 */
class ColorCommandsTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private PreferenceStore savedPreferences;

    private boolean savedBatchMode;

    private DiagramView view;

    private UClassImp order;

    private ClassifierPresentation box;

    private UDiagramImp diagram;

    /**
     * Bumped by the store listener added last in setUp, so the fixture transaction is not counted;
     * tests that commit their own fixture reset it to 0 first, so one command shows as one count.
     */
    private int commits;

    @BeforeEach
    void setUp(@TempDir Path dir) {
        // Batch mode is read before it is changed so tearDown can restore the caller's value.
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        savedManager = AppContext.projectManager;
        savedContext = AppContext.applicationContext;
        savedPreferences = AppContext.preferences;
        store = new JomtEntityStore();
        // The shared manager's current project is remembered before being replaced with one over
        // the test store; tearDown restores it on this same manager before restoring the manager
        // field itself.
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // Preferences live in a file under the temp directory, so colours a command records as
        // defaults (default_body_color, stereotype colours) go there.
        AppContext.preferences = new PreferenceStore(dir.resolve("p.properties").toFile());
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();

        // One transaction builds the fixture: a root model registered as the project model, class
        // Order inside it, a diagram of type Class Diagram in the same namespace, and box
        // presenting Order at (40, 30).
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        order = new UClassImp();
        store.add(order);
        new SimpleClassifier(store, order).setNamespace(root, order);
        order.setNameString("Order");
        diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setDiagramType("Class Diagram");
        simple.setNamespace(root, diagram);
        box = new ClassifierPresentation();
        store.add(box);
        simple.addPresentation(box, order);
        box.setLocation(new Pnt2d(40, 30));
        store.commitTransaction();

        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        // getCurrentDiagramView reads the view field on every call, so setting view to null in a
        // test means the commands find no open diagram.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        // Registered after the fixture commit, which is therefore never counted.
        store.addEntityStoreListener(e -> commits++);
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.preferences = savedPreferences;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
        // One test installs its own widget factory and two set the global tree selection; both are
        // cleared so later tests start without them.
        AppContext.widgetFactory = null;
        SelectionManager.getInstance().setSelectedObjects(null);
    }

    /**
     * Reads the style string stored under key and parses it with AwtColorValue; an unset key gives
     * null, which is how the tests check that a command left a property alone.
     */
    private static Color color(Object owner, String key) {
        String value = StyleSupport.getValueString((JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner) owner, key);
        return value != null ? AwtColorValue.parse(value).getColor() : null;
    }

    @Test
    void setColorFillsTheSelectedBoxInOneTransactionAndBecomesTheDefaultBodyColor() {
        view.selectPresentation(box);

        // The text after % is the command's argument, here the colour in hex; the action event
        // passed is null.
        new ActionAdapter("SetColor%#FF0000").actionPerformed(null);

        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        assertEquals(Color.RED, color(box, StyleSupport.FILL_COLOR));
        assertNull(color(box, StyleSupport.LINE_COLOR));
        // Besides the box, the chosen fill is kept as the default body colour in the temp
        // preferences.
        assertEquals(Color.RED, AppContext.preferences.getColorValue("default_body_color").getColor());
    }

    @Test
    void theToolBarColorButtonRepeatsTheColourChosenThroughIt() throws Exception {
        // Needs a real display; batch mode is turned off so the colour chooser is really shown,
        // modally.
        assumeFalse(GraphicsEnvironment.isHeadless());
        AppContext.setBatchMode(false);
        // Component 1 of the edit tool bar is taken as the colour tool bar, and its first button
        // must carry a ColorActionListener.
        JToolBar colors = (JToolBar) new BarFactory(ManagementView.getBarResource())
            .createToolBar("managementview.menu.edit_toolbar").getComponent(1);
        AbstractButton button = (AbstractButton) colors.getComponent(0);
        ColorActionListener listener = (ColorActionListener) Arrays.stream(button.getActionListeners())
            .filter(ColorActionListener.class::isInstance).findFirst().orElseThrow();
        // The chooser is modal: pick red in it and press OK once it shows.
        Timer ok = new Timer(100, e -> {
            // Fires every 100 ms on the event thread while the modal chooser's loop runs; it takes
            // child 0 of the dialog's content pane as the chooser, sets red and presses the
            // dialog's default button.
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    ((JColorChooser) ((JDialog) w).getContentPane().getComponent(0)).setColor(Color.RED);
                    ((JDialog) w).getRootPane().getDefaultButton().doClick();
                }
            }
        });
        ok.start();
        try {
            // invokeAndWait blocks until the click, modal dialog included, has finished; the timer
            // is stopped in finally even if the click throws.
            SwingUtilities.invokeAndWait(() -> button.doClick(0));
        } finally {
            ok.stop();
        }

        // The listener's command now carries the picked colour as #FF0000.
        assertEquals("SetColor%#FF0000", listener.getCommand());
    }

    @Test
    void setLineColorChangesOnlyTheLineOfTheSelectedBox() {
        view.selectPresentation(box);

        // The argument holds 'line|' before the colour; only LINE_COLOR changes and the fill stays
        // unset.
        new ActionAdapter("SetLineColor%line|#0000FF").actionPerformed(null);

        assertEquals(1, commits);
        assertEquals(Color.BLUE, color(box, StyleSupport.LINE_COLOR));
        assertNull(color(box, StyleSupport.FILL_COLOR));
    }

    @Test
    void setFontColorOnASelectedAttributeColoursOnlyThatItemAndOnTheBoxItsNameAndItems() {
        store.beginTransaction();
        UAttribute id = new SimpleAttribute(store).createAttribute(order, null, "id");
        store.commitTransaction();
        commits = 0;
        // A PresentationHolder pairs the attribute with the box, so the selection is the attribute
        // as shown in box, not the box.
        view.getSelectionManager().setSelection(new Object[] {new PresentationHolder(id, box)});

        new ActionAdapter("SetFontColor%#00FF00").actionPerformed(null);

        assertEquals(1, commits);
        // Item colours are keyed by FONT_COLOR_SUBITEM plus '.' plus the attribute's id, so only
        // this attribute turns green and the box's own FONT_COLOR stays unset.
        assertEquals(Color.GREEN, color(box, StyleSupport.FONT_COLOR_SUBITEM + "." + id.getId()));
        assertNull(color(box, StyleSupport.FONT_COLOR));

        // With the whole box selected, the colour goes to both FONT_COLOR and the unsuffixed
        // FONT_COLOR_SUBITEM key.
        view.selectPresentation(box);
        new ActionAdapter("SetFontColor%#0000FF").actionPerformed(null);

        assertEquals(Color.BLUE, color(box, StyleSupport.FONT_COLOR));
        assertEquals(Color.BLUE, color(box, StyleSupport.FONT_COLOR_SUBITEM));
    }

    @Test
    void setMatrixTableColorFillsEverySelectedCellCreatingMissingOnesInOneTransaction() {
        store.beginTransaction();
        // Matrix fixture: one value cell placed at row 1, column 1, and nothing at row 0.
        UMatrixDiagramImp matrix = new UMatrixDiagramImp();
        store.add(matrix);
        IUPresentation cell = new ValueCellPresentation();
        store.add(cell);
        cell.setDiagram(matrix);
        matrix.addPresentation(cell);
        matrix.addShowValueCell(1, 1, cell);
        store.commitTransaction();
        commits = 0;
        StateView editor = new StateView(matrix, null);
        // The context now offers the matrix editor as current editor; getCurrentDiagramView is no
        // longer overridden.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public EditableElement getCurrentEditor() {
                return editor;
            }
        };
        JTable table = findTable((Component) editor.getContent());
        // Rows 0..1 in column 1 select the existing cell at (1, 1) and the empty slot at (0, 1).
        table.setRowSelectionInterval(0, 1);
        table.setColumnSelectionInterval(1, 1);

        new ActionAdapter("SetMatrixTableColor%cell|#00FF00").actionPerformed(null);

        assertEquals(1, commits);
        assertEquals(Color.GREEN, color(cell, StyleSupport.FILL_COLOR));
        // The empty slot now holds a new green cell made in the same single transaction, while the
        // unselected (0, 0) stays empty.
        assertEquals(Color.GREEN, color(matrix.getShowValueCell(0, 1), StyleSupport.FILL_COLOR));
        assertNull(matrix.getShowValueCell(0, 0));
    }

    /**
     * Depth-first search returning the first JTable in the tree under c, c included; a
     * non-container has no children, and null means no table was found.
     */
    private static JTable findTable(Component c) {
        if (c instanceof JTable) {
            return (JTable) c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            JTable t = findTable(child);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    void setColorStyleCurrentOnADiagramSelectedInTheTreeResetsItsBoxesToTheDefaultBodyColor() {
        store.beginTransaction();
        // The box starts with an explicit red body colour so the reset has something to remove.
        box.setBodyColor(new AwtColorValue(Color.RED));
        store.commitTransaction();
        commits = 0;
        // Selection goes through the global SelectionManager, not the diagram view's selection.
        SelectionManager.getInstance().setSelectedObjects(java.util.Collections.singletonList(diagram));

        new ActionAdapter("SetColorStyle%current").actionPerformed(null);

        assertEquals(1, commits);
        // After the reset the box has no fill of its own, and no project style map appears under
        // uml.color.class.
        assertNull(color(box, StyleSupport.FILL_COLOR));
        assertNull(box.getProject().getStyleMapFromKey("uml.color.class"));
    }

    @Test
    void setColorStyleOnTheWholeProjectNeedsAConfirmationAndChangesNothingWithoutIt() {
        store.beginTransaction();
        box.setBodyColor(new AwtColorValue(Color.RED));
        store.commitTransaction();
        commits = 0;
        SelectionManager.getInstance().setSelectedObjects(java.util.Collections.singletonList(box.getProject()));

        new ActionAdapter("SetColorStyle%current").actionPerformed(null);

        // No confirmation is given here, so the command must end with no commit and the box still
        // red.
        assertEquals(0, commits);
        assertEquals(Color.RED, color(box, StyleSupport.FILL_COLOR));
        assertNull(box.getProject().getStyleMapFromKey("uml.color.class"));
    }

    @Test
    void theFontColorButtonWithNoDiagramEditorOpenChangesNothingAndDoesNotFail() {
        // A null view makes getCurrentDiagramView return null; the colour argument after % is
        // empty.
        view = null;

        new ActionAdapter("SetFontColor%").actionPerformed(null);

        assertEquals(0, commits);
        assertFalse(store.isInTransaction());
    }

    @Test
    void aColourChosenForAStereotypeFillsItsElementsOnTheCurrentDiagramAndIsKept() throws Exception {
        store.beginTransaction();
        // Order gets stereotype Entity so the dialog has a row to colour.
        new SimpleModelElement(store, order).addStereotype("Entity");
        store.commitTransaction();
        commits = 0;
        AppContext.widgetFactory = new JomtWidgetFactory() {
            @Override
            public StereotypeColorDialog createStereotypeColorDialog(ManagementView owner) {
                StereotypeColorDialog dialog = super.createStereotypeColorDialog(owner);
                // Queued from the event thread, this answer is expected to run inside the modal
                // dialog's loop: it sets row 0's colour column through the table model and clicks
                // the button labelled with the look and feel's OK text.
                SwingUtilities.invokeLater(() -> {
                    JTable table = findTable(dialog.getContentPane());
                    assertEquals("Entity", table.getValueAt(0, 0));
                    table.getModel().setValueAt(new AwtColorValue(Color.ORANGE), 0, 1);
                    find(dialog.getContentPane(), UIManager.getString("OptionPane.okButtonText")).doClick();
                });
                return dialog;
            }
        };

        // The command runs on the event thread and returns only after the queued answer closes the
        // dialog.
        SwingUtilities.invokeAndWait(() -> CommandExecutor.getInstance().execute(
                CommandFactory.createCommand("SetStereotypeColor")));

        assertEquals(1, commits);
        assertEquals(Color.ORANGE, color(box, StyleSupport.FILL_COLOR));
        // The stereotype colour is also kept in preferences, under a key holding the stereotype
        // name in lower case.
        assertEquals(Color.ORANGE, AppContext.preferences.getColorValue("stereotype.color.entity").getColor());
    }

    /**
     * Depth-first search by exact button text, the same walk as findTable.
     */
    private static AbstractButton find(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            AbstractButton b = find(child, text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
