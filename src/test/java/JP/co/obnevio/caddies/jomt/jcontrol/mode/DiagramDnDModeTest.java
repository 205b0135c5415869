/*
 * Launches the whole application on a project saved to a temporary directory, then drops model
 * elements into its editors. One test drags with a real Robot mouse from the structure tree; the
 * others hand synthetic Drop events straight to the DropTarget of a canvas or matrix table. launch
 * saves the project, opens it, keeps the main window and registers the commit counter, and every
 * test calls close in a finally block. drop selects an element in the tree and packages the
 * selection with DiagramDnDMode.createTransferable, as a tree drag does. Each Drop records whether
 * it was rejected or completed, and commits shows how many transactions a drop committed. Every
 * test is skipped when no display is available.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateCompositeStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.CompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.NodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.SubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.MatrixSettingDialog;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.matrix.MatrixUtilities;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachineImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponentImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNodeImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTimingDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagramImp;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.DiagramCanvas;

/**
 * 構造ツリーのモデル要素を図エディタに落とす: 図エディタは開くときに図の種類の DnD モードを付け、
 * ツリーからドラッグした要素の図要素を落とした点に一つのトランザクションで置きます。マトリクス図の
 * エディタはツリーから落とされた要素をセルに表示します。
 */
class DiagramDnDModeTest {

    /**
     * A new directory per test holding the saved project, the preferences file and, in the file
     * drop test, the copied project.
     */
    @TempDir
    Path dir;

    /**
     * Main window of the application that launch started; close disposes it.
     */
    private ManagementView window;

    /**
     * Store events seen after launch registered its listener, so opening the project is not
     * counted; each test reads the count as committed transactions.
     */
    private int commits;

    @Test
    void aClassDraggedFromTheStructureTreeOntoAClassDiagramGetsItsBoxWhereItIsDropped() throws Exception {
        // Needs real windows and a Robot, so the test is skipped on a headless machine.
        assumeFalse(GraphicsEnvironment.isHeadless());
        launch();
        try {
            DiagramView[] editor = new DiagramView[1];
            Point[] from = new Point[1];
            Point[] to = new Point[1];
            SwingUtilities.invokeAndWait(() -> {
                editor[0] = open("Orders");
                JTable table = window.getTreeView().getTreeTable();
                assertTrue(window.getTreeView().selectObject(model("Customer")));
                JTree tree = window.getTreeView().getTree();
                // The table cell for the selected tree row gives the drag's start: its center,
                // converted to screen coordinates.
                Rectangle row = table.getCellRect(tree.getRowForPath(tree.getSelectionPath()), 0, true);
                from[0] = new Point(row.x + row.width / 2, row.y + row.height / 2);
                SwingUtilities.convertPointToScreen(from[0], table);
                // The target is canvas point (200, 150) in view coordinates. The assertion below
                // expects the box within 3 units of the same numbers in model coordinates.
                to[0] = new Point(200, 150);
                SwingUtilities.convertPointToScreen(to[0], editor[0].getCanvas());
            });
            Robot robot = new Robot();
            robot.setAutoDelay(20);
            robot.mouseMove(from[0].x, from[0].y);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            // Moves in 20 equal steps so the drag gesture is seen as motion. At i = 10 the pointer
            // is halfway, using integer division on the distance times i.
            for (int i = 1; i <= 20; i++) {
                robot.mouseMove(from[0].x + (to[0].x - from[0].x) * i / 20, from[0].y + (to[0].y - from[0].y) * i / 20);
            }
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            // Waits for the event queue, pauses, and waits again, so the drop's handling has
            // finished before the model is checked.
            robot.waitForIdle();
            Thread.sleep(500);
            robot.waitForIdle();

            SwingUtilities.invokeAndWait(() -> {
                UDiagram diagram = editor[0].getDiagram();
                // Two presentations: Order's box from saveProject at index 0 and the dropped
                // Customer box at index 1.
                assertEquals(2, diagram.getPresentations().size());
                ClassifierPresentation box = (ClassifierPresentation) diagram.getPresentations().get(1);
                assertSame(model("Customer"), box.getModel());
                Pnt2d at = box.getLocation();
                assertTrue(Math.abs(at.x - 200) < 3 && Math.abs(at.y - 150) < 3, at.toString());
                assertEquals(1, commits);
                // The dropped box also becomes the editor's selection.
                assertSame(box, editor[0].getSelectedPresentations()[0]);
            });
        } finally {
            close();
        }
    }

    @Test
    void eachDiagramKindPlacesWhatItsModeAllowsAndRefusesTheRest() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        launch();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // A deployment diagram: a plain drag of a node makes an instance of it in the
                // diagram's namespace, a copy drag shows the node itself.
                DiagramView servers = open("Servers");
                UDiagram deployment = servers.getDiagram();
                // A move drop of a node creates a node instance; the copy drop below shows the
                // node itself. Each drop commits once, giving 2.
                Drop drop = drop(servers, "Server", 300, 60, DnDConstants.ACTION_MOVE);
                assertEquals(Boolean.TRUE, drop.completed);
                NodeInstancePresentation instanceBox = (NodeInstancePresentation) last(deployment);
                UNodeInstance instance = (UNodeInstance) instanceBox.getModel();
                assertSame(model("Server"), instance.getClassifiers().get(0));
                assertSame(deployment.getNamespace(), instance.getNamespace());
                drop = drop(servers, "Server", 300, 200, DnDConstants.ACTION_COPY);
                assertSame(model("Server"), ((NodePresentation) last(deployment)).getModel());
                assertEquals(2, commits);

                // A component can't be dropped onto a node box, whatever the action.
                int shown = deployment.getPresentations().size();
                // Host's box sits at (10, 10) and measures 120 by 80, so (40, 40) lands on the
                // node box. The component is refused there, and neither presentations nor commits
                // change.
                drop = drop(servers, "Web", 40, 40, DnDConstants.ACTION_COPY);
                assertTrue(drop.rejected);
                assertEquals(shown, deployment.getPresentations().size());
                assertEquals(2, commits);

                // A state machine diagram dropped on another one becomes a submachine state.
                DiagramView ordering = open("Ordering");
                // Payment is a state machine diagram dropped onto Ordering. It becomes a
                // submachine state named after it, and the commit count reaches 3.
                drop = drop(ordering, "Payment", 100, 100, DnDConstants.ACTION_MOVE);
                assertEquals(Boolean.TRUE, drop.completed);
                USubmachineState state = (USubmachineState) ((SubmachineStatePresentation) last(ordering.getDiagram())).getModel();
                assertEquals("Payment", state.getNameString());
                assertEquals(3, commits);

                // A class dropped on a timing diagram gets a lifeline; a node is refused there.
                DiagramView timeline = open("Timeline");
                // On the timing diagram the node is refused first. The class is then accepted as a
                // lifeline whose classifier role is based on Customer, and commits reaches 4.
                drop = drop(timeline, "Server", 50, 60, DnDConstants.ACTION_MOVE);
                assertTrue(drop.rejected);
                drop = drop(timeline, "Customer", 50, 60, DnDConstants.ACTION_MOVE);
                assertEquals(Boolean.TRUE, drop.completed);
                UTimingDiagram timing = (UTimingDiagram) timeline.getDiagram();
                assertSame(model("Customer"), timing.getFirstLifelinePresentation().getClassifierRole().getBase());
                assertEquals(4, commits);

                // A diagram is no class: the class diagram refuses it and changes nothing.
                DiagramView orders = open("Orders");
                // Dropping a diagram onto the class diagram is refused, so Order's box stays the
                // only presentation and commits stays at 4.
                drop = drop(orders, "Payment", 200, 150, DnDConstants.ACTION_MOVE);
                assertTrue(drop.rejected);
                assertEquals(1, orders.getDiagram().getPresentations().size());
                assertEquals(4, commits);
            });
        } finally {
            close();
        }
    }

    @Test
    void aStateMachineDiagramDroppedInsideACompositeStateBecomesASubmachineStateOfThatState() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        launch();
        try {
            SwingUtilities.invokeAndWait(() -> {
                DiagramView ordering = open("Ordering");
                CompositeStatePresentation box = new CompositeStatePresentation();
                // Creating the state is the first commit and resizing it is the second, so the
                // drop below brings commits to 3.
                CreateCompositeStateCommand create = new CreateCompositeStateCommand();
                create.setDiagram(ordering.getDiagram());
                create.setPresentation(box);
                CommandExecutor.getInstance().execute(create);
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                store.beginTransaction();
                box.setLocation(new Pnt2d(200, 200));
                // Auto-resize is switched off before the size is set. The box then spans x 200 to
                // 400 and y 200 to 350, so the drop at (250, 260) lands inside it.
                box.setAutoResize(false);
                box.setWidth(200);
                box.setHeight(150);
                store.commitTransaction();

                Drop drop = drop(ordering, "Payment", 250, 260, DnDConstants.ACTION_MOVE);
                assertEquals(Boolean.TRUE, drop.completed);
                SubmachineStatePresentation state = (SubmachineStatePresentation) last(ordering.getDiagram());
                // The submachine state is placed in the composite state the command created, not
                // in the diagram's top state.
                assertSame(create.getCreatedState(), ((USubmachineState) state.getModel()).getContainer());
                assertEquals(new Pnt2d(250, 260), state.getLocation());
                assertEquals(3, commits);
            });
        } finally {
            close();
        }
    }

    @Test
    void aClassDroppedFromTheStructureTreeOnAMatrixCellIsShownInThatCell() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        launch();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The matrix settings dialog is modal: answer it from a timer inside its event loop.
                Timer answer = new Timer(50, e -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof MatrixSettingDialog && w.isShowing()) {
                            ((Timer) e.getSource()).stop();
                            List<JComboBox> combos = find(w, JComboBox.class);
                            combos.get(0).setSelectedItem("Class");
                            combos.get(1).setSelectedItem("Class");
                            combos.get(2).setSelectedItem(MatrixUtilities.DEPENDENCY);
                            for (AbstractButton b : find(w, AbstractButton.class)) {
                                if (UIManager.getString("OptionPane.okButtonText").equals(b.getText())) {
                                    b.doClick();
                                }
                            }
                        }
                    }
                });
                answer.start();
                // Returns only after the dialog has closed. The timer is stopped again in case the
                // dialog never appeared.
                new ActionAdapter("CreateMatrixDiagramFromPrj").actionPerformed(null);
                answer.stop();
                StateView view = (StateView) AppContext.applicationContext.getCurrentEditor();
                // The count before any drop, because creating the matrix may commit on its own.
                int before = commits;

                assertTrue(window.getTreeView().selectObject(model("Customer")));
                JTable table = find((Container) view.getContentPanel(), JTable.class).get(0);
                // The cell counting Order's dependency on Customer is the program's: a drop there is refused.
                Rectangle auto = table.getCellRect(1, 0, true);
                // Drops 2 pixels inside cell (1, 0). The refusal must leave the cell's text "1"
                // and the commit count unchanged.
                Drop refused = new Drop(table.getDropTarget().getDropTargetContext(), new Point(auto.x + 2, auto.y + 2),
                        DnDConstants.ACTION_COPY, DiagramDnDMode.createTransferable(window.treePane.getSelectionList()));
                table.getDropTarget().drop(refused);
                assertTrue(refused.rejected);
                assertEquals("1", view.getCellText(1, 0));
                assertEquals(before, commits);
                Rectangle cell = table.getCellRect(0, 1, true);
                // Cell (0, 1) accepts the drop, shows Customer, and adds exactly one commit.
                Drop drop = new Drop(table.getDropTarget().getDropTargetContext(), new Point(cell.x + 2, cell.y + 2),
                        DnDConstants.ACTION_COPY, DiagramDnDMode.createTransferable(window.treePane.getSelectionList()));
                table.getDropTarget().drop(drop);
                assertEquals(Boolean.TRUE, drop.completed);
                assertSame(model("Customer"), view.getDiagram().getShowValueCell(0, 1).getModel());
                assertEquals(before + 1, commits);
            });
        } finally {
            close();
        }
    }

    @Test
    void aClassDroppedOnTheRootTopicOfAMindMapBecomesItsChildTopic() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        launch();
        try {
            SwingUtilities.invokeAndWait(() -> {
                DiagramView ideas = open("Ideas");
                // The center topic saved at (100, 100), sized 80 by 30, so the drop at (120, 110)
                // falls on it.
                IMMTopicPresentation root = (IMMTopicPresentation) ideas.getDiagram().getPresentations().get(0);
                Drop drop = drop(ideas, "Customer", 120, 110, DnDConstants.ACTION_MOVE);
                assertEquals(Boolean.TRUE, drop.completed);
                assertEquals(1, root.getChildren().size());
                assertEquals("Customer", ((IMMTopicPresentation) root.getChildren().get(0)).getLabel());
                assertEquals(1, commits);
            });
        } finally {
            close();
        }
    }

    @Test
    void aProjectFileDroppedOnADiagramAsksToSaveTheChangesBeforeOpeningIt() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        launch();
        // A copy of the saved project, which the canvas drop below opens in place of the current
        // one.
        File other = java.nio.file.Files.copy(dir.resolve("dnd.asta"), dir.resolve("other.asta")).toFile();
        try {
            SwingUtilities.invokeAndWait(() -> {
                DiagramView orders = open("Orders");
                // A first drop leaves the project modified, so opening another file has to ask
                // about saving.
                drop(orders, "Customer", 200, 150, DnDConstants.ACTION_MOVE);
                assertTrue(AppContext.projectManager.getCurrentProject().doc.isModified());
                boolean[] asked = new boolean[1];
                // Answers the save prompt by finding a showing window that contains a JOptionPane
                // and clicking the look and feel's No button. asked records that the prompt came
                // up.
                Timer answer = new Timer(50, e -> {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && !find(w, javax.swing.JOptionPane.class).isEmpty()) {
                            ((Timer) e.getSource()).stop();
                            asked[0] = true;
                            for (AbstractButton b : find(w, AbstractButton.class)) {
                                if (UIManager.getString("OptionPane.noButtonText").equals(b.getText())) {
                                    b.doClick();
                                }
                            }
                        }
                    }
                });
                answer.start();
                // Offers only the Java file list flavor, and its data is the single copied project
                // file.
                Transferable files = new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                    }

                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return DataFlavor.javaFileListFlavor.equals(flavor);
                    }

                    public Object getTransferData(DataFlavor flavor) {
                        return List.of(other);
                    }
                };
                DiagramCanvas canvas = orders.getCanvas();
                Drop drop = new Drop(canvas.getDropTarget().getDropTargetContext(), new Point(5, 5),
                        DnDConstants.ACTION_COPY, files);
                canvas.getDropTarget().drop(drop);
                answer.stop();
                assertTrue(asked[0]);
                assertEquals(Boolean.TRUE, drop.completed);
                // The current project's file path now points to the copied file, so the drop
                // opened it.
                assertEquals(other.getAbsolutePath(), AppContext.projectManager.getCurrentProject().doc.getFilePath());
            });
        } finally {
            close();
        }
    }

    /**
     * Walks the tree depth-first, adding each match before its children, in getComponents order;
     * the matrix test relies on this order for its combo boxes. The root itself is never checked.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /** ツリーで name の要素を選び、その選択を (ツリーのドラッグと同じく) 図エディタのキャンバスに落とします。 */
    private Drop drop(DiagramView editor, String name, int x, int y, int action) {
        assertTrue(window.getTreeView().selectObject(model(name)));
        List selection = window.treePane.getSelectionList();
        DiagramCanvas canvas = editor.getCanvas();
        // The model point is converted to view coordinates with the editor's converter and
        // rounded, so the drop lands where model (x, y) is drawn.
        Point p = new Point((int) Math.round(editor.getCoordinateConverter().toViewX(x)),
                (int) Math.round(editor.getCoordinateConverter().toViewY(y)));
        Drop drop = new Drop(canvas.getDropTarget().getDropTargetContext(), p, action,
                DiagramDnDMode.createTransferable(selection));
        canvas.getDropTarget().drop(drop);
        return drop;
    }

    /**
     * The most recently added presentation. An empty diagram makes the get call fail.
     */
    private static IUPresentation last(UDiagram diagram) {
        List presentations = diagram.getPresentations();
        return (IUPresentation) presentations.get(presentations.size() - 1);
    }

    private DiagramView open(String name) {
        // The action command is "OpenDiagramEditor%" followed by the diagram element's hashCode.
        // The opened editor must show the diagram with the requested name.
        new ActionAdapter("OpenDiagramEditor%" + model(name).hashCode()).actionPerformed(null);
        DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
        assertNotNull(editor);
        assertEquals(name, editor.getDiagram().getNameString());
        return editor;
    }

    /**
     * Scans the current project's store, not the objects saveProject built, and returns the first
     * element with that name. An AssertionError carrying the name is thrown if none matches, and
     * names used by tests must be unique in the store.
     */
    private static UModelElement model(String name) {
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        for (Iterator it = store.getEntities().iterator(); it.hasNext();) {
            Object entity = it.next();
            if (entity instanceof UModelElement && name.equals(((UModelElement) entity).getNameString())) {
                return (UModelElement) entity;
            }
        }
        throw new AssertionError(name);
    }

    private void launch() throws Exception {
        File file = saveProject();
        // Preferences are kept in a file in the temporary directory.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        // The window is read and the listener added only after launch has opened the project, so
        // loading the file adds nothing to commits.
        SwingUtilities.invokeAndWait(() -> {
            window = jude.getManagementView();
            AppContext.projectManager.getCurrentProject().doc.addEntityStoreListener(e -> commits++);
        });
    }

    private void close() throws Exception {
        SwingUtilities.invokeAndWait(window::dispose);
        // The project is closed only when one is current, since the manager may hold none after
        // disposal.
        Project current = AppContext.projectManager.getCurrentProject();
        if (current != null) {
            AppContext.projectManager.closeProject(current);
        }
    }

    /**
     * クラス図 Orders (Order の箱) とクラス Customer、配置図 Servers (ノード Host の箱) とノード Server、
     * コンポーネント Web、ステートマシン図 Ordering と Payment、タイミング図 Timeline、マインドマップ Ideas
     * (中心のトピックだけ) を持つプロジェクトを保存します。
     */
    private File saveProject() throws Exception {
        // Builds the whole project in one transaction. The root is registered as the project
        // model, Order depends on Customer, and each box is 120 by 80 at (10, 10). The store is
        // saved to dnd.asta, which launch opens.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UModelElement order = new SimpleClassifier(store).createClassifier(root, "Order");
        UModelElement customer = new SimpleClassifier(store).createClassifier(root, "Customer");
        new SimpleDependency(store).createDependency(order, customer);
        UDiagramImp orders = diagram(store, root, "Orders", "Class Diagram");
        ClassifierPresentation box = new ClassifierPresentation();
        place(store, orders, box, order, 10, 10);

        UModelElement host = named(store, root, new UNodeImp(), "Host");
        named(store, root, new UNodeImp(), "Server");
        named(store, root, new UComponentImp(), "Web");
        UDiagramImp servers = diagram(store, root, "Servers", "Deployment Diagram");
        place(store, servers, new NodePresentation(), host, 10, 10);

        stateChart(store, root, "Ordering");
        stateChart(store, root, "Payment");
        // The timing diagram gets a collaboration with an interaction and a 400 by 300 frame with
        // no model element.
        UTimingDiagram timing = new SimpleTimingDiagram(store).createDiagram(root);
        new SimpleDiagram(store, timing).setName("Timeline");
        new SimpleDiagram(store, timing).setDiagramType("Timing Diagram");
        UCollaborationImp collaboration = new UCollaborationImp();
        store.add(collaboration);
        UInteractionImp interaction = new UInteractionImp();
        store.add(interaction);
        collaboration.addInteraction(interaction);
        timing.setCollaboration(collaboration);
        FramePresentation frame = new FramePresentation();
        store.add(frame);
        frame.setSize(400, 300);
        new SimpleDiagram(store, timing).addPresentation(frame, null);
        UMindMapDiagramImp ideas = new UMindMapDiagramImp();
        store.add(ideas);
        new SimpleDiagram(store, ideas).setNamespace(root, ideas);
        new SimpleDiagram(store, ideas).setName("Ideas");
        new SimpleDiagram(store, ideas).setDiagramType("MindMap");
        MMTopicPresentation center = new MMTopicPresentation();
        store.add(center);
        new SimpleDiagram(store, ideas).addPresentation(center, null);
        // The mind map's only topic is the center topic; the mind map test drops onto it.
        center.setPosition(IMMTopicPresentation.POSITION_CENTER);
        center.setLocation(new Pnt2d(100, 100));
        center.setSize(80, 30);
        store.commitTransaction();
        SimpleUmlUtil.setEntityStore(store);
        File file = dir.resolve("dnd.asta").toFile();
        store.save(file.getPath());
        return file;
    }

    private static UDiagramImp diagram(JomtEntityStore store, UModel root, String name, String type) {
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simple = new SimpleDiagram(store, diagram);
        simple.setNamespace(root, diagram);
        simple.setName(name);
        simple.setDiagramType(type);
        return diagram;
    }

    /**
     * Adds the box for the model element, then sets its corner and its fixed 120 by 80 size. It
     * must run inside the caller's transaction.
     */
    private static void place(JomtEntityStore store, UDiagram diagram, ClassifierPresentation box, UModelElement model,
            double x, double y) {
        new SimpleDiagram(store, diagram).addPresentation(box, model);
        box.setLocation(new Pnt2d(x, y));
        box.setWidth(120);
        box.setHeight(80);
    }

    private static UModelElement named(JomtEntityStore store, UModel root, UModelElement element, String name) {
        store.add(element);
        element.setNameString(name);
        new SimpleModelElement(store).setNamespace(root, element);
        return element;
    }

    /**
     * Links the state machine and its chart both ways and gives the machine a top composite state.
     */
    private static void stateChart(JomtEntityStore store, UModel root, String name) {
        UStateChartDiagramImp chart = new UStateChartDiagramImp();
        UStateMachineImp machine = new UStateMachineImp();
        UCompositeStateImp top = new UCompositeStateImp();
        store.add(chart);
        store.add(machine);
        store.add(top);
        machine.setTop(top);
        machine.setDiagram(chart);
        chart.setStateMachine(machine);
        new SimpleDiagram(store, chart).setNamespace(root, chart);
        new SimpleDiagram(store, chart).setName(name);
        new SimpleDiagram(store, chart).setDiagramType("StateChart Diagram");
    }

    /** AWT のドラッグアンドドロップがキャンバスのドロップ先に渡す、落とす操作。 */
    private static class Drop extends DropTargetDropEvent {

        private final Transferable data;

        /**
         * Stays null until dropComplete is called, so a drop that never completes can be told
         * apart from one that completed with false.
         */
        Boolean completed;

        boolean rejected;

        Drop(java.awt.dnd.DropTargetContext context, Point p, int action, Transferable data) {
            // Allows both copy and move as source actions, so either action the tests pass in is
            // permitted.
            super(context, p, action, DnDConstants.ACTION_COPY_OR_MOVE);
            this.data = data;
        }

        @Override
        public Transferable getTransferable() {
            return data;
        }

        @Override
        public DataFlavor[] getCurrentDataFlavors() {
            return data.getTransferDataFlavors();
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return data.isDataFlavorSupported(flavor);
        }

        @Override
        public void acceptDrop(int action) {
        }

        @Override
        public void rejectDrop() {
            rejected = true;
        }

        @Override
        public void dropComplete(boolean success) {
            completed = success;
        }
    }
}
