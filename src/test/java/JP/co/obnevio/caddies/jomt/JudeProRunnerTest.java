/*
 * Runs JudeProRunner.main end to end on project files written into a temporary directory and
 * checks what it prints or saves. Standard error is captured before each test and restored
 * afterwards with batch mode switched off, because main and refer change that global state.
 * Projects are built directly through JomtEntityStore; refer links one project to another through
 * the open API and the add-referred-models command, and referredThenChanged then changes the
 * referred file so the refresh and update modes have something to merge. find reloads a project
 * from disk on each call, so every check sees what main saved.
 */
package JP.co.obnevio.caddies.jomt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.jomt.api.JudeOpenAPI;
import JP.co.obnevio.caddies.jomt.jcontrol.AddReferedModelsCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SetProjectFontCommand;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.ModelUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.jomt.jutil.ProjectLoader;
import JP.co.obnevio.caddies.jomt.jutil.ReferModelUtil;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JudeProRunnerTest {

    @TempDir
    Path dir;

    private PrintStream err;

    private ByteArrayOutputStream errBuffer;

    @BeforeEach
    void captureErr() {
        // Keeps the real stream so restore can put it back; otherwise later tests would write into
        // this test's buffer.
        err = System.err;
        errBuffer = new ByteArrayOutputStream();
        // Auto-flush is on, so err() sees every printed line without an explicit flush.
        System.setErr(new PrintStream(errBuffer, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restore() {
        System.setErr(err);
        // AppContext is static and main or refer may leave batch mode on, so it is reset for the
        // next test.
        AppContext.setBatchMode(false);
    }

    private String err() {
        return errBuffer.toString(StandardCharsets.UTF_8);
    }

    /** プログラムのエディタで、指定した名前のパッケージを持つプロジェクトファイルを作る。 */
    private File makeProject(String fileName, String packageName) throws Exception {
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        // The root is registered under PROJECT_MODEL before the package is created under it, all
        // inside one transaction.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        new SimplePackage(store).createPackage(root, packageName);
        store.commitTransaction();
        File file = dir.resolve(fileName).toFile();
        store.save(file.getPath());
        return file;
    }

    @Test
    void fewerThanTwoArgumentsPrintUsage() {
        // One argument is too few: main prints the usage and stops before batch mode is switched
        // on.
        JudeProRunner.main(new String[] {dir.toString()});

        assertTrue(err().contains("Usage: JP.co.obnevio.caddies.jomt.JudeProRunner"));
        assertTrue(err().contains("update-all-force"));
        assertFalse(AppContext.isBatchMode());
    }

    @Test
    void anUnsupportedVendorOnlyWarns() {
        String vendor = System.getProperty("java.vendor");
        // Only the vendor property is faked, and finally restores it even if main throws; the
        // warning is printed and main goes on to the argument check.
        System.setProperty("java.vendor", "Some Vendor");
        try {
            JudeProRunner.main(new String[] {dir.toString()});
        } finally {
            System.setProperty("java.vendor", vendor);
        }

        assertTrue(err().contains("Java Vendor: Some Vendor"));
        assertTrue(err().contains("Usage: JP.co.obnevio.caddies.jomt.JudeProRunner"));
    }

    @Test
    void javaOlderThan2503IsRefusedBeforeAnythingRuns() throws Exception {
        File project = makeProject("a.asta", "Customer");
        File out = dir.resolve("a.xml").toFile();
        String version = System.getProperty("java.version");
        // 25.0.2 is just below the 25.0.3 minimum named in the message, so main refuses before
        // batch mode is set or the output file is written.
        System.setProperty("java.version", "25.0.2");
        try {
            JudeProRunner.main(new String[] {project.getPath(), "xml", out.getPath()});
        } finally {
            System.setProperty("java.version", version);
        }

        assertTrue(err().contains("Valid Java version is 25.0.3 or higher. Java version: 25.0.2"));
        assertFalse(AppContext.isBatchMode());
        assertFalse(out.exists());
    }

    @Test
    void xmlWritesTheProjectModelWithItsNames() throws Exception {
        File project = makeProject("a.asta", "Customer");
        File out = dir.resolve("a.xml").toFile();

        // The mode is given in upper case and is still accepted; the trailing 2 goes in the
        // optional fourth position.
        JudeProRunner.main(new String[] {project.getPath(), "XML", out.getPath(), "2"});

        String xml = Files.readString(out.toPath());
        assertTrue(xml.startsWith("<?xml"));
        assertTrue(xml.contains("<Model "), xml);
        // The nested Package starts on a new line after CRLF with two spaces of indent, and keeps
        // its real name.
        assertTrue(xml.contains("\r\n  <Package ") && xml.contains("name=\"Customer\""), xml);
    }

    @Test
    void obfuscatedXmlReplacesTheElementNames() throws Exception {
        File project = makeProject("a.asta", "Customer");
        File out = dir.resolve("a.xml").toFile();

        // This mode writes the same structure with generated names, so Customer must not appear
        // and the package is called Package1.
        JudeProRunner.main(new String[] {project.getPath(), "obfuscated-xml", out.getPath()});

        String xml = Files.readString(out.toPath());
        assertTrue(xml.contains("<Package "), xml);
        assertTrue(xml.contains("name=\"Package1\""), xml);
        assertFalse(xml.contains("Customer"), xml);
    }

    /**
     * owner のプロジェクトを開き、参照モデルの追加コマンドで refered を参照先に加えて保存する。
     */
    private void refer(File owner, File refered) throws Exception {
        // Batch mode is switched on before the open API starts; restore switches it off again.
        AppContext.setBatchMode(true);
        JudeOpenAPI.getInstance().run(false);
        JudeOpenAPI.getInstance().openProject(owner.getPath());
        AddReferedModelsCommand add = new AddReferedModelsCommand();
        add.setReferPaths(new String[] {refered.getPath()});
        add.execute();
        // The command changes the open project's store, so the project is saved from there before
        // the API quits.
        AppContext.projectManager.getCurrentProject().doc.save(owner.getPath());
        JudeOpenAPI.getInstance().quit();
    }

    /** プロジェクトにパッケージを加えて保存する。 */
    private static void addPackage(File project, String name) throws Exception {
        // Loads, edits in one transaction and saves over the same file, which also moves the
        // file's modification time forward.
        JomtEntityStore store = ProjectLoader.load(project, false).doc;
        store.beginTransaction();
        new SimplePackage(store).createPackage(ModelUtil.getModel(store), name);
        store.commitTransaction();
        store.save(project.getPath());
    }

    /**
     * a が b を参照し、その後 b にパッケージ "Added" が加わったプロジェクトを作る。
     * sameFileTime なら b のファイルの更新日時は参照したときのまま (記録された日時だけが変わる)。
     */
    private File[] referredThenChanged(boolean sameFileTime) throws Exception {
        File a = makeProject("a.asta", "Local");
        File b = makeProject("b.asta", "Shared");
        refer(a, b);
        // b's file time as it was just after a was linked to it.
        long referred = b.lastModified();
        Thread.sleep(5);
        addPackage(b, "Added");
        b.setLastModified(sameFileTime ? referred : referred + 2000);
        // a does not yet have the new package, because the refer copied b as it was at that time.
        assertNull(find(a, "Added"));
        return new File[] {a, b};
    }
    private static UModelElement find(File project, String name) throws Exception {
        // Reloads the project from disk on every call and scans all owned elements by name;
        // returns the first match, or null.
        for (Iterator it = ModelUtil.getModel(ProjectLoader.load(project, true).doc).getAllOwnedElements().iterator(); it.hasNext();) {
            UModelElement e = (UModelElement) it.next();
            if (name.equals(e.getNameString())) {
                return e;
            }
        }
        return null;
    }

    @Test
    void clearForgetsTheReferredFilesAndKeepsTheirModelsEditable() throws Exception {
        File a = makeProject("a.asta", "Shared");
        File b = makeProject("b.asta", "Local");
        // Here b refers to a, the reverse of referredThenChanged, so Shared arrives in b as
        // read-only.
        refer(b, a);
        assertTrue(find(b, "Shared").isReadOnly());

        JudeProRunner.main(new String[] {b.getPath(), "clear-referred-files-information"});

        UModel model = ModelUtil.getModel(ProjectLoader.load(b, true).doc);
        // Clearing leaves a reference count of 0 and removes the first path tag, and the formerly
        // referred package becomes editable.
        assertEquals(0, ReferModelUtil.getReferFileNumber(model));
        assertNull(SimpleModelElement.getTaggedValue(model, "jude.ref_prj.path.0"));
        assertFalse(find(b, "Shared").isReadOnly());
        assertFalse(find(b, "Local").isReadOnly());
    }

    @Test
    void refreshMergesTheChangedReferredProject() throws Exception {
        File a = referredThenChanged(false)[0];

        // The refresh brings in the package added to b as read-only, while a's own package stays
        // editable.
        JudeProRunner.main(new String[] {a.getPath(), "refresh-with-referred-files"});

        assertTrue(find(a, "Added").isReadOnly());
        assertFalse(find(a, "Local").isReadOnly());
    }

    @Test
    void updateAllWalksTheDirectory() throws Exception {
        File a = referredThenChanged(false)[0];

        // When given the directory rather than a file, update-all processes the projects in it,
        // which includes a.
        JudeProRunner.main(new String[] {dir.toString(), "update-all"});

        assertTrue(find(a, "Added").isReadOnly());
    }

    @Test
    void updateAllSkipsAnUnchangedFileTimeAndForceDoesNot() throws Exception {
        File a = referredThenChanged(true)[0];

        // b's file time equals the one seen at refer, so plain update-all treats b as unchanged
        // and skips it; the force variant merges anyway.
        JudeProRunner.main(new String[] {a.getPath(), "update-all"});
        assertNull(find(a, "Added"));

        JudeProRunner.main(new String[] {a.getPath(), "update-all-force"});
        assertTrue(find(a, "Added").isReadOnly());
    }

    @Test
    void updateAllWithBuiltinTimestampsSeesTheChangeTheFileTimeHides() throws Exception {
        File a = referredThenChanged(true)[0];

        // The extra ubt argument makes update-all use the timestamps kept inside the projects,
        // which reveal the change that the file time hides.
        JudeProRunner.main(new String[] {a.getPath(), "update-all", "ubt"});

        assertTrue(find(a, "Added").isReadOnly());
    }

    @Test
    void refreshGivesMergedElementsTheTaggedValuesTheUserDefined() throws Exception {
        File a = referredThenChanged(false)[0];
        String home = System.getProperty("user.home");
        // The user settings directory follows user.home, so the definitions file goes into the
        // temporary directory and user.home is put back in finally.
        System.setProperty("user.home", dir.resolve("home").toString());
        try {
            Path definitions = Path.of(SystemSettings.getUserSettingsDirectory(), "astah_customproperty_def.properties");
            Files.createDirectories(definitions.getParent());
            // Tag 1 targets packages with the default nobody; tag 2 also requires the framework
            // stereotype, which the merged package does not have.
            Files.writeString(definitions, "tag.1.name=owner\ntag.1.target=Package\ntag.1.defaultvalue=nobody\n"
                    + "tag.2.name=layer\ntag.2.target=Package\ntag.2.stereotype=framework\n");

            JudeProRunner.main(new String[] {a.getPath(), "refresh-with-referred-files"});
        } finally {
            System.setProperty("user.home", home);
        }

        UModelElement added = find(a, "Added");
        // Only the merged package gets owner set to its default; it gets no layer, and the local
        // package, which was not merged, gets no owner.
        assertEquals("nobody", SimpleModelElement.getTaggedValue(added, "owner").getValue().getBody());
        assertNull(SimpleModelElement.getTaggedValue(added, "layer"));
        assertNull(SimpleModelElement.getTaggedValue(find(a, "Local"), "owner"));
    }

    @Test
    void theProjectFontCommandTheRefreshRunsWorksWithoutAWindow() throws Exception {
        File b = makeProject("b.asta", "Shared");
        // The font command runs in batch mode with no window, on the store of the project the API
        // opened.
        AppContext.setBatchMode(true);
        JudeOpenAPI.getInstance().run(false);
        JudeOpenAPI.getInstance().openProject(b.getPath());
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        SetProjectFontCommand command = new SetProjectFontCommand();
        command.setFont(new JFont("Serif", "BOLD", 14));
        command.setEntityStore(store);

        command.execute();

        // The font is read back from the store, so the command wrote it there.
        assertEquals(new JFont("Serif", "BOLD", 14), FontUtils.getStoreJFont(store));
        JudeOpenAPI.getInstance().quit();
    }
}
