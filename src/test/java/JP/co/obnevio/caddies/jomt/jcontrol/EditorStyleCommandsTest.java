/*
 * Checks the style commands that act on whatever editor the main view reports as current. One
 * command pastes the clipboard's style onto the selected matrix cells, and the other stores column
 * widths on a table. setUp installs a fresh project over a new store, plus a stub main view whose
 * getCurrentEditor returns the current field. tearDown puts the previous project manager, project
 * and application context back. Each test builds its model in its own transaction and then calls
 * open, which selects the editor and starts counting store notifications, so only the command
 * under test is counted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jmodel.ValueCellPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jsystem.core.ProjectManager;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.EditableElement;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;
import JP.co.obnevio.caddies.jomt.jview.StateView;
import JP.co.obnevio.caddies.jomt.jview.TableEditor;
import JP.co.obnevio.caddies.matrix.UMatrixDiagramImp;
import JP.co.obnevio.caddies.table.UModelElementTableImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * マトリクスと表のエディタを現在のエディタにして、その選択や列幅からスタイルを書くコマンドを確かめる。
 */
class EditorStyleCommandsTest {

    private JomtEntityStore store;

    private ProjectManager savedManager;

    private Project savedProject;

    private ApplicationContext savedContext;

    private EditableElement current;

    /**
     * Counts every notification the store sends after open. Tests expect one for a command that
     * writes and zero for one that refuses.
     */
    private int commits;

    @BeforeEach
    void setUp() {
        store = new JomtEntityStore();
        savedManager = AppContext.projectManager;
        AppContext.projectManager = ProjectManager.getInstance();
        savedProject = AppContext.projectManager.getCurrentProject();
        AppContext.projectManager.setCurrentProject(new Project(store));
        // The stub supplies no view component and hands out whatever open last stored, so the
        // commands see the test's editor as the current one.
        ManagementView main = new ManagementView() {
            @Override
            protected ViewComponent createViewComponent() {
                return null;
            }

            @Override
            public EditableElement getCurrentEditor() {
                return current;
            }
        };
        savedContext = AppContext.applicationContext;
        AppContext.applicationContext = new ApplicationContext();
        AppContext.applicationContext.setMainFrame(main);
    }

    @AfterEach
    void tearDown() {
        // Clears the copied style map so that a pasted style does not carry over into another
        // test.
        AppContext.styleClipboard.setStyleMap(null);
        AppContext.applicationContext = savedContext;
        // The project is restored on the test's manager before the manager field itself is
        // switched back, because savedProject was read from that instance.
        AppContext.projectManager.setCurrentProject(savedProject);
        AppContext.projectManager = savedManager;
    }

    private void open(EditableElement editor) {
        current = editor;
        // The listener is registered after the test's own setup transaction has committed, so that
        // commit is not counted.
        store.addEntityStoreListener(e -> commits++);
    }

    /**
     * Depth-first search that returns the first JTable in the component tree, or null when there
     * is none.
     */
    private static JTable findTable(Component c) {
        if (c instanceof JTable) {
            return (JTable) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JTable t = findTable(child);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    void copiedStyleIsPastedOnTheSelectedMatrixCellsCreatingMissingOnesInOneTransaction() {
        store.beginTransaction();
        UMatrixDiagramImp matrix = new UMatrixDiagramImp();
        store.add(matrix);
        IUPresentation[] corners = new IUPresentation[2];
        for (int i = 0; i < 2; i++) {
            corners[i] = new ValueCellPresentation();
            store.add(corners[i]);
            corners[i].setDiagram(matrix);
            matrix.addPresentation(corners[i]);
            matrix.addShowValueCell(i, i, corners[i]);
        }
        store.commitTransaction();
        StateView editor = new StateView(matrix, null);
        open(editor);
        JTable table = findTable((Component) editor.getContent());
        // The selection spans rows 0 and 1 in column 1. The targets are therefore cell (0,1),
        // which does not exist yet, and cell (1,1), which is corners[1]. corners[0] at (0,0) lies
        // outside the selection.
        table.setRowSelectionInterval(0, 1);
        table.setColumnSelectionInterval(1, 1);
        AppContext.styleClipboard.setStyleMap(Collections.singletonMap(StyleSupport.FILL_COLOR, "#FF0000"));

        CommandExecutor.getInstance().execute(new PasteMatrixStyleCommand());

        assertFalse(store.isInTransaction());
        // A single commit shows that creating the missing cell and styling both cells happened in
        // one transaction.
        assertEquals(1, commits);
        assertEquals("#FF0000", StyleSupport.getValueString(matrix.getShowValueCell(0, 1), StyleSupport.FILL_COLOR));
        assertEquals("#FF0000", StyleSupport.getValueString(corners[1], StyleSupport.FILL_COLOR));
        assertNull(StyleSupport.getValueString(corners[0], StyleSupport.FILL_COLOR));
    }

    @Test
    void pastingAStyleOnAReadOnlyMatrixChangesNothing() {
        store.beginTransaction();
        UMatrixDiagramImp matrix = new UMatrixDiagramImp();
        store.add(matrix);
        IUPresentation corner = new ValueCellPresentation();
        store.add(corner);
        corner.setDiagram(matrix);
        matrix.addPresentation(corner);
        matrix.addShowValueCell(1, 1, corner);
        // The matrix is marked read-only in the same transaction that adds the cell, before the
        // editor is opened.
        matrix.setReadOnly(true);
        store.commitTransaction();
        StateView editor = new StateView(matrix, null);
        open(editor);
        JTable table = findTable((Component) editor.getContent());
        // Cell (0,0) has no presentation, so a paste that went through would have had to create
        // one.
        table.setRowSelectionInterval(0, 0);
        table.setColumnSelectionInterval(0, 0);
        AppContext.styleClipboard.setStyleMap(Collections.singletonMap(StyleSupport.FILL_COLOR, "#FF0000"));

        CommandExecutor.getInstance().execute(new PasteMatrixStyleCommand());

        // No commit and no new cell at (0,0) means the paste was refused as a whole.
        assertEquals(0, commits);
        assertNull(matrix.getShowValueCell(0, 0));
    }

    @Test
    void headerWidthsAreStoredOnTheTableOfTheCurrentTableEditor() {
        store.beginTransaction();
        UModelElementTableImp requirements = new UModelElementTableImp();
        store.add(requirements);
        store.commitTransaction();
        open(new TableEditor(requirements, null));

        SetTableHeaderCommand command = new SetTableHeaderCommand();
        // Widths are matched to columns by position: 40, 120 and 300 land in the id, name and text
        // width styles, stored as decimal strings.
        command.setWidths(new int[] {40, 120, 300});
        CommandExecutor.getInstance().execute(command);

        assertEquals(1, commits);
        assertEquals("40", StyleSupport.getValueString(requirements, "table.id.width"));
        assertEquals("120", StyleSupport.getValueString(requirements, "table.name.width"));
        assertEquals("300", StyleSupport.getValueString(requirements, "table.text.width"));
    }
}
