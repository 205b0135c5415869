/*
 * Checks the version check dialog against a version list served by an HTTP server inside the test
 * process. The test points the version URL preference at the server, opens the dialog on the event
 * thread and reads its table. It then stops the server and opens the dialog again to see it empty.
 * Both tests swap the global preferences for a store in a temporary directory and restore them in
 * a finally block.
 */
package JP.co.obnevio.caddies.jomt.jview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jutil.VersionChecker;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The version check dialog lists the versions that the version list at the configured URL (a local
 * HTTP server here) names, with whether each can be used; without the list it opens empty.
 */
class CheckVersionDialogTest {

    @TempDir
    Path dir;

    @Test
    void theDialogListsThePublishedVersionsAndWhetherEachCanBeUsed() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Bound to the loopback address with port 0, so the system picks a free port, which is
        // read back when the URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/versions", exchange -> {
            // A comment line starting with '#', then one tab-separated row per version: the
            // version, a date and a true/false usable flag.
            byte[] body = "# version list\n2.0\t2026-10-01\tfalse\n1.5\t2026-04-02\ttrue\n"
                .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        PreferenceStore saved = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        // Set before any dialog is built, so each dialog created below fetches its list from this
        // server.
        AppContext.preferences.setString(VersionChecker.URL_KEY,
            "http://localhost:" + http.getAddress().getPort() + "/versions");
        try {
            SwingUtilities.invokeAndWait(() -> {
                CheckVersionDialog dialog = new CheckVersionDialog(null);
                assertTrue(dialog.hasVersionRows());
                JTable table = ((VersionListDialog) dialog.mainComponent).getTable();
                // Two rows: the comment line is not counted as a version.
                assertEquals(2, table.getRowCount());
                assertEquals("2.0", table.getValueAt(0, 0));
                assertEquals("2026-10-01", table.getValueAt(0, 1));
                // no licence here: "can use" follows the list
                assertEquals(ErrorReporter.getText("ui.check_version_dialog_can_use_n.label"), table.getValueAt(0, 2));
                assertEquals(ErrorReporter.getText("ui.check_version_dialog_can_use_y.label"), table.getValueAt(1, 2));
                dialog.okButton.doClick();
                assertTrue(dialog.isOk());
            });
            // With the server stopped, fetching the list fails, and the dialog is still expected
            // to open, just without rows.
            http.stop(0);
            SwingUtilities.invokeAndWait(() -> {
                CheckVersionDialog dialog = new CheckVersionDialog(null);
                assertFalse(dialog.hasVersionRows(), "no server: the dialog opens with no rows");
                dialog.dispose();
            });
        } finally {
            // Stopped here as well, so the server also shuts down when an assertion above fails.
            http.stop(0);
            AppContext.preferences = saved;
        }
    }

    @Test
    void aVersionListUrlWithoutSchemeOpensTheDialogWithNoRows() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        PreferenceStore saved = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        // A bare relative name without a scheme such as http:, and the dialog must still open,
        // with an empty table.
        AppContext.preferences.setString(VersionChecker.URL_KEY, "versions.txt");
        try {
            SwingUtilities.invokeAndWait(() -> {
                CheckVersionDialog dialog = new CheckVersionDialog(null);
                assertFalse(dialog.hasVersionRows());
                dialog.dispose();
            });
        } finally {
            AppContext.preferences = saved;
        }
    }
}
