/*
 * Runs commands as the main window does, by action name, by key presses on the canvas or by popup
 * items, against a saved project opened in the real application, with the user's selection and
 * mouse position as input. launch saves a project and starts the application on it. The project
 * holds a class diagram "Orders" (classes Order and Item joined by an association, with Order
 * owning the attributes id and date), a statechart "Flow" with one submachine state "Checking",
 * and a mind map "Ideas" with a centre topic. close disposes the window and closes every open
 * project. open selects a diagram in the tree and opens its editor. Tests that watch for dialogs
 * turn batch mode off and poll the windows with a Swing Timer, which runs on the event thread
 * while a modal dialog is open.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationHolder;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.jomt.jmodel.SubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachineImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineStateImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.DiagramCanvas;

/**
 * 名前で実行するコマンドを、保存したプロジェクトを開いたメインウィンドウで、利用者の選択とマウス位置のまま実行します。
 */
class NamedCommandsInWindowTest {

    /**
     * Holds the saved project and the preferences file, and is removed after each test.
     */
    @TempDir
    Path dir;

    /**
     * Stays null when launch is skipped for lack of a display, which is why close checks it.
     */
    private ManagementView window;

    @BeforeEach
    void launch() throws Exception {
        // Every test opens real windows, so all are skipped without a display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveProject();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // Launches on the event thread with the saved file as its argument, as if the file were
        // opened from the command line.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        window = jude.getManagementView();
        // Most tests run in batch mode; tests that need to see dialogs switch it off again.
        AppContext.setBatchMode(true);
    }

    @AfterEach
    void close() throws Exception {
        // Clears batch mode, disposes the window on the event thread, then closes projects one at
        // a time until none is current.
        AppContext.setBatchMode(false);
        if (window != null) {
            SwingUtilities.invokeAndWait(() -> window.dispose());
        }
        while (AppContext.projectManager.getCurrentProject() != null) {
            AppContext.projectManager.closeProject(AppContext.projectManager.getCurrentProject());
        }
    }

    /**
     * Selects in the tree each diagram whose name equals the given name, then runs the named
     * action that opens the editor for the tree's selection, and returns the view that is current
     * afterwards.
     */
    private DiagramView open(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
            // SimpleUmlUtil must be pointed at the current store before it is asked for the root
            // model's diagrams.
            SimpleUmlUtil.setEntityStore(store);
            for (Object d : SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true)) {
                if (name.equals(((UDiagram) d).getNameString())) {
                    window.getTreeView().selectObject(d);
                }
            }
            new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
        });
        // Read after invokeAndWait has returned, so the editor that the action opened is already
        // the current view.
        return AppContext.applicationContext.getCurrentDiagramView();
    }

    @Test
    void modifyNavigableTurnsOverTheEndUnderTheMouseOnTheOpenEditorsCanvas() throws Exception {
        DiagramView view = open("Orders");
        AssociationPresentation line = (AssociationPresentation) view.getDiagram().getPresentations().stream()
            .filter(AssociationPresentation.class::isInstance).findFirst().get();
        // The line's first point is its end at Order's box.
        Pnt2d orderEnd = line.getAllPoints()[0];
        // A spot 5 model units along x from that end is converted to view coordinates and then to
        // screen coordinates, so the real pointer can be placed near the Order end.
        Point mouse = new Point((int) view.getCoordinateConverter().toViewX(orderEnd.x + 5),
            (int) view.getCoordinateConverter().toViewY(orderEnd.y));
        SwingUtilities.invokeAndWait(() -> SwingUtilities.convertPointToScreen(mouse, view.getCanvas()));
        // The command picks the end under the mouse, so Robot moves the real pointer there and
        // waits until the move has been processed.
        Robot robot = new Robot();
        robot.mouseMove(mouse.x, mouse.y);
        robot.waitForIdle();

        SwingUtilities.invokeAndWait(() -> {
            view.select(new UPresentation[] {line});
            new ActionAdapter("ModifyNavigable").actionPerformed(null);
        });

        UAssociation association = (UAssociation) line.getModel();
        // The end under the mouse, connection 0 at Order, becomes non-navigable, while connection
        // 1 is navigable.
        assertFalse(((UAssociationEnd) association.getConnections().get(0)).isNavigable());
        assertTrue(((UAssociationEnd) association.getConnections().get(1)).isNavigable());
    }

    @Test
    void openNestedDiagramOpensTheSubmachineOfTheSelectedStateBox() throws Exception {
        DiagramView view = open("Flow");
        SubmachineStatePresentation box = (SubmachineStatePresentation) view.getDiagram().getPresentations().get(0);
        SwingUtilities.invokeAndWait(() -> {
            // The factory name creates the command that gives the submachine state a nested state
            // machine diagram; running it non-interactively avoids a dialog asking for input.
            CreateNestedDiagramCommand create =
                (CreateNestedDiagramCommand) CommandFactory.createCommand("OpenNewStateMachineDgmPropertyView");
            create.setModelElement(box.getModel());
            create.setInteractive(false);
            CommandExecutor.getInstance().execute(create);
        });
        // Opening "Flow" again makes its editor the current view before the state box is selected
        // in it.
        open("Flow").select(new UPresentation[] {box});

        SwingUtilities.invokeAndWait(() -> new ActionAdapter("OpenNestedDiagram").actionPerformed(null));

        // The diagram opened by the action is the nested one, named after the state "Checking".
        assertEquals("Checking", AppContext.applicationContext.getCurrentDiagramView().getDiagram().getNameString());
    }

    @Test
    void setMMTopicLevelFoldsTheBranchOfAFloatingTopicBelowThatLevel() throws Exception {
        DiagramView view = open("Ideas");
        UMindMapDiagram map = (UMindMapDiagram) view.getDiagram();
        IMMTopicPresentation[] topics = new IMMTopicPresentation[3];
        SwingUtilities.invokeAndWait(() -> {
            // A floating topic at (400, 300), then a chain of two children, each on the right of
            // the one before, gives three levels: the floating topic, its child and its
            // grandchild.
            CreateFloatingMMTopicCommand floating = new CreateFloatingMMTopicCommand();
            floating.setDiagram(map);
            floating.setLocation(new Pnt2d(400, 300));
            CommandExecutor.getInstance().execute(floating);
            topics[0] = (IMMTopicPresentation) map.getFloatingTopics().get(0);
            for (int i = 1; i < 3; i++) {
                CreateMMTopicCommand child = new CreateMMTopicCommand();
                child.setDiagram(map);
                child.setParentTopic(topics[i - 1]);
                child.setSide("right");
                CommandExecutor.getInstance().execute(child);
                // Each child becomes the parent of the next, so topics holds one branch from top
                // to bottom.
                topics[i] = child.getCreatedTopic();
            }
            view.select(new UPresentation[] {(UPresentation) topics[0]});
            // The "%1" suffix gives the level to the command for the selected floating topic's
            // branch.
            new ActionAdapter("SetMMTopicLevel%1").actionPerformed(null);
        });

        // With level 1 the floating topic stays unfolded so its child shows, and the child is
        // folded so the grandchild is hidden.
        assertFalse(topics[0].isFolded());
        assertTrue(topics[1].isFolded());
    }

    @Test
    void tabOrInsertOnTheSelectedTopicGivesItAChildAndSpaceFoldsItInTheOpenedMindMap() throws Exception {
        DiagramView view = open("Ideas");
        UMindMapDiagram map = (UMindMapDiagram) view.getDiagram();
        // Counts store events after the listener is added; each key command below should produce
        // exactly one.
        int[] commits = {0};
        SwingUtilities.invokeAndWait(() -> {
            IMMTopicPresentation root = map.getRoot();
            view.select(new UPresentation[] {(UPresentation) root});
            // The listener is added after the selection, so only the key commands below are
            // counted.
            AppContext.projectManager.getCurrentProject().doc.addEntityStoreListener(e -> commits[0]++);
            DiagramCanvas canvas = view.getCanvas();
            // Tab on the selected root topic adds one child in one commit.
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t'));
            assertEquals(1, root.getChildren().size());
            assertEquals(1, commits[0]);
            IMMTopicPresentation child = (IMMTopicPresentation) root.getChildren().get(0);

            view.select(new UPresentation[] {(UPresentation) child});
            // Insert on the selected child adds the new topic under that child, not as a sibling
            // under root.
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED));
            assertSame(child, ((IMMTopicPresentation) child.getChildren().get(0)).getParent());
            assertEquals(1, root.getChildren().size());
            view.select(new UPresentation[] {(UPresentation) child});
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
            assertTrue(child.isFolded());
            // Three key commands, three commits: Tab, Insert and Space each commit once.
            assertEquals(3, commits[0]);
        });
    }

    /** Right-clicks the box's corner (clear of the line to its middle) and returns the popup's item of that name. */
    private static JMenuItem popupItem(DiagramView view, ClassifierPresentation box, String name) {
        DiagramCanvas canvas = view.getCanvas();
        // A right-button press 8 and 6 model units inside the box's top-left corner, converted to
        // view coordinates, with the popup-trigger flag set.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, (int) view.getCoordinateConverter().toViewX(box.getMinX() + 8),
            (int) view.getCoordinateConverter().toViewY(box.getMinY() + 6), 1, true, MouseEvent.BUTTON3));
        // The popup is the first element of the selection path; its items, including those in
        // submenus, are searched by component name.
        JMenuItem item = find(MenuSelectionManager.defaultManager().getSelectedPath()[0], name);
        // The popup is closed before returning, and the returned item can still run its action
        // through doClick.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        return item;
    }

    /**
     * Depth-first search of a menu's sub-elements for a JMenuItem with the given component name;
     * returns null when none matches, and an item that matches is returned without searching below
     * it.
     */
    private static JMenuItem find(MenuElement menu, String name) {
        for (MenuElement e : menu.getSubElements()) {
            // A submenu is itself a JMenuItem, so when its name does not match, the recursion
            // searches its children.
            JMenuItem found = e instanceof JMenuItem && name.equals(((JMenuItem) e).getName()) ? (JMenuItem) e : find(e, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void cloneFromTheEditorsPopupCopiesTheSelectedClassOntoItsDiagramInOneCommit() throws Exception {
        DiagramView view = open("Orders");
        ClassifierPresentation order = (ClassifierPresentation) view.getDiagram().getPresentations().get(0);
        int[] commits = {0};
        SwingUtilities.invokeAndWait(() -> {
            view.select(new UPresentation[] {order});
            AppContext.projectManager.getCurrentProject().doc.addEntityStoreListener(e -> commits[0]++);
            popupItem(view, order, "diagramview.popupmenu.clone").doClick();
        });

        // After the clone there are three class boxes, Order, Item and the copy, with the copy
        // last.
        List boxes = view.getDiagram().getPresentations().stream().filter(ClassifierPresentation.class::isInstance).toList();
        assertEquals(3, boxes.size());
        UClassifier copy = (UClassifier) ((ClassifierPresentation) boxes.get(2)).getModel();
        assertNotSame(order.getModel(), copy);
        // The copy is a separate classifier whose name begins with "Order".
        assertTrue(copy.getNameString().startsWith("Order"));
        // The whole clone, model and box together, is one commit.
        assertEquals(1, commits[0]);
    }

    @Test
    void addInterfaceFromTheEditorsPopupGivesTheSelectedClassTheInterfaceStereotype() throws Exception {
        DiagramView view = open("Orders");
        ClassifierPresentation order = (ClassifierPresentation) view.getDiagram().getPresentations().get(0);
        SwingUtilities.invokeAndWait(() -> {
            view.select(new UPresentation[] {order});
            popupItem(view, order, "diagramview.popupmenu.add_interface_stereotype").doClick();
        });

        // The class ends with exactly one stereotype, "interface".
        assertEquals(List.of("interface"), StereotypeUtil.getStereotypes((UClassifier) order.getModel()));
    }

    @Test
    void f2OnTheSelectedBoxStartsEditingItsNameWithTheWholeNameSelectedAndNoError() throws Exception {
        DiagramView view = open("Orders");
        ClassifierPresentation order = (ClassifierPresentation) view.getDiagram().getPresentations().get(0);
        // With batch mode off, any error would show as a dialog, which the timer records and
        // closes.
        AppContext.setBatchMode(false);
        List<String> errors = new ArrayList<>();
        // Every 100 ms on the event thread, records the message of each showing dialog that holds
        // an option pane and disposes that dialog.
        Timer closer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? pane((JDialog) w) : null;
                if (pane != null) {
                    errors.add(String.valueOf(pane.getMessage()));
                    w.dispose();
                }
            }
        });
        closer.start();
        try {
            SwingUtilities.invokeAndWait(() -> {
                view.select(new UPresentation[] {order});
                DiagramCanvas canvas = view.getCanvas();
                canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
            });
            // Lets the events that the F2 press queued run before the editor is checked.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            closer.stop();
        }

        // The in-place text editor sits on the canvas itself, with the whole name "Order"
        // selected.
        assertSame(view.getCanvas(), view.getEditController().getTextComponent().getParent());
        assertEquals("Order", view.getEditController().getTextComponent().getSelectedText());
        // No error dialog appeared while editing started.
        assertEquals(List.of(), errors);
    }

    @Test
    void ctrlBAndCtrlIToggleTheFontOfTheSelectedBoxesAsTheFirstOneHasIt() throws Exception {
        DiagramView view = open("Orders");
        ClassifierPresentation order = (ClassifierPresentation) view.getDiagram().getPresentations().get(0);
        ClassifierPresentation item = (ClassifierPresentation) view.getDiagram().getPresentations().get(1);
        SwingUtilities.invokeAndWait(() -> {
            DiagramCanvas canvas = view.getCanvas();
            // Item alone first gets italic and then bold.
            view.select(new UPresentation[] {item});
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_I, KeyEvent.CHAR_UNDEFINED));
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_B, KeyEvent.CHAR_UNDEFINED));
            // With both boxes selected, Ctrl+B follows the first one, Order, which is not bold:
            // Order becomes bold and Item stays bold and italic.
            view.select(new UPresentation[] {order, item});
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_B, KeyEvent.CHAR_UNDEFINED));
        });

        assertEquals(Font.BOLD, order.getFont().getStyle());
        assertEquals(Font.BOLD | Font.ITALIC, item.getFont().getStyle());
    }

    @Test
    void ctrlUpAndCtrlDownMoveTheSelectedAttributeAndCtrlTGivesTheSelectedClassANewStereotype() throws Exception {
        DiagramView view = open("Orders");
        ClassifierPresentation order = (ClassifierPresentation) view.getDiagram().getPresentations().get(0);
        UClassifier model = (UClassifier) order.getModel();
        // Snapshot of the attribute order before the keys: [id, date].
        List features = new ArrayList(model.getStructuralFeatures());
        List[] movedUp = new List[1];
        SwingUtilities.invokeAndWait(() -> {
            DiagramCanvas canvas = view.getCanvas();
            List selection = new ArrayList();
            // The holder pairs the date attribute with Order's box, so the selection is that
            // attribute's row inside the box.
            selection.add(new PresentationHolder((UElement) features.get(1), order));
            view.getSelectionManager().select(selection);
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
            // Snapshot after Ctrl+Up, with date moved before id.
            movedUp[0] = new ArrayList(model.getStructuralFeatures());
            // Ctrl+Down moves date back, restoring [id, date].
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
            view.select(new UPresentation[] {order});
            // Ctrl+T on the selected class adds a stereotype named "stereotype".
            canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_T, KeyEvent.CHAR_UNDEFINED));
        });

        assertEquals(List.of(features.get(1), features.get(0)), movedUp[0]);
        assertEquals(features, model.getStructuralFeatures());
        assertEquals(List.of("stereotype"), StereotypeUtil.getStereotypes(model));
    }

    @Test
    void theKeysOfTheEditorsPopupItemsAddAnAttributeToAndEditTheHyperlinksOfTheSelectedClass() throws Exception {
        DiagramView view = open("Orders");
        ClassifierPresentation order = (ClassifierPresentation) view.getDiagram().getPresentations().get(0);
        UClassifier model = (UClassifier) order.getModel();
        // Attribute count before Ctrl+F, compared after the keys.
        int attributes = model.getStructuralFeatures().size();
        List<String> titles = new ArrayList<>();
        // Records each showing dialog's title and closes it, so the hyperlinks dialog opened by
        // Ctrl+H does not block the event thread.
        Timer closer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    titles.add(((JDialog) w).getTitle());
                    w.dispose();
                }
            }
        });
        closer.start();
        try {
            SwingUtilities.invokeAndWait(() -> {
                view.select(new UPresentation[] {order});
                // The popup's attribute item shows Ctrl+F as its accelerator, in KeyStroke's
                // string form "ctrl pressed F".
                assertEquals("ctrl pressed F", String.valueOf(popupItem(view, order, "diagramview.popupmenu.attribute").getAccelerator()));
                DiagramCanvas canvas = view.getCanvas();
                // Ctrl+F adds an attribute, and Ctrl+H opens the hyperlinks dialog for the class.
                canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F, KeyEvent.CHAR_UNDEFINED));
                canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_H, KeyEvent.CHAR_UNDEFINED));
            });
        } finally {
            closer.stop();
        }

        assertEquals(attributes + 1, model.getStructuralFeatures().size());
        // Exactly one dialog appeared, titled "Hyperlinks".
        assertEquals(List.of("Hyperlinks"), titles);
    }

    @Test
    void colorStyleFromThePopupOfASelectedClassConfirmedForTheProjectStoresTheProjectsColors() throws Exception {
        DiagramView view = open("Orders");
        ClassifierPresentation order = (ClassifierPresentation) view.getDiagram().getPresentations().get(0);
        AppContext.setBatchMode(false);
        List<String> messages = new ArrayList<>();
        // Answers every showing option pane with YES, records its message and closes it.
        Timer answer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? pane((JDialog) w) : null;
                if (pane != null) {
                    messages.add(String.valueOf(pane.getMessage()));
                    pane.setValue(JOptionPane.YES_OPTION);
                    w.dispose();
                }
            }
        });
        answer.start();
        try {
            SwingUtilities.invokeAndWait(() -> {
                view.select(new UPresentation[] {order});
                popupItem(view, order, "diagramview.popupmenu.color_style").doClick();
            });
        } finally {
            answer.stop();
        }

        // Two dialogs in turn: the question whether to apply to the project, then the success
        // notice.
        assertEquals(List.of("Project property apply.", "Project property apply success."), messages);
        // Confirming for the project writes the colour "#FFFFFF" to the root model's style map
        // under "er.color.entity".
        assertEquals("#FFFFFF", AppContext.projectManager.getCurrentProject().doc.getRootModel()
            .getStyleMapFromKey("er.color.entity"));
    }

    /**
     * Depth-first search of a container's component tree for the first JOptionPane; returns null
     * when there is none.
     */
    private static JOptionPane pane(Container container) {
        for (Component c : container.getComponents()) {
            JOptionPane found = c instanceof JOptionPane ? (JOptionPane) c
                : c instanceof Container ? pane((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void importTemplateWhoseFileChooserIsCancelledShowsNoError() throws Exception {
        AppContext.setBatchMode(false);
        // Dialogs already handled are kept here, so each one is recorded only once even while a
        // cancelled chooser is still closing.
        List<Window> shown = new ArrayList<>();
        List<String> kinds = new ArrayList<>();
        Timer closer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !shown.contains(w)) {
                    shown.add(w);
                    JFileChooser chooser = find((JDialog) w);
                    kinds.add(chooser != null ? "chooser" : ((JDialog) w).getTitle());
                    if (chooser != null) {
                        // Cancelling returns from the chooser as if the user pressed Cancel; any
                        // other dialog is recorded by its title and disposed.
                        chooser.cancelSelection();
                    } else {
                        w.dispose();
                    }
                }
            }
        });
        closer.start();
        try {
            SwingUtilities.invokeAndWait(() -> new ActionAdapter("ImportTemplate").actionPerformed(null));
        } finally {
            closer.stop();
        }

        // Only the chooser appeared, with no error dialog after the cancel.
        assertEquals(List.of("chooser"), kinds);
    }

    /**
     * Depth-first search of a container's component tree for the first JFileChooser; returns null
     * when there is none.
     */
    private static JFileChooser find(Container container) {
        for (Component c : container.getComponents()) {
            JFileChooser found = c instanceof JFileChooser ? (JFileChooser) c
                : c instanceof Container ? find((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 関連の線で結んだ二つのクラス (Order は属性を二つ持つ) のクラス図と、サブマシン状態が一つのステートチャート図を持つプロジェクトを保存する。 */
    private File saveProject() throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        // Every element is built in one transaction, and the file is saved once at the end.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UDiagramImp classes = new UDiagramImp();
        diagram(store, root, classes, "Orders", "Class Diagram");
        ClassifierPresentation[] boxes = new ClassifierPresentation[2];
        UClassifier[] types = new UClassifier[2];
        for (int i = 0; i < 2; i++) {
            types[i] = new SimpleClassifier(store).createClassifier(root, i == 0 ? "Order" : "Item");
            boxes[i] = new ClassifierPresentation();
            store.add(boxes[i]);
            // Order's box is added first, so it is the diagram's presentation 0 and Item's is
            // presentation 1, as the tests expect.
            new SimpleDiagram(store, classes).addPresentation(boxes[i], types[i]);
            // The boxes sit at x 40 and 400 (40 + 360), both at y 100 and 80 by 40, leaving clear
            // space between them for the line.
            boxes[i].setLocation(new Pnt2d(40 + 360 * i, 100));
            boxes[i].setSize(80, 40);
        }
        // Order gets id and then date, in the order the attribute-moving test checks.
        new SimpleAttribute(store).createAttribute(types[0], null, "id");
        new SimpleAttribute(store).createAttribute(types[0], null, "date");
        AssociationPresentation line = new AssociationPresentation();
        store.add(line);
        new SimpleDiagram(store, classes).addPresentation(line, new SimpleAssociation(store).createAssociation(types));
        line.setSourcePresentation(boxes[0]);
        line.setTargetPresentation(boxes[1]);
        // The line runs from Order's box to Item's box, and its points are computed from the two
        // boxes.
        line.updatePoints();
        UStateChartDiagramImp flow = new UStateChartDiagramImp();
        diagram(store, root, flow, "Flow", "StateChart Diagram");
        UStateMachineImp machine = new UStateMachineImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(machine);
        store.add(top);
        machine.setTop(top);
        flow.setStateMachine(machine);
        USubmachineStateImp checking = new USubmachineStateImp();
        checking.setNameString("Checking");
        store.add(checking);
        SubmachineStatePresentation state = new SubmachineStatePresentation();
        store.add(state);
        // The box for "Checking" is the only presentation on Flow, so it is presentation 0 there.
        new SimpleDiagram(store, flow).addPresentation(state, checking);
        state.setLocation(new Pnt2d(50, 50));
        UMindMapDiagramImp ideas = new UMindMapDiagramImp();
        diagram(store, root, ideas, "Ideas", "MindMap");
        MMTopicPresentation center = new MMTopicPresentation();
        store.add(center);
        // The mind map's only topic has no model element and takes the centre position; the tab
        // test reaches it as the map's root.
        new SimpleDiagram(store, ideas).addPresentation(center, null);
        center.setPosition(IMMTopicPresentation.POSITION_CENTER);
        center.setSize(120, 30);
        store.commitTransaction();
        File saved = dir.resolve("orders.asta").toFile();
        store.save(saved.getPath());
        return saved;
    }

    /**
     * Adds the diagram to the store, places it in root's namespace and sets its name and type; the
     * caller must have a transaction open.
     */
    private static void diagram(JomtEntityStore store, UModel root, UDiagram diagram, String name, String type) {
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        simple.setName(name);
        simple.setDiagramType(type);
    }
}
