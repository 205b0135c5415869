/*
 * Tests the editor tabs of the main window on real Swing components. Each test opens a
 * ManagementView through openMainWindow, adds DiagramView editors as tabs on the event thread,
 * runs commands or checks which editor is current, and disposes the window in a finally block.
 * openMainWindow sets the global view factory and the preferences (a file in the test's temporary
 * directory). It then makes the new window the main frame of a fresh application context. Tests
 * are skipped when there is no display or when the configured peer class cannot be loaded.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.CoordinateConverter;

/**
 * メインウィンドウのエディタのタブ: 選んだタブの右側のエディタを閉じ、次にすべてを閉じます。
 */
class ManagementViewTest {

    @Test
    void closeCommandsCloseTheEditorsRightOfTheSelectedTabAndThenAll(@TempDir Path dir) throws Exception {
        // A one-element array so the event-thread lambdas can reach the window.
        ManagementView[] main = {openMainWindow(dir)};
        DiagramView[] editors = new DiagramView[3];
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < editors.length; i++) {
                editors[i] = new DiagramView(new DiagramViewInfo(new UDiagramImp(), new CoordinateConverter()), null);
                main[0].addEditorTab(editors[i]);
            }
            // With the first of three tabs selected, "right of the selected tab" means editors 1
            // and 2.
            main[0].selectEditor(editors[0], true);
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The "%right" variant is expected to close only the tabs after the selected one,
                // so with three tabs only editors[0] stays open.
                CommandFactory.createCommand("CloseAllDiagramEditor%right").execute();
                List open = main[0].getOpenEditors();
                assertEquals(List.of(editors[0]), open);

                // The plain command name closes every remaining tab, which leaves zero open
                // editors.
                CommandFactory.createCommand("CloseAllDiagramEditor").execute();
                assertEquals(0, main[0].getOpenEditors().size());
            });
        } finally {
            // Disposing in finally keeps a failed assertion from leaving the window open for later
            // tests.
            SwingUtilities.invokeAndWait(main[0]::dispose);
        }
    }

    @Test
    void openingAnotherEditorUnselectsTheEditorThatWasCurrent(@TempDir Path dir) throws Exception {
        ManagementView[] main = {openMainWindow(dir)};
        try {
            SwingUtilities.invokeAndWait(() -> {
                DiagramView first = new DiagramView(new DiagramViewInfo(new UDiagramImp(), new CoordinateConverter()), null);
                DiagramView second = new DiagramView(new DiagramViewInfo(new UDiagramImp(), new CoordinateConverter()), null);
                main[0].addEditorTab(first);
                main[0].addEditorTab(second);
                // Adding a tab makes it the current editor, so the tab added last (second) is
                // current and the earlier one is no longer active.
                assertEquals(second, main[0].getCurrentEditor());
                assertTrue(second.isActive());
                assertFalse(first.isActive(), "the editor opened before is no longer the selected one");
            });
        } finally {
            SwingUtilities.invokeAndWait(main[0]::dispose);
        }
    }

    private static ManagementView openMainWindow(Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The property names the peer class of the main window; if that class cannot be loaded,
        // the test is skipped instead of failing.
        assumeTrue(isBuilt(SystemSettings.getJudeProperties().getString("jude.management_view_peer")));
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        // Preferences are read from and written to a file in the temporary directory.
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        ManagementView[] main = new ManagementView[1];
        SwingUtilities.invokeAndWait(() -> {
            main[0] = new ManagementView();
            main[0].buildView();
            main[0].setVisible(true);
            // The context is made after the window is built and takes it as main frame; this is
            // the window the close commands are expected to act on.
            AppContext.applicationContext = new ApplicationContext();
            AppContext.applicationContext.setMainFrame(main[0]);
        });
        return main[0];
    }

    /**
     * Returns true only when Class.forName finds the class; loading it this way also runs its
     * static initializer.
     */
    private static boolean isBuilt(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
