/*
 * Drives the grid-settings command end to end on a real Swing dialog. setUp swaps AppContext's
 * view factory, view manager, application context and project manager for test values, and builds
 * one DiagramView on an empty diagram in a fresh store; tearDown puts the saved values back. run
 * starts a Swing timer and then executes the OpenGridDialog command on the event thread. When the
 * timer sees the showing GridDialog, it ticks every checkbox, types the two intervals and clicks
 * the named button. The tests then read the view's grid mode and the viewer's GridSettings to see
 * that OK applied the values and Cancel left them unchanged.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ViewManager;
import JP.co.obnevio.caddies.jomt.jview.ViewPeerFactory;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.GridDialog;
import unnamed.GridElement;
import unnamed.GridSettings;

/**
 * 格子点の設定: ダイアログで入れた表示と間隔が、開いている図エディタの格子に適用されます。
 */
class OpenGridDialogCommandTest {

    /**
     * AppContext values replaced in setUp. tearDown skips all restoring while this is null, which
     * is the case when the headless assumption aborts setUp before it is assigned.
     */
    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private ViewPeerFactory savedFactory;

    private ViewManager savedViewManager;

    /**
     * The only editor under test. The anonymous ApplicationContext returns it both as the current
     * view and as the single open editor, so the command can reach only this view.
     */
    private DiagramView view;

    /**
     * The text of the first text field at the moment each dialog was handled, one entry per
     * dialog. The OK test expects exactly one entry, "10", which is the X interval before any
     * change.
     */
    private final List<String> shown = new ArrayList<>();

    @BeforeEach
    void setUp() {
        // Opening the dialog needs a display, so without one the test is skipped rather than
        // failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        savedFactory = AppContext.viewFactory;
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        savedViewManager = AppContext.viewManager;
        AppContext.viewManager = ViewManager.getInstance();
        savedContext = AppContext.applicationContext;
        // These overrides read the view field when they are called, not when they are created, so
        // they answer correctly even though view is assigned only at the end of setUp.
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }

            @Override
            public List getOpenEditors() {
                return Collections.singletonList(view);
            }
        };
        JomtEntityStore store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        // The previous current project is kept so tearDown can make it current again.
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // The root model and the diagram are created in one transaction, and the diagram is put
        // into the root's namespace before the commit.
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        new SimpleDiagram(store, diagram).setNamespace(root, diagram);
        store.commitTransaction();
        view = new DiagramView(new DiagramViewInfo(diagram, new unnamed.CoordinateConverter()), null);
    }

    @AfterEach
    void tearDown() {
        if (savedManager == null) {
            return;
        }
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.applicationContext = savedContext;
        AppContext.viewManager = savedViewManager;
        AppContext.viewFactory = savedFactory;
    }

    /** ダイアログが開いたら、開いたときの横の間隔を覚え、格子点を表示にして間隔を入れ、button を押す。 */
    private void run(String x, String y, String button) throws Exception {
        // Everything runs inside invokeAndWait on the event thread. The timer is started before
        // the command executes, so its polling is already scheduled when the dialog appears.
        // invokeAndWait returns only after execute returns.
        SwingUtilities.invokeAndWait(() -> {
            Timer timer = new Timer(50, null);
            // Fires every 50 ms and scans all windows. It stops itself at the first showing
            // GridDialog, so the dialog is filled in only once.
            timer.addActionListener(e -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof GridDialog && w.isShowing()) {
                        timer.stop();
                        // components flattens the whole component tree. The first JTextField in
                        // that order is taken as the X interval and the second as the Y interval.
                        // Ticking every JCheckBox turns the grid display on.
                        List<Component> all = components(w);
                        List<JTextField> fields = new ArrayList<>();
                        for (Component c : all) {
                            if (c instanceof JTextField) {
                                fields.add((JTextField) c);
                            } else if (c instanceof JCheckBox) {
                                ((JCheckBox) c).setSelected(true);
                            }
                        }
                        // The X value is recorded before it is overwritten, which is what lets the
                        // OK test check the starting interval.
                        shown.add(fields.get(0).getText());
                        fields.get(0).setText(x);
                        fields.get(1).setText(y);
                        // The button is found by the look-and-feel text for the given key; for
                        // example, "OptionPane.okButtonText" yields the OK label. Every button
                        // with that text is clicked.
                        for (Component c : all) {
                            if (c instanceof AbstractButton
                                    && UIManager.getString(button).equals(((AbstractButton) c).getText())) {
                                ((AbstractButton) c).doClick();
                            }
                        }
                    }
                }
            });
            timer.start();
            CommandExecutor.getInstance().execute(CommandFactory.createCommand("OpenGridDialog"));
        });
    }

    @Test
    void okShowsTheGridOfTheOpenEditorsWithTheEnteredIntervalsRaisedToAtLeastOne() throws Exception {
        GridElement grid = view.getViewer().getGrid();
        // The grid starts hidden, so a shown grid afterwards can only come from the dialog.
        assertFalse(grid.isShown());

        // Y is 0.5, which is below one, so the expected outcome is Y raised to 1.0 while X stays
        // at 20.0.
        run("20", "0.5", "OptionPane.okButtonText");

        assertEquals(List.of("10"), shown);
        assertTrue(view.getViewInfo().isGridMode());
        assertTrue(grid.isShown());
        GridSettings settings = view.getViewer().getGridSettings();
        assertEquals(20.0, settings.getGridIntervalX());
        assertEquals(1.0, settings.getGridIntervalY());
    }

    @Test
    void cancelLeavesTheGridAsItWas() throws Exception {
        // Even though 30 is entered, Cancel must leave grid mode off and the X interval at its
        // starting 10.0.
        run("30", "30", "OptionPane.cancelButtonText");

        assertFalse(view.getViewInfo().isGridMode());
        assertEquals(10.0, view.getViewer().getGridSettings().getGridIntervalX());
    }

    /**
     * Depth-first, parent before children. The order of the text fields therefore follows the
     * nesting of the dialog's layout.
     */
    private static List<Component> components(Container parent) {
        List<Component> all = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            all.add(c);
            if (c instanceof Container) {
                all.addAll(components((Container) c));
            }
        }
        return all;
    }
}
