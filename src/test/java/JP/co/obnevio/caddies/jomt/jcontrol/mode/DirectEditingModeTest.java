/*
 * Drives direct editing on a diagram with synthetic key events. setUp swaps a fresh store, project
 * and application context into AppContext. openEditor builds a DiagramView with a selection mode
 * and a direct-editing mode, and each test types on its canvas through onEdt. The anonymous
 * application context hands back the view field, so the current diagram view is whatever
 * openEditor last built. A store listener counts notifications into commits, which lets the tests
 * tell one write from none, and tearDown restores the saved globals in reverse order.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyTextCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.CoordinateConverter;
import unnamed.DiagramCanvas;
import unnamed.EditMode;

/**
 * 図の上の直接編集: 選んだ要素に打った文字が図エディタの入力欄に入り、Enter のあと文字を変えるコマンドで
 * 一つのトランザクションでモデルに入ること。Escape では元の名前に戻ること。
 */
class DirectEditingModeTest {

    /**
     * Global values replaced in setUp and put back in tearDown, so later tests see the AppContext
     * they started with.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private JomtEntityStore store;

    /**
     * Bumped by the store listener; the tests expect 1 after Enter plus ModifyTextCommand and 0
     * after Escape.
     */
    private int commits;

    /**
     * Read at call time by the application context built in setUp, so it is null until openEditor
     * runs.
     */
    private DiagramView view;

    private DiagramCanvas canvas;

    @BeforeEach
    void setUp() {
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        // The current project is saved from the singleton manager, and tearDown restores it on
        // that same manager before restoring the manager reference. Swapping those two lines in
        // tearDown would set it on the saved manager instead.
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.addEntityStoreListener(e -> commits++);
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
    }

    @AfterEach
    void tearDown() {
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    @Test
    void textTypedOnASelectedTextWithAShiftEnterLineBreakIsWrittenByTheEnterCommandInOneTransaction() throws Exception {
        TextPresentation memo = new TextPresentation();
        memo.setText("Memo");
        memo.setLocation(new Pnt2d(40, 30));
        memo.setWidth(80);
        memo.setHeight(20);
        // Opening and selecting run in one step, so the selection is in place when the first typed
        // key reaches the canvas.
        onEdt(() -> {
            canvas = openEditor(memo).getCanvas();
            view.selectPresentation(memo);
        });

        type('N');
        type('e');
        type('w');
        // The field is parented to the canvas while editing and loses its parent once editing
        // ends, which the later assertNull checks.
        JTextComponent field = view.getEditController().getTextComponent();
        assertSame(canvas, field.getParent());
        assertEquals("New", field.getText());
        int shift = KeyEvent.SHIFT_DOWN_MASK;
        // Caret 3 is the end of "New", so the Shift+Enter below inserts its line break after the
        // whole word.
        onEdt(() -> field.setCaretPosition(3));
        onEdt(() -> view.getEditController().keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, shift, KeyEvent.VK_ENTER, '\n')));
        onEdt(() -> view.getEditController().keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, shift, KeyEvent.VK_ENTER, '\n')));
        type('X');
        assertEquals("New\nX", field.getText());
        // Plain Enter ends the editing, yet memo still reads Memo: the text reaches the model only
        // when ModifyTextCommand runs next.
        onEdt(() -> view.getEditController().keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        onEdt(() -> view.getEditController().keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        assertEquals("Memo", memo.getText());

        onEdt(() -> CommandExecutor.getInstance().execute(new ModifyTextCommand()));

        assertEquals("New\nX", memo.getText());
        // One notification, no open transaction and a detached field show that the command wrote
        // the text in a single transaction and closed the editor.
        assertEquals(1, commits);
        assertFalse(store.isInTransaction());
        assertNull(field.getParent());
    }

    @Test
    void escapeAfterTypingOnASelectedClassLeavesItsName() throws Exception {
        UClassImp order = new UClassImp();
        order.setNameString("Order");
        ClassifierPresentation box = new ClassifierPresentation();
        box.setModel(order);
        box.resize();
        box.setLocation(new Pnt2d(40, 30));
        onEdt(() -> {
            canvas = openEditor(box).getCanvas();
            view.selectPresentation(box);
        });
        JTextComponent field = view.getEditController().getTextComponent();

        type('X');
        assertEquals("X", field.getText());
        // Escape is sent like a typed character: a KEY_TYPED carrying the escape char, then its
        // KEY_RELEASED.
        onEdt(() -> canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\u001b')));
        onEdt(() -> canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ESCAPE, '\u001b')));

        assertNull(field.getParent());
        assertEquals("Order", view.getCurrentElementView().getLabel().getText());
        assertEquals("Order", order.getNameString());
        // The label, the model name and a zero count show that Escape dropped the typed X without
        // writing anything.
        assertEquals(0, commits);
    }

    /** Types one character on the canvas: the key is typed, then released. */
    private void type(char c) throws Exception {
        // AWT requires KEY_TYPED events to carry VK_UNDEFINED, so a real key code goes only on the
        // release, derived from the character.
        onEdt(() -> canvas.processKeyEvent(new KeyEvent(canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
        onEdt(() -> canvas.processKeyEvent(
                new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c)));
    }

    /**
     * Runs one input step on the EDT, as the program gets its key events, and then lets the EDT run
     * what the step queued (the field's resize, caret scroll and caret restore) before the next
     * step, as it does before the next key arrives.
     */
    private static void onEdt(Runnable step) throws Exception {
        try {
            SwingUtilities.invokeAndWait(step);
            // A one-element array lets the lambda below write the flag.
            boolean[] queued = {true};
            // Each check runs on the EDT, so when peekEvent returns null, everything the step
            // queued has been dispatched, including anything those events queued in turn.
            while (queued[0]) {
                SwingUtilities.invokeAndWait(
                        () -> queued[0] = Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() != null);
            }
        } catch (InvocationTargetException e) {
            // invokeAndWait wraps whatever the step throws; unwrapping rethrows JUnit's assertion
            // errors as they are. A Runnable cannot throw checked exceptions, so any other cause
            // is a RuntimeException.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (RuntimeException) e.getCause();
        }
    }

    /** A diagram editor showing the presentations, with the selection and direct-editing modes. */
    private DiagramView openEditor(UPresentation... presentations) {
        // The peer factory is set before the DiagramView is built.
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        UDiagramImp diagram = new UDiagramImp();
        for (UPresentation presentation : presentations) {
            // Each presentation is tied to the diagram both ways: its diagram is set, and it is
            // added to the diagram's list.
            presentation.setDiagram(diagram);
            diagram.addPresentation(presentation);
        }
        view = new DiagramView(new DiagramViewInfo(diagram, new CoordinateConverter()), null);
        DiagramMode select = new DefaultSelectionMode();
        DiagramMode editing = new DirectEditingMode(new HashMap());
        // Both modes get the view before the mode manager receives them, with selection first and
        // direct editing second.
        select.setEditor(view);
        editing.setEditor(view);
        view.getModeManager().setModes(new EditMode[] {select, editing});
        return view;
    }
}
