/*
 * Runs collaboration-server commands through the CommandExecutor against a server started in
 * process before each test, with three users, one group, three projects and two packages under
 * "orders". Batch mode is on during each test, and afterwards the saved application context is put
 * back and the server manager's client, connection, remote and admin client are cleared, since
 * they are static and shared. Most tests build a command, execute it and read its result or error
 * back from the command object, then check the server through its own getters or a new client. The
 * lock test drives the LockDialog on the event thread and needs a display; the others do not.
 */
package JP.co.obnevio.caddies.jomt.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.util.ByteStringCodec;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjWSCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.RemoveGroupWSCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.RemoveUserWSCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SeeProjectsCommand;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.LockDialog;
import JP.co.obnevio.caddies.jomt.jview.LockSession;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.Lock;
import unnamed.LockableItem;
import unnamed.GroupDeletedException;
import unnamed.PackageNode;
import unnamed.ServerEntry;
import unnamed.ServerMember;

/**
 * The collaboration-server jobs against the in-process stand-in server at localhost: the projects
 * a user may see, a backup, and a lock taken in the lock dialog.
 */
class ServerCommandsTest {

    /**
     * Every test's server listens on this localhost URL on port 8087, and the commands are given
     * the same host and port.
     */
    private static final String URL = ServerUrls.buildUrl(false, "localhost", "8087");

    /**
     * setUp starts a new server for each test; some tests restart it to end every session.
     */
    private CollaborationServer server;

    /**
     * Some tests replace the application context, so the one in place before the test is kept here
     * and restored in tearDown.
     */
    private ApplicationContext savedContext;

    @BeforeEach
    void setUp() throws Exception {
        server = CollaborationServer.start(URL);
        // bob is in no project himself and reaches "billing" only through "designers"; alice is in
        // "orders" and carol in "hr".
        server.addMember("u1", "alice", "pw");
        server.addMember("u2", "bob", "secret");
        server.addMember("u3", "carol", "c");
        server.addEntry("designers", new String[] {"u2"});
        server.addProject("orders", new String[] {"u1"});
        server.addPackage("orders", "orders::domain");
        server.addPackage("orders", "orders::domain::sales");
        server.addProject("billing", new String[] {"designers"});
        server.addProject("hr", new String[] {"u3"});
        savedContext = AppContext.applicationContext;
        AppContext.setBatchMode(true);
    }

    @AfterEach
    void tearDown() {
        // Undoes setUp and any state a test installed, so each test starts with no client,
        // connection, remote or admin client.
        AppContext.setBatchMode(false);
        AppContext.applicationContext = savedContext;
        AppContext.serverManager.setClient(null);
        AppContext.serverManager.setConnection(null);
        AppContext.serverManager.setRemote(null);
        // The cast on null picks the setAdminClient parameter type.
        AppContext.serverManager.setAdminClient((AdminClient) null);
    }

    /**
     * Passwords reach server.login as their UTF-8 bytes encoded by ByteStringCodec.
     */
    private static String encode(String password) {
        return ByteStringCodec.encode(password.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void seeProjectsListsOnlyTheProjectsTheUserIsAMemberOfDirectlyOrThroughAnEntry() {
        // The group gives bob exactly "billing", and the length check shows the result holds no
        // empty slots for the projects he cannot see.
        SeeProjectsCommand bob = new SeeProjectsCommand("localhost", "8087", false, "bob", "secret");
        CommandExecutor.getInstance().execute(bob);
        assertNull(bob.getError());
        assertEquals(1, bob.getProjects().length, "one project, no empty slots");
        assertEquals("billing", bob.getProjects()[0].getName());

        SeeProjectsCommand alice = new SeeProjectsCommand("localhost", "8087", false, "alice", "pw");
        CommandExecutor.getInstance().execute(alice);
        assertEquals("orders", alice.getProjects()[0].getName());
        assertEquals(1, alice.getProjects().length);

        // A wrong password leaves an error on the command and its project list null.
        SeeProjectsCommand wrong = new SeeProjectsCommand("localhost", "8087", false, "bob", "pw");
        CommandExecutor.getInstance().execute(wrong);
        assertNotNull(wrong.getError(), "the server refuses a wrong password");
        assertNull(wrong.getProjects());
    }

    @Test
    void aProjectGoneFromTheServerIsSkippedAndTheOthersStillListed() {
        SeeProjectsCommand bob = new SeeProjectsCommand("localhost", "8087", false, "bob", "secret");
        // The server has no project "gone", so that node is dropped and only "billing" is
        // returned.
        PackageNode[] found = bob.filterProjects("bob",
                new PackageNode[] {new PackageNode("gone", "gone"), new PackageNode("billing", "billing")});
        assertEquals(1, found.length);
        assertEquals("billing", found[0].getName());
    }

    @Test
    void backUpWSBacksTheServerUpAndDropsTheConnectionWhenTheSessionIsGone() throws Exception {
        // A new ApplicationContext replaces the saved one for this test; tearDown puts the old one
        // back.
        AppContext.applicationContext = new ApplicationContext();
        // With no client or connection set yet, the command makes no backup.
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("BackUpWS"));
        assertEquals(0, server.getBackups().size(), "no backup before a login");

        ServerConnection conn = new ServerConnection(URL);
        // The client and the connection are both given to the manager; BackUpWS uses the two
        // together.
        ServerClient client = new ServerClient(conn, "alice", server.login("alice", encode("pw")));
        AppContext.serverManager.setClient(client);
        AppContext.serverManager.setConnection(conn);

        BaseCommand cmd = CommandFactory.createCommand("BackUpWS");
        CommandExecutor.getInstance().execute(cmd);
        assertEquals(1, server.getBackups().size());
        Map backup = (Map) server.getBackups().get(0);
        // The backup maps project names to item arrays; "orders" has three items: the project
        // itself and its two packages.
        assertEquals(3, ((LockableItem[]) backup.get("orders")).length);

        // After the restart alice's key is no longer valid, so the third run makes no backup and
        // drops both the client's key and the manager's connection.
        server.restart();
        CommandExecutor.getInstance().execute(CommandFactory.createCommand("BackUpWS"));
        assertEquals(1, server.getBackups().size(), "no backup without a session");
        assertNull(client.getSessionKey(), "the lost session's key is dropped");
        assertNull(AppContext.serverManager.connection);
    }

    @Test
    void aLockTakenInTheLockDialogIsKeptByTheServerAndShownAsLocked() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        ServerConnection conn = new ServerConnection(URL);
        // alice's session on this connection becomes the manager's remote server.
        RemoteServer alice = new RemoteServer(conn, "alice", server.login("alice", encode("pw")));
        AppContext.serverManager.setRemote(alice);
        PackageNode orders = new PackageNode("orders", "orders");

        SwingUtilities.invokeAndWait(() -> {
            try {
                // The session lists the items of project "orders", and the dialog is opened for
                // the item at "orders::domain", which item() finds among them.
                LockSession session = new LockSession(alice, orders, false);
                LockDialog dialog = new LockDialog((Frame) null, session, item(session, "orders::domain"));
                JRadioButton radio = (JRadioButton) find(dialog, "Lock");
                // A press and a release at (2, 2) go to the radio button, so its selection changes
                // through its mouse handling, not through doClick.
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    radio.dispatchEvent(new MouseEvent(radio, id, 0, InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false,
                            MouseEvent.BUTTON1));
                }
                assertTrue(radio.isSelected());
                ((AbstractButton) findCommand(dialog, "OK")).doClick();
                assertEquals(1, dialog.getResult());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The lock is read back from the server over the connection: alice holds type 1 on
        // "orders::domain", and the sales package below it has no lock.
        LockableItem[] items = conn.getItems(orders);
        Lock lock = itemOf(items, "orders::domain").getLock();
        assertEquals("alice", lock.getUser());
        assertEquals(1, lock.getType(), "the server's Read Lock");
        assertNull(itemOf(items, "orders::domain::sales").getLock());

        // bob gets his own session on the same connection, so the dialog shows alice's lock as
        // seen by another user.
        RemoteServer bob = new RemoteServer(conn, "bob", server.login("bob", encode("secret")));
        SwingUtilities.invokeAndWait(() -> {
            try {
                LockSession session = new LockSession(bob, orders, false);
                LockDialog dialog = new LockDialog((Frame) null, session, item(session, "orders::domain"));
                JRadioButton radio = (JRadioButton) find(dialog, "Lock");
                assertTrue(radio.isSelected(), "shown as locked");
                assertFalse(radio.isEnabled(), "another user's lock cannot be changed");
                assertTrue(((JTextArea) findTextArea(dialog)).getText().contains("alice"));
                // The dialog is disposed without OK, so bob's view changes nothing on the server.
                dialog.dispose();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    void removeUserWSRemovesTheUserFromTheServer() throws Exception {
        ServerClient admin = adminClient();
        // The member is named by user name alone; after the removal only alice and bob are left,
        // in the server's order.
        RemoveUserWSCommand remove = new RemoveUserWSCommand(new ServerMember("carol"));
        CommandExecutor.getInstance().execute(remove);
        assertNull(remove.getError());
        assertEquals(List.of("alice", "bob"), userNames(admin));
    }

    @Test
    void removeGroupWSRemovesTheEntryAndASecondRemovalIsRefused() throws Exception {
        ServerClient admin = adminClient();
        // "designers" is the only group, so index 0 is that group.
        RemoveGroupWSCommand remove = new RemoveGroupWSCommand(admin.getGroups()[0]);
        CommandExecutor.getInstance().execute(remove);
        assertNull(remove.getError());
        assertEquals(0, admin.getGroups().length);

        // A new entry with the same name is removed again; the command records a
        // GroupDeletedException as its error instead of throwing it.
        RemoveGroupWSCommand again = new RemoveGroupWSCommand(new ServerEntry("designers", new String[0]));
        CommandExecutor.getInstance().execute(again);
        assertTrue(again.getError() instanceof GroupDeletedException);
    }

    @Test
    void openPrjWSAsTheAdminToolDoesMakesTheFilesProjectCurrentOrNamesWhyNot(@TempDir Path dir) throws Exception {
        // The file to open holds one package, "Stock", under its root model.
        JomtEntityStore saved = new JomtEntityStore();
        saved.beginTransaction();
        saved.addModel(JomtEntityStore.PROJECT_MODEL, new SimpleModel(saved).createRootModel());
        new SimplePackage(saved).createPackage(saved.getRootModel(), "Stock");
        saved.commitTransaction();
        File file = dir.resolve("stock.asta").toFile();
        saved.save(file.getPath());
        // Opening a file replaces the current project, so the one in place before is restored in
        // the finally block.
        Project before = AppContext.projectManager.getCurrentProject();
        try {
            OpenPrjWSCommand open = new OpenPrjWSCommand();
            open.setArgument(file.getPath());
            // Admin mode is set, and with no view update and no recent-file entry the command
            // leaves the window and the recent-file list alone.
            open.setAdminMode(true);
            open.setUpdateView(false);
            open.setAddToRecentFiles(false);
            CommandExecutor.getInstance().execute(open);

            // getVmException holds the name of the exception's class, and an empty string when the
            // open succeeded.
            assertEquals("", open.getVmException());
            JomtEntityStore doc = AppContext.projectManager.getCurrentProject().doc;
            assertEquals(file.getAbsolutePath(), doc.getFilePath());
            assertEquals(1, doc.getRootModel().getOwnedElements(new UName("Stock")).size());

            // The same command object is reused with a path that does not exist, so it records
            // FileNotFoundException.
            open.setArgument(dir.resolve("none.asta").toString());
            CommandExecutor.getInstance().execute(open);
            assertEquals("java.io.FileNotFoundException", open.getVmException());
        } finally {
            AppContext.projectManager.setCurrentProject(before);
        }
    }

    /**
     * Any valid session serves here: alice's login is installed as the admin client and returned
     * for the checks.
     */
    private ServerClient adminClient() throws Exception {
        ServerConnection conn = new ServerConnection(URL);
        ServerClient admin = new ServerClient(conn, "alice", server.login("alice", encode("pw")));
        AppContext.serverManager.setAdminClient(admin);
        return admin;
    }

    /**
     * Collects user names in the order the server returns its users.
     */
    private static List<String> userNames(ServerClient admin) throws Exception {
        List<String> names = new ArrayList<>();
        for (ServerMember member : admin.getUsers()) {
            names.add(member.getUserName());
        }
        return names;
    }

    private static LockableItem item(LockSession session, String path) {
        return itemOf(session.getLockItems(), path);
    }

    /**
     * Linear search for the item whose path matches exactly; null when none matches.
     */
    private static LockableItem itemOf(LockableItem[] items, String path) {
        for (LockableItem item : items) {
            if (item.getPath().equals(path)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first button showing exactly this text; null when none is found.
     */
    private static Component find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return child;
            }
            Component found = child instanceof Container ? find((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Same search as find, but it matches a button's action command, not its text.
     */
    private static Component findCommand(Container c, String command) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand())) {
                return child;
            }
            Component found = child instanceof Container ? findCommand((Container) child, command) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first JTextArea in depth-first order; the lock dialog's text area shows who
     * holds the lock.
     */
    private static Component findTextArea(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextArea) {
                return child;
            }
            Component found = child instanceof Container ? findTextArea((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
