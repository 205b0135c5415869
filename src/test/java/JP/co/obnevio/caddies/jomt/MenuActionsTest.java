/*
 * Clicks each menu and tool bar item of the main window once against an open class diagram, and
 * fails if any click writes an error to standard error. The test launches the application on a
 * saved project and collects one button for each ActionAdapter command string. It then opens the
 * first diagram and selects its first presentation. Items in SKIPPED, and items whose command
 * cannot be created, are passed over. Items in LAST run after all the others. Each click is run
 * with System.err redirected to a fresh buffer, and the buffer is scanned afterwards. Teardown
 * hides every window, disposes the frame and closes every project, and only then are the failures
 * asserted.
 */
package JP.co.obnevio.caddies.jomt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.PreferenceStore;
import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * メインウィンドウのメニューとツールバーの項目を、開いたクラス図に対して一つずつ実行します。
 * バッチモードでは ErrorReporter がダイアログを出さずにログに書くので、そのログを調べます。
 * コマンドのクラスがビルドにない項目は飛ばします。
 */
class MenuActionsTest {

    /** モーダルダイアログ、ファイル選択、色選択を出す項目、プロセスを終える項目、作業ディレクトリに書く項目 */
    private static final List<String> SKIPPED = List.of("OpenPrjSeq", "JudeToPng", "Quit",
        "SetStereotypeColor", "SystemProperty", "SetColor", "SetLineColor", "SetFontColor",
        "CollectAllProperties", "com.fenralia.astah.extension.plugin.ui.OpenPluginList", "ImportTemplate",
        "JudeToSvg", "JudeToSwf", "JudeToEmf", "ExportClassListInCSV", "ExportAttributeListInCSV",
        "ExportAllMatrixtoExcel", "JudeToSql", "OpenGridDialog", "SetProjectProperty", "SetUCDescriptionTemplate");

    /** プロジェクトや図を閉じる項目は最後に実行します */
    private static final List<String> LAST = List.of("DeleteFromModel", "CloseOtherEditors",
        "CloseEditor", "CloseAllDiagramEditor", "ClosePrjSeq", "CreateNewPrjSeq");

    /**
     * A fresh directory holding the project file and the preference file.
     */
    @TempDir
    Path dir;

    @Test
    void everyMenuAndToolBarActionRunsWithoutAnError() throws Exception {
        // The test is skipped when there is no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File file = saveProject();
        AppContext.preferences = new PreferenceStore(dir.resolve("preferences.properties").toFile());
        Jude jude = new Jude();
        SwingUtilities.invokeAndWait(() -> jude.launch(new String[] {file.getPath()}));
        SwingUtilities.invokeAndWait(() -> { });
        ManagementView window = jude.getManagementView();
        // A LinkedHashMap keeps the order in which the items were collected: the menu bar first,
        // then the content pane.
        Map<String, AbstractButton> items = new LinkedHashMap<>();
        List<String> failures = new ArrayList<>();
        // The original standard error, restored after each item and again in finally.
        PrintStream err = System.err;
        // Batch mode is turned on before any item runs and turned off in finally.
        AppContext.setBatchMode(true);
        try {
            SwingUtilities.invokeAndWait(() -> {
                JFrame frame = (JFrame) window.getFrame();
                for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                    collect(frame.getJMenuBar().getMenu(i), items);
                }
                // The content pane holds the tool bars' buttons.
                collect(frame.getContentPane(), items);
                JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
                SimpleUmlUtil.setEntityStore(store);
                UDiagram diagram = (UDiagram) SimpleUmlUtil.getSimpleUml(store.getRootModel()).getDiagrams(true).get(0);
                window.getTreeView().selectObject(diagram);
                new ActionAdapter("OpenDiagramEditorFromPrj").actionPerformed(null);
                DiagramView editor = AppContext.applicationContext.getCurrentDiagramView();
                // A presentation is selected so that items acting on a selection have something to
                // work on.
                editor.selectPresentation((IUPresentation) diagram.getPresentations().get(0));
            });
            List<String> order = new ArrayList<>(items.keySet());
            // Commands not in LAST get index -1 and sort before all LAST commands, whose indexes
            // run from 0 to 5. The sort is stable, so the other commands keep their collected
            // order. For example, "CloseEditor" (2) against an unlisted command (-1) gives 3,
            // which puts the unlisted command first.
            order.sort((a, b) -> LAST.indexOf(name(a)) - LAST.indexOf(name(b)));
            for (String command : order) {
                // Only the command name before "%" is compared with SKIPPED.
                if (SKIPPED.contains(name(command)) || CommandFactory.createCommand(command) == null) {
                    continue;
                }
                ByteArrayOutputStream log = new ByteArrayOutputStream();
                // A new buffer for each item, so a failure report contains only that item's
                // output. The stream flushes automatically.
                System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
                try {
                    SwingUtilities.invokeAndWait(() -> items.get(command).doClick(0));
                    // Lets the events that the click queued run while standard error is still
                    // redirected.
                    SwingUtilities.invokeAndWait(() -> { });
                } catch (InvocationTargetException e) {
                    // An exception thrown on the event thread is printed into the captured buffer,
                    // because the finally block restores System.err only after this line. The item
                    // is then reported through the "Exception" check.
                    e.getCause().printStackTrace();
                } finally {
                    System.setErr(err);
                }
                String text = log.toString(StandardCharsets.UTF_8);
                // An error, an exception, or a message whose key the resources lack (shown as the key).
                if (text.contains("ERROR") || text.contains("Exception")
                        || text.matches("(?s).*ErrorReporter - [\\w.]+\\.message\\s.*")) {
                    failures.add(command + ": " + text);
                }
            }
        } finally {
            System.setErr(err);
            AppContext.setBatchMode(false);
            // Any window an item opened is hidden before the frame is disposed.
            SwingUtilities.invokeAndWait(() -> {
                for (Window each : Window.getWindows()) {
                    each.setVisible(false);
                }
                window.dispose();
            });
            while (AppContext.projectManager.getCurrentProject() != null) {
                AppContext.projectManager.closeProject(AppContext.projectManager.getCurrentProject());
            }
        }
        // Comparing against an empty list makes the failure message show every failing command
        // together with its output.
        assertEquals(List.of(), failures);
    }

    /**
     * "ChangeLookAndFeel%FlatLaf Light" gives "ChangeLookAndFeel". A string without "%" is
     * returned whole.
     */
    private static String name(String command) {
        return command.split("%")[0];
    }

    /** メニューとツールバーから、アクション文字列ごとに最初の項目を集める。 */
    private static void collect(Component component, Map<String, AbstractButton> items) {
        // putIfAbsent keeps the first button for each command string, so a command found in both a
        // menu and a tool bar is clicked only once.
        if (component instanceof AbstractButton && ((AbstractButton) component).getAction() instanceof ActionAdapter) {
            items.putIfAbsent(((ActionAdapter) ((AbstractButton) component).getAction()).getCommand(),
                (AbstractButton) component);
        }
        // The items of a JMenu sit in its popup, so they are reached through getMenuComponents.
        Component[] children = component instanceof JMenu ? ((JMenu) component).getMenuComponents()
            : component instanceof Container ? ((Container) component).getComponents() : new Component[0];
        for (Component child : children) {
            collect(child, items);
        }
    }

    /** パッケージ、属性を持つクラス、そのクラスを置いたクラス図のプロジェクトを、プログラムのエディタで作って保存する。 */
    private File saveProject() throws Exception {
        // Builds the package "Sales" holding the class "Order" with an attribute "id" of null
        // type, and the diagram "Orders" with an Order box at (10, 10) of size 80 by 40. It saves
        // all of this as sales.asta.
        JomtEntityStore store = new JomtEntityStore();
        store.beginTransaction();
        UModel root = new SimpleModel(store).createRootModel();
        store.addModel(JomtEntityStore.PROJECT_MODEL, root);
        UPackage sales = new SimplePackage(store).createPackage(root, "Sales");
        UClassifier order = new SimpleClassifier(store).createClassifier(sales, "Order");
        new SimpleAttribute(store).createAttribute(order, null, "id");
        UDiagramImp diagram = new UDiagramImp();
        store.add(diagram);
        SimpleDiagram simpleDiagram = new SimpleDiagram(store, diagram);
        simpleDiagram.setNamespace(root, diagram);
        simpleDiagram.setName("Orders");
        simpleDiagram.setDiagramType("Class Diagram");
        ClassifierPresentation box = new ClassifierPresentation();
        store.add(box);
        simpleDiagram.addPresentation(box, order);
        box.setLocation(new Pnt2d(10, 10));
        box.setWidth(80);
        box.setHeight(40);
        store.commitTransaction();
        File file = dir.resolve("sales.asta").toFile();
        store.save(file.getPath());
        return file;
    }
}
