/*
 * Drives Tool > Check Invalid Models through the real menu built by BarFactory and checks what the
 * correction pass does to a broken model. setUp builds a root with classes A and B, an attribute b
 * on A typed by B, and an "entity" stereotype on A. runFromToolMenu clicks the menu item on the
 * event dispatch thread while a Swing timer answers each option pane with yes and records its
 * message. A store listener records which links are mended after each commit, so the order in
 * which the corrections are applied can be checked.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tool &gt; Check Invalid Models on a project with inconsistencies for the correction commands.
 * The confirmations are answered "yes" (in batch mode they are skipped and the check ends).
 */
class CheckAllInvalidModelCommandTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    /**
     * Messages of the option panes, in the order the timer answered them.
     */
    private final List<String> dialogs = new ArrayList<>();

    /** after each commit: which of the broken links are mended */
    private final List<String> commits = new ArrayList<>();

    private UModel root;

    private UClassifier orphan;

    private UClassifier a;

    private UClassifier b;

    private UAttribute attribute;

    @BeforeEach
    void setUp() {
        // Batch mode is not switched on here, so the confirmation dialogs do appear and are
        // answered by the timer.
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));

        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        a = new SimpleClassifier(store).createClassifier(root, "A");
        b = new SimpleClassifier(store).createClassifier(root, "B");
        attribute = new SimpleAttribute(store).createAttribute(a, b, "b");
        new SimpleClassifier(store, a).addStereotype("entity");
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.applicationContext = savedContext;
    }

    @Test
    void eachBrokenLinkIsMendedByItsOwnCorrectionTransaction() throws Exception {
        store.beginTransaction();
        // two classes of one name: the check finds the model invalid
        UClassifier dup = new SimpleClassifier(store).createClassifier(root, "C");
        // Renamed after creation, so root now holds two classifiers named A.
        dup.setNameString("A");
        // a class in no package, on no diagram, used by nothing
        orphan = new UClassImp();
        orphan.setNameString("Orphan");
        // Added to the store only, with no namespace, so it belongs to no package.
        store.add((UClassImp) orphan);
        // a second stereotype of the same name on A
        JSimpleStereotype second = new JSimpleStereotype(store);
        second.createStereotype(a);
        second.setName("entity");
        store.commitTransaction();
        // the type forgets its attribute
        b.getTypeInv().remove(attribute);
        // Registered after the broken state is in place, so the break itself is never recorded.
        store.addEntityStoreListener(e -> {
            // Notifications inside a transaction are skipped, so each entry is the state after a
            // full commit: "unused type " means the orphan is gone and the attribute is back on B,
            // while A still has two stereotypes.
            if (!store.isInTransaction()) {
                commits.add((store.contains(orphan) ? "" : "unused ")
                        + (b.getTypeInv().contains(attribute) ? "type " : "")
                        + (a.getStereotypes().size() == 1 ? "stereotype" : ""));
            }
        });

        runFromToolMenu();

        // The start confirmation, the prompt to continue once invalid models are found, and the
        // success message, in that order.
        assertEquals(List.of("Check model?", "Continue check model?", "Success correct model."), dialogs);
        assertFalse(store.isInTransaction());
        assertFalse(store.contains(orphan));
        assertTrue(b.getTypeInv().contains(attribute));
        assertEquals(1, a.getStereotypes().size());
        assertEquals("entity", a.getStereotypeString());
        assertFalse(store.contains(second.getModelElement()));
        // each mend appears with one commit, in the order Check Invalid Models runs them
        int unused = firstWith("unused");
        int type = firstWith("type");
        int stereotype = firstWith("stereotype");
        assertTrue(unused < type && type < stereotype, commits.toString());
        assertEquals("unused ", commits.get(unused));
        assertEquals("unused type ", commits.get(type));
        assertEquals("unused type stereotype", commits.get(stereotype));
    }

    @Test
    void aCleanProjectIsLeftAsItWas() throws Exception {
        // The entity count taken before the run shows the check on a valid model neither adds nor
        // removes anything.
        int entities = store.getEntities().size();
        store.addEntityStoreListener(e -> commits.add("commit"));

        runFromToolMenu();

        // With nothing invalid, the check ends after the start confirmation with the quit message
        // and makes no commit.
        assertEquals(List.of("Check model?", "Quit check model."), dialogs);
        assertEquals(List.of(), commits);
        assertEquals(entities, store.getEntities().size());
    }

    private int firstWith(String mended) {
        for (int i = 0; i < commits.size(); i++) {
            if (commits.get(i).contains(mended)) {
                return i;
            }
        }
        return -1;
    }

    /** clicks Tool &gt; Check Invalid Models on the EDT and answers each dialog with yes/OK */
    private void runFromToolMenu() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Fires every 20 ms on the event dispatch thread; it keeps running while doClick waits
            // inside a modal dialog, because a modal dialog keeps pumping events.
            Timer answer = new Timer(20, e -> {
                for (Window w : Window.getWindows()) {
                    JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w) : null;
                    // Only panes whose value is still UNINITIALIZED_VALUE are recorded, so a
                    // dialog seen on several ticks is counted once.
                    if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                        dialogs.add(String.valueOf(pane.getMessage()));
                        pane.setValue(JOptionPane.YES_OPTION);
                    }
                }
            });
            answer.start();
            try {
                JMenu tool = new BarFactory(ManagementView.getBarResource())
                        .createMenu("managementview.menu.tool");
                for (Component c : tool.getMenuComponents()) {
                    // Menu items are matched by component name, and every match is clicked.
                    if ("managementview.menu.tool.check_all_invalid_model".equals(c.getName())) {
                        ((JMenuItem) c).doClick();
                    }
                }
            } finally {
                // Stopped in finally, so a failure while clicking does not leave the timer
                // answering dialogs in later tests.
                answer.stop();
            }
        });
    }

    /**
     * Depth-first search through nested containers that returns the first JOptionPane found, or
     * null when there is none.
     */
    private static JOptionPane find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            if (child instanceof Container) {
                JOptionPane pane = find((Container) child);
                if (pane != null) {
                    return pane;
                }
            }
        }
        return null;
    }
}
