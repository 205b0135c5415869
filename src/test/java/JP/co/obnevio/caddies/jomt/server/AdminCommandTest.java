/*
 * Starts a collaboration server in process, logs an administrator in directly and installs that
 * client as the application's admin client. It then runs the "Admin" command by name on the event
 * thread and answers its windows from the test thread. The helpers poll in 50 ms steps for up to
 * 200 tries, about ten seconds, and do every component lookup and click on the event thread. After
 * each admin action the command shows a message box and then a new AdminDialog, which the test
 * picks up again and checks against the server's own getters. The finally blocks dispose the main
 * window and clear the admin client and the default dialog owner, which are static and shared.
 */
package JP.co.obnevio.caddies.jomt.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.util.ByteStringCodec;
import JP.co.obnevio.caddies.jomt.Jude;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.AdminDialog;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.DialogUtil;
import unnamed.LockableItem;

/**
 * Server administration (Admin by name) on the stand-in server, driven in its dialog as an
 * administrator would: a user deleted, a project file added for a user, and a lost session.
 */
class AdminCommandTest {

    /**
     * Both tests start their server at this localhost URL on port 8089 and connect to it there.
     */
    private static final String URL = ServerUrls.buildUrl(false, "localhost", "8089");

    @TempDir
    Path dir;

    @Test
    void theAdministratorDeletesAUserAndAddsAProjectFileForAnotherUser() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Members are given as id, name and password; u2 (bob) belongs to the group "designers",
        // and u1 (alice) to the project "orders".
        CollaborationServer server = CollaborationServer.start(URL);
        server.addMember("u0", "admin", "pw");
        server.addMember("u1", "alice", "a");
        server.addMember("u2", "bob", "b");
        server.addEntry("designers", new String[] {"u2"});
        server.addProject("orders", new String[] {"u1"});
        // The uploaded file holds one package, "Sales", which later appears on the server as
        // "shop::Sales".
        File file = saveProjectWithPackage("Sales");
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        // The application starts without a file argument, and login closes any current project, so
        // no project is open when Admin runs.
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[0]));
        ServerClient admin = login(server);
        try {
            // The command blocks its event-thread task while its modal dialogs are up; tasks sent
            // through on() still run inside the modal loop, which is how the test drives the
            // dialog.
            boolean[] done = run();
            AdminDialog dialog = waitFor(AdminDialog.class);
            on(() -> {
                // Tab index 2 is the Users tab, and the third JList in the dialog's component
                // tree, counted in tree order, holds the user names.
                tabs(dialog).setSelectedIndex(2);
                JList users = lists(dialog).get(2);
                users.setSelectedValue("bob", false);
                // Several buttons read "Delete", so the second one in tree order is pressed.
                return click(dialog, "Delete", 1);
            });
            assertEquals(ErrorReporter.getMessage("app", "delete_user.message", null), dismissMessage());
            // After OK the command shows a new AdminDialog, which has to be looked up again.
            AdminDialog second = waitFor(AdminDialog.class);
            assertEquals(2, on(() -> tabs(second).getSelectedIndex()), "the Users tab again");
            assertEquals(2, on(() -> lists(second).get(2).getModel().getSize()), "admin and alice left");
            assertEquals(2, server.getMembers(admin.getSessionKey()).length);
            // Deleting bob also takes u2 out of "designers", leaving that group with no member
            // ids.
            assertEquals(0, server.getServerEntries()[0].getMemberIds().length, "bob left his group");

            on(() -> {
                tabs(second).setSelectedIndex(0);
                // The project tab's first field takes the project name and its second the file
                // path, and the combo box chooses alice as a member.
                fields(second).get(0).setText("shop");
                ((JComboBox) all(second, JComboBox.class).get(0)).setSelectedItem("alice");
                fields(second).get(1).setText(file.getPath());
                return click(second, "Add", 0);
            });
            assertEquals(ErrorReporter.getMessage("app", "add_project.message", null), dismissMessage());
            AdminDialog third = waitFor(AdminDialog.class);
            assertEquals(Arrays.asList("orders", "shop"), Arrays.asList(server.getProjectNames(admin.getSessionKey())));
            LockableItem[] items = server.getItems("shop");
            // Item 0 is the project itself, whose first member is u1 (alice), and item 1 is the
            // uploaded package.
            assertEquals("shop::Sales", items[1].getPath());
            assertEquals("u1", items[0].getMembers()[0].getId(), "alice takes part");
            assertNull(AppContext.projectManager.getCurrentProject(), "the project file is closed again");
            // Closing the dialog ends the command, so its task returns and sets the flag that
            // waitUntil polls.
            on(() -> click(third, "Close", 0));
            waitUntil(done);
        } finally {
            SwingUtilities.invokeAndWait(() -> jude.getManagementView().dispose());
            AppContext.serverManager.setAdminClient(null);
            DialogUtil.setDefaultOwner(null);
        }
    }

    @Test
    void aLostSessionEndsTheAdministrationAndDropsTheAdminLogin() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        CollaborationServer server = CollaborationServer.start(URL);
        server.addMember("u0", "admin", "pw");
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[0]));
        ServerClient admin = login(server);
        try {
            // The restart happens before the command runs, so the key the admin client holds no
            // longer matches a server session.
            server.restart();
            boolean[] done = run();
            assertEquals(ErrorReporter.getMessage("app", "cannot_connect.message", null), dismissMessage());
            waitUntil(done);
            // After the failed call the command has cleared the manager's admin client and the
            // client's own session key.
            assertNull(AppContext.serverManager.adminClient);
            assertNull(admin.getSessionKey());
        } finally {
            SwingUtilities.invokeAndWait(() -> jude.getManagementView().dispose());
            AppContext.serverManager.setAdminClient(null);
            DialogUtil.setDefaultOwner(null);
        }
    }

    /**
     * Logs in the administrator straight against the server and installs the resulting client as
     * the application's admin client.
     */
    private static ServerClient login(CollaborationServer server) throws Exception {
        Project current = AppContext.projectManager.getCurrentProject();
        if (current != null) {
            AppContext.projectManager.closeProject(current);
        }
        // The password is sent as its UTF-8 bytes encoded by ByteStringCodec, not as the plain
        // string.
        String key = server.login("admin", ByteStringCodec.encode("pw".getBytes(StandardCharsets.UTF_8)));
        ServerClient admin = new ServerClient(new ServerConnection(URL), "admin", key);
        AppContext.serverManager.setAdminClient(admin);
        return admin;
    }

    /** Runs "Admin" by name on the event thread; the returned flag is set when it ends. */
    private static boolean[] run() {
        // The flag is written on the event thread after execute returns and read on the test
        // thread by waitUntil.
        boolean[] done = new boolean[1];
        SwingUtilities.invokeLater(() -> {
            CommandExecutor.getInstance().execute(CommandFactory.createCommand("Admin"));
            done[0] = true;
        });
        return done;
    }

    private File saveProjectWithPackage(String name) throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        new SimplePackage(store).createPackage(root, name);
        store.commitTransaction();
        File file = dir.resolve("shop.asta").toFile();
        store.save(file.getPath());
        return file;
    }

    /**
     * Runs the task on the event thread and waits for it; a checked exception becomes an
     * AssertionError, which invokeAndWait passes back wrapped in an InvocationTargetException, so
     * the test fails.
     */
    private static <T> T on(Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The unchecked cast takes the type the caller expects; tasks such as click return null.
        return (T) result[0];
    }

    /**
     * Returns the first showing window of the type, in Window.getWindows order, or fails after 200
     * tries of 50 ms.
     */
    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void waitUntil(boolean[] done) throws Exception {
        // The loop stops as soon as the flag is set; if it never is, the assertion after about ten
        // seconds fails the test.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(50);
        }
        assertTrue(done[0], "the command ended");
    }

    /** Closes the message box shown by the command with OK and returns its text. */
    private static Object dismissMessage() throws Exception {
        for (int i = 0; i < 200; i++) {
            Object text = on(() -> {
                for (Window w : Window.getWindows()) {
                    // Hidden windows are skipped, so an option pane that was already closed is not
                    // found a second time.
                    List panes = w.isShowing() ? all(w, JOptionPane.class) : new ArrayList();
                    if (!panes.isEmpty()) {
                        JOptionPane pane = (JOptionPane) panes.get(0);
                        // Setting the value on a pane shown in a dialog closes that dialog and
                        // lets the command continue.
                        pane.setValue(JOptionPane.OK_OPTION);
                        return pane.getMessage();
                    }
                }
                return null;
            });
            if (text != null) {
                return text;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message");
    }

    private static JTabbedPane tabs(Container c) {
        return (JTabbedPane) all(c, JTabbedPane.class).get(0);
    }

    private static List<JList> lists(Container c) {
        return (List) all(c, JList.class);
    }

    private static List<JTextField> fields(Container c) {
        return (List) all(c, JTextField.class);
    }

    /**
     * Collects buttons with exactly this text in tree order and presses the one at the index;
     * fewer matches throw IndexOutOfBoundsException, and the null return lets on() call it as a
     * task.
     */
    private static Object click(Container c, String text, int index) {
        List found = new ArrayList();
        for (Object b : all(c, AbstractButton.class)) {
            if (text.equals(((AbstractButton) b).getText())) {
                found.add(b);
            }
        }
        ((AbstractButton) found.get(index)).doClick();
        return null;
    }

    /**
     * Depth-first and pre-order: a match is added before its own children are searched, and
     * matching containers are searched as well.
     */
    private static List all(Container c, Class type) {
        List result = new ArrayList();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                result.add(child);
            }
            if (child instanceof Container) {
                result.addAll(all((Container) child, type));
            }
        }
        return result;
    }
}
