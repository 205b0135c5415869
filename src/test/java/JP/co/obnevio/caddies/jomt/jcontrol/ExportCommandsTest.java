/*
 * Tests the export commands. They cover CSV lists of classes and attributes, SQL DDL for ER
 * entities, the presentation positions of a diagram, the project difference table as CSV, and two
 * exports driven through their dialogs. setUp turns on batch mode, installs a fresh project over a
 * new store and creates its root model in a transaction. tearDown restores the project, the
 * manager and the batch mode. Most tests write into the temporary directory and read the file
 * back. The two dialog tests need a display; they run the command on the event thread and answer
 * the modal dialogs from a Swing Timer.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.tools.SqlExporter;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import unnamed.CoordinateConverter;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.SqlExportDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.swing.SwingViewPeerFactory;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeStateImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportCommandsTest {

    @TempDir
    Path dir;

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private boolean savedBatchMode;

    /**
     * Root model created in setUp; each test builds its elements under it.
     */
    private UModel root;

    @BeforeEach
    void setUp() {
        savedBatchMode = AppContext.isBatchMode();
        AppContext.setBatchMode(true);
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        store.beginTransaction();
        root = new SimpleModel(store).createRootModel();
        store.commitTransaction();
    }

    @AfterEach
    void tearDown() {
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
        AppContext.setBatchMode(savedBatchMode);
    }

    @Test
    void classListHasARowPerClassButNoneForAnEREntity() throws Exception {
        // Order sits in package sales, Line is nested in Order, and ORDERS is an ER entity in the
        // same package.
        store.beginTransaction();
        UPackage sales = new SimplePackage(store).createPackage(root, "sales");
        UClassifier order = new SimpleClassifier(store).createClassifier(sales, "Order");
        new SimpleClassifier(store).createClassifier(order, "Line");
        new SimpleEREntity(store).createEntity(sales, "ORDERS");
        store.commitTransaction();

        File csv = dir.resolve("classes.csv").toFile();
        ExportClassListInCSVCommand command = new ExportClassListInCSVCommand();
        command.setArgument(csv.getPath());
        CommandExecutor.getInstance().execute(command);

        List lines = Files.readAllLines(csv.toPath());
        // Three lines: a header, then Order and Line. Nesting does not hide Line, and the ER
        // entity adds no row.
        assertEquals(3, lines.size(), lines.toString());
        assertTrue(((String) lines.get(1)).startsWith("Order,"), lines.toString());
        assertTrue(((String) lines.get(2)).startsWith("Line,"), lines.toString());
    }

    @Test
    void attributeListNamesEachAttributeWithItsClass() throws Exception {
        store.beginTransaction();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        // String is an ordinary class here, used only as the attribute's type.
        UClassifier text = new SimpleClassifier(store).createClassifier(root, "String");
        new SimpleAttribute(store).createAttribute(order, text, "customer");
        store.commitTransaction();

        File csv = dir.resolve("attributes.csv").toFile();
        ExportAttributeListInCSVCommand command = new ExportAttributeListInCSVCommand();
        command.setArgument(csv.getPath());
        CommandExecutor.getInstance().execute(command);

        List lines = Files.readAllLines(csv.toPath());
        // The first two columns of the data row are the attribute name and its owning class; the
        // other columns are not checked.
        assertEquals(Arrays.asList("customer", "Order"),
                Arrays.asList(((String) lines.get(1)).split(",")).subList(0, 2));
        assertEquals(2, lines.size(), lines.toString());
    }

    @Test
    void erEntitiesGiveTheirCreateTableAndForeignKey() throws Exception {
        store.beginTransaction();
        UClassifier integer = new SimpleClassifier(store).createClassifier(root, "INTEGER");
        UClassifier varchar = new SimpleClassifier(store).createClassifier(root, "VARCHAR");
        EREntity customer = new SimpleEREntity(store).createEntity(root, "CUSTOMER");
        ERAttribute id = new SimpleERAttribute(store).createERAttribute(customer, "ID", integer);
        // A SimpleERAttribute wrapping an existing attribute edits that attribute, while the one
        // built without an attribute creates a new one.
        new SimpleERAttribute(store, id).setPrimaryKey(true);
        ERAttribute name = new SimpleERAttribute(store).createERAttribute(customer, "NAME", varchar);
        // Length 40 shows up as VARCHAR(40) in the DDL.
        new SimpleERAttribute(store, name).setLengthAndPrecision("40");
        new SimpleERAttribute(store, name).setNotNull(true);
        EREntity orders = new SimpleEREntity(store).createEntity(root, "ORDERS");
        ERAttribute customerId = new SimpleERAttribute(store).createERAttribute(orders, "CUSTOMER_ID", integer);
        new SimpleERAttribute(store, customerId).setForeignKey(true);
        // CUSTOMER_ID points at CUSTOMER's primary key ID, which yields the ALTER TABLE line that
        // references CUSTOMER (ID).
        new SimpleERAttribute(store, customerId).setReferencedPrimaryKey(id);
        store.commitTransaction();

        File sql = dir.resolve("er.sql").toFile();
        // SqlExporter is called directly with the two entities, without a command or a dialog.
        new SqlExporter().export(sql.getPath(), Arrays.asList(customer, orders));

        String ddl = Files.readString(sql.toPath());
        // The expected text fixes the layout: four-space indents, NOT NULL on the key and on NAME,
        // the primary key clause last, and newline line ends.
        assertTrue(ddl.contains("CREATE TABLE CUSTOMER (\n    ID INTEGER NOT NULL,\n"
                + "    NAME VARCHAR(40) NOT NULL,\n    PRIMARY KEY (ID)\n);"), ddl);
        assertTrue(ddl.contains("ALTER TABLE ORDERS ADD FOREIGN KEY (CUSTOMER_ID) "
                + "REFERENCES CUSTOMER (ID);"), ddl);
    }

    @Test
    void presentationInfoGivesEachBoxRelativeToTheDiagramsTopLeft() {
        store.beginTransaction();
        UClassifier order = new SimpleClassifier(store).createClassifier(root, "Order");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        // Boxes at (100, 50) and (300, 200), each 80 by 40. Relative to (100, 50), the second box
        // sits at 300 − 100 = 200 and 200 − 50 = 150.
        ClassifierPresentation first = box(simpleDiagram, order, 100, 50);
        ClassifierPresentation second = box(simpleDiagram, order, 300, 200);
        store.commitTransaction();

        // toCsv is called directly and yields one line per presentation: its id, the model's id,
        // the x and y offsets, the depth, the width and the height.
        String[] lines = new ExportPresentationInfoCommand().toCsv(diagram).split("\n");

        assertEquals(2, lines.length);
        assertEquals(first.getId() + "," + order.getId() + ",0.0,0.0," + first.getDepth()
                + ",80.0,40.0", lines[0]);
        assertEquals(second.getId() + "," + order.getId() + ",200.0,150.0," + second.getDepth()
                + ",80.0,40.0", lines[1]);
    }

    @Test
    void projectDifferenceTableIsWrittenAsCsvWithItsHeaderAndBlankCellsAsSpaces() throws Exception {
        // The second row's Change cell is an empty string.
        JTable table = new JTable(new Object[][] {{"Order", "added"}, {"Item", ""}},
                new Object[] {"Element", "Change"});
        Path target = dir.resolve("difference");
        PreferenceStore savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        try {
            ExportProjectDifferenceToTxtCommand command = new ExportProjectDifferenceToTxtCommand();
            // The path is given without an extension; the file read back is difference.csv.
            command.setFilePath(target.toString());
            command.setTable(table);
            command.execute();
        } finally {
            AppContext.preferences = savedPreferences;
        }

        // The header row comes first, and the empty cell is written as a single space.
        assertEquals(Arrays.asList("Element,Change", "Order,added", "Item, "),
                Files.readAllLines(dir.resolve("difference.csv")));
    }

    @Test
    void projectDifferenceCellsWithACommaOrAQuoteAreQuoted() throws Exception {
        JTable table = new JTable(new Object[][] {{"Order, Item", "say \"hi\""}},
                new Object[] {"Element", "Change"});

        // Cells containing a comma or a quote are wrapped in quotes, and each quote inside is
        // doubled.
        assertEquals(Arrays.asList("Element,Change", "\"Order, Item\",\"say \"\"hi\"\"\""),
                exportDifference(table));
    }

    @Test
    void projectDifferenceEmptyCheckBoxCellIsWrittenAsASpace() throws Exception {
        // The Done column reports Boolean as its class, so its null value is a checkbox cell; it
        // is still written as a space.
        JTable table = new JTable(new DefaultTableModel(new Object[][] {{"Order", null}},
                new Object[] {"Element", "Done"}) {
            @Override
            public Class getColumnClass(int column) {
                return column == 1 ? Boolean.class : Object.class;
            }
        });

        assertEquals(Arrays.asList("Element,Done", "Order, "), exportDifference(table));
    }

    /**
     * Writes the table to difference.csv with a temporary preferences file in place, restores the
     * previous preferences even on failure, and returns the file's lines.
     */
    private List exportDifference(JTable table) throws Exception {
        PreferenceStore savedPreferences = AppContext.preferences;
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        try {
            ExportProjectDifferenceToTxtCommand command = new ExportProjectDifferenceToTxtCommand();
            command.setFilePath(dir.resolve("difference").toString());
            command.setTable(table);
            command.execute();
        } finally {
            AppContext.preferences = savedPreferences;
        }
        return Files.readAllLines(dir.resolve("difference.csv"));
    }

    /**
     * Adds an 80 by 40 presentation of model to the diagram with its top-left corner at (x, y).
     * The location is set after the box has joined the diagram.
     */
    private ClassifierPresentation box(SimpleDiagram diagram, UClassifier model, double x, double y) {
        ClassifierPresentation box = new ClassifierPresentation();
        diagram.addPresentation(box, model);
        box.setLocation(new Pnt2d(x, y));
        box.setWidth(80);
        box.setHeight(40);
        return box;
    }

    @Test
    void sqlExportWritesTheEntitiesToTheFileGivenInItsDialog() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        store.beginTransaction();
        // Here the root is also registered under PROJECT_MODEL. The command is created by name and
        // is given no entities directly.
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UClassifier integer = new SimpleClassifier(store).createClassifier(root, "INTEGER");
        EREntity customer = new SimpleEREntity(store).createEntity(root, "CUSTOMER");
        new SimpleERAttribute(store).createERAttribute(customer, "ID", integer);
        store.commitTransaction();
        File sql = dir.resolve("db.sql").toFile();
        ApplicationContext savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        // A stub main view with neither a view component nor a frame is installed in a fresh
        // application context.
        AppContext.applicationContext.setMainFrame(new ManagementView() {
            @Override
            protected ViewComponent createViewComponent() {
                return null;
            }

            @Override
            public Frame getFrame() {
                return null;
            }
        });
        try {
            SwingUtilities.invokeAndWait(() -> {
                // the dialog is modal: answer it from a timer that fires inside its event loop
                Timer answer = new Timer(50, e -> {
                    // Checked every 50 ms. The timer stops itself once the export dialog shows, so
                    // the dialog is answered only once.
                    for (Window w : Window.getWindows()) {
                        if (w instanceof SqlExportDialog && w.isShowing()) {
                            ((Timer) e.getSource()).stop();
                            // The first text field found in the dialog receives the output path,
                            // and the default button then confirms it.
                            textField((Container) w).setText(sql.getPath());
                            ((JDialog) w).getRootPane().getDefaultButton().doClick();
                        }
                    }
                });
                answer.start();
                // execute does not return while the modal dialog is open. The timer's events are
                // still dispatched meanwhile, and that is how the dialog gets answered.
                CommandExecutor.getInstance().execute(CommandFactory.createCommand("JudeToSql"));
                // Stopped again in case the dialog never showed.
                answer.stop();
            });
        } finally {
            AppContext.applicationContext = savedContext;
        }

        String ddl = Files.readString(sql.toPath());
        // Only the opening of CUSTOMER's table is checked.
        assertTrue(ddl.contains("CREATE TABLE CUSTOMER (\n    ID INTEGER"), ddl);
    }

    @Test
    void dfdHierarchyOfTheDiagramInTheEditorGoesToTheWorkbookChosenInTheSaveDialog() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        store.beginTransaction();
        // The diagram's graph has a top state that holds a single subactivity state, which becomes
        // the process box.
        UActivityDiagramImp dfd = new UActivityDiagramImp();
        UActivityGraphImp graph = new UActivityGraphImp();
        UCompositeStateImp top = new UCompositeStateImp();
        USubactivityStateImp box = new USubactivityStateImp();
        store.add(dfd);
        store.add(graph);
        store.add(top);
        store.add(box);
        graph.setTop(top);
        dfd.setStateMachine(graph);
        new SimpleDiagram(store, dfd).setNamespace(root, dfd);
        new SimpleDiagram(store, dfd).setName("Shop");
        top.addSubvertex(box);
        box.setNameString("Take order");
        // These tagged values mark the state as a process box with DFD id 1; that id appears in
        // the workbook.
        new SimpleModelElement(store, box).setTaggedValue("jude.dfd.kind.processbox", "true");
        new SimpleModelElement(store, box).setTaggedValue("jude.dfd.id", "1");
        store.commitTransaction();
        AppContext.viewFactory = SwingViewPeerFactory.getInstance();
        // The stub context returns a view of this diagram as the current diagram view.
        DiagramView view = new DiagramView(new DiagramViewInfo(dfd, new CoordinateConverter()), null);
        ApplicationContext savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext() {
            @Override
            public DiagramView getCurrentDiagramView() {
                return view;
            }
        };
        // Batch mode is switched off so that the save dialog and the follow-up question are shown;
        // tearDown restores the saved value.
        AppContext.setBatchMode(false);
        File xls = dir.resolve("shop.xls").toFile();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // the save dialog, then the question whether to open the file (answered no)
                Timer answer = new Timer(50, e -> {
                    // On each tick every showing dialog is examined. The file chooser is approved
                    // with shop.xls, and the timer stops only once the question about opening the
                    // file has been answered no.
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0) {
                            Component c = ((JDialog) w).getContentPane().getComponent(0);
                            if (c instanceof JFileChooser) {
                                ((JFileChooser) c).setSelectedFile(xls);
                                ((JFileChooser) c).approveSelection();
                            } else if (c instanceof JOptionPane) {
                                ((Timer) e.getSource()).stop();
                                ((JOptionPane) c).setValue(JOptionPane.NO_OPTION);
                            }
                        }
                    }
                });
                answer.start();
                CommandExecutor.getInstance().execute(CommandFactory.createCommand("ExportDFDHierarchy"));
                answer.stop();
            });
        } finally {
            AppContext.applicationContext = savedContext;
        }

        // The workbook is read back with Apache POI. Row 0 holds the diagram name, and row 3 holds
        // the process box's id in cell 1 and its name in cell 2.
        try (FileInputStream in = new FileInputStream(xls); HSSFWorkbook book = new HSSFWorkbook(in)) {
            HSSFSheet sheet = book.getSheetAt(0);
            assertEquals("Shop", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("1", sheet.getRow(3).getCell(1).getStringCellValue());
            assertEquals("Take order", sheet.getRow(3).getCell(2).getStringCellValue());
        }
    }

    /**
     * Depth-first search for the first JTextField under root, or null if there is none.
     */
    private static JTextField textField(Container root) {
        for (Component c : root.getComponents()) {
            JTextField found = c instanceof JTextField ? (JTextField) c
                : c instanceof Container ? textField((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
