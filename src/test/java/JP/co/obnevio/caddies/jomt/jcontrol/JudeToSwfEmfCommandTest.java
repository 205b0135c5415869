/*
 * Tests the SWF and EMF exports by decoding the headers of the files they write. setUp installs a
 * fresh manager, context, view factory and preferences, plus a root model. Each test builds a
 * class diagram with one box through diagramWithBox, exports it through the command factory and
 * executor, and reads the picture size back from the bytes. SWF sizes come from the stage RECT,
 * which readBits and readRect decode bit by bit; the EMF size comes from the little-endian header
 * record. The SWF tests also check that ExportScale.factor is back at -1 after the export.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ExportScale;

/**
 * SWF と EMF の書き出し: 名前から作ったコマンドでクラス図を書き出すと、箱の大きさの絵のファイルができます。
 */
class JudeToSwfEmfCommandTest {

    @TempDir
    Path dir;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private JomtEntityStore store;

    private UModel root;

    @BeforeEach
    void setUp() {
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        store = new JomtEntityStore();
        AppContext.projectManager.setCurrentProject(new Project(store));
        SimpleUmlUtil.setEntityStore(store);
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        store.commitTransaction();
    }

    @AfterEach
    void restore() {
        AppContext.applicationContext = savedContext;
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    /** A class diagram "Orders" with one box of the given place and size. */
    private UDiagramImp diagramWithBox(double x, double y, double width, double height) {
        store.beginTransaction();
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Orders");
        simpleDiagram.setDiagramType("Class Diagram");
        ClassifierPresentation box = new ClassifierPresentation();
        simpleDiagram.addPresentation(box, new SimpleClassifier(store).createClassifier(root, "Order"));
        box.setLocation(new Pnt2d(x, y));
        box.setWidth(width);
        box.setHeight(height);
        store.commitTransaction();
        return diagram;
    }

    /** Created by name as the batch export does ("Name%multi"), run through the executor at 72 dpi. */
    private byte[] export(String name, UDiagramImp diagram) throws Exception {
        // The argument travels in the name after the percent sign, in the same way
        // setArgument("multi") is used in the PNG tests.
        JudeToImageCommand command = (JudeToImageCommand) CommandFactory.createCommand(name + "%multi");
        File out = dir.resolve("images").toFile();
        command.setDiagrams(Collections.singletonList(diagram));
        command.setOutputPath(out.getPath() + File.separator);
        command.setShowMessages(false);
        command.setDpi(72);
        CommandExecutor.getInstance().execute(command);
        assertFalse(command.isImageFailed());
        // getLastFile is the written file's name under the output directory.
        return Files.readAllBytes(new File(out, command.getLastFile()).toPath());
    }

    /** The SWF body after the 8-byte header, inflated if compressed. */
    private static byte[] swfBody(byte[] swf) throws Exception {
        // An SWF file starts with a three-byte signature, FWS uncompressed or CWS zlib-compressed,
        // then a version byte and a four-byte file length; only what follows those eight bytes is
        // compressed, so the body stream starts at offset 8.
        String signature = new String(swf, 0, 3, "US-ASCII");
        assertTrue(signature.equals("FWS") || signature.equals("CWS"), signature);
        InputStream body = new ByteArrayInputStream(swf, 8, swf.length - 8);
        return (signature.equals("CWS") ? new InflaterInputStream(body) : body).readAllBytes();
    }

    /** A RECT's xmin, xmax, ymin, ymax in pixels (twips / 20) and its length in bytes. */
    private static int[] readRect(byte[] data, int offset) {
        // The first five bits give n, the bit width of each of the four fields that follow; each
        // field is in twips and is divided by 20 for pixels. Example: n = 12 makes the RECT 5 + 48
        // = 53 bits, and (53 + 7) / 8 rounds that up to 7 bytes.
        int n = readBits(data, offset * 8, 5);
        int[] values = new int[5];
        for (int i = 0; i < 4; i++) {
            values[i] = readBits(data, offset * 8 + 5 + i * n, n) / 20;
        }
        values[4] = (5 + 4 * n + 7) / 8;
        return values;
    }

    /** The SWF stage size in pixels, read from the header's RECT. */
    private static int[] swfStageSize(byte[] swf) throws Exception {
        int[] rect = readRect(swfBody(swf), 0);
        // Width is xmax - xmin and height is ymax - ymin, both in pixels.
        return new int[] {rect[1] - rect[0], rect[3] - rect[2]};
    }

    /**
     * Reads count bits starting at bit from, most significant first: bit i sits in byte i / 8 at
     * position 7 - i % 8 from the top. Example: from 0, count 5, over a first byte 0x78 (0111
     * 1000) gives 01111 = 15.
     */
    private static int readBits(byte[] data, int from, int count) {
        int value = 0;
        for (int i = from; i < from + count; i++) {
            value = (value << 1) | ((data[i / 8] >> (7 - i % 8)) & 1);
        }
        return value;
    }

    @Test
    void swfExportWritesAMovieOfTheBoxSize() throws Exception {
        byte[] swf = export("JudeToSwf", diagramWithBox(10, 10, 80, 40));

        int[] size = swfStageSize(swf);
        // 80 by 40 plus one pixel for the right and bottom lines, as in the PNG export.
        assertEquals(81, size[0]);
        assertEquals(41, size[1]);
        assertEquals(-1.0, ExportScale.factor);
    }

    @Test
    void aDiagramWiderThan1480IsShrunkToAStageOf1500() throws Exception {
        // 2980 wide: (2980 + 20) is cut to 1500, so everything is halved.
        byte[] swf = export("JudeToSwf", diagramWithBox(0, 0, 2980, 200));

        int[] size = swfStageSize(swf);
        // Unshrunk, the picture would be 2981 by 201, following the one-pixel rule of the small
        // box; halving it gives about 1491 by 101.
        assertEquals(1491, size[0]);
        assertEquals(101, size[1]);
        assertEquals(-1.0, ExportScale.factor, "the factor is cleared after the export");
    }

    @Test
    void emfExportWritesAMetafileOfTheBoxSize() throws Exception {
        byte[] emf = export("JudeToEmf", diagramWithBox(10, 10, 80, 40));

        // rclBounds are four 32-bit ints from offset 8: left, top, right and bottom; top, at
        // offset 12, is not checked.
        ByteBuffer header = ByteBuffer.wrap(emf).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, header.getInt(0), "EMR_HEADER");
        assertEquals(0x464D4520, header.getInt(40), "' EMF' signature");
        // rclBounds: the picture's device bounds, from (0, 0) to its size.
        assertEquals(0, header.getInt(8));
        assertEquals(81, header.getInt(16));
        assertEquals(41, header.getInt(20));
    }
}
