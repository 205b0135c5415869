/*
 * Matrix diagram editor that shows the diagram's value cells in a read-only table. The constructor
 * puts the table in a SheetPanel, registers that panel with the base view and fills it through
 * refresh. refresh sizes the table from the "row,column" keys of the value-cell map and asks the
 * diagram for each cell. setEditModes routes the table's mouse and key events through one
 * ModeForwarder to the current modes. initializeFrame can move the panel into a window of its own.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.ICellPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.matrix.UMatrixDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import unnamed.AbstractUiView;
import unnamed.DesktopFacade;
import unnamed.EditMode;
import unnamed.SwingPanelFacade;

/**
 * マトリクス図のエディタ。図の値セル ("行,列" の位置に置かれた図要素) を表のセルに表示します。
 */
public class StateView extends AbstractUiView implements EditableElement {

    private final UMatrixDiagram diagram;

    /**
     * Every cell reports itself as not editable, so the table never opens an editor on its own.
     */
    private final DefaultTableModel tableModel = new DefaultTableModel() {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    private final JTable table = new JTable(tableModel);

    private final SheetPanel panel = new SheetPanel();

    private String title;

    /**
     * @param diagram 表示するマトリクス図
     * @param context エディタを置く場所 (メインウィンドウがエディタの枠を用意します)
     */
    public StateView(UMatrixDiagram diagram, DesktopFacade context) {
        this.diagram = diagram;
        // The title is kept separately, so setTitle changes it without renaming the diagram.
        this.title = diagram.getNameString();
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        addComponent(new SwingPanelFacade(panel));
        // Runs last, once the table is inside the panel, so the first display already holds the
        // cells.
        refresh();
    }

    @Override
    protected ViewComponent createViewComponent() {
        // Supplies no ViewComponent. The content is the panel added through SwingPanelFacade and
        // returned by getContent.
        return null;
    }

    /**
     * 図の値セルから表を作り直します。表の大きさは一番大きな行と列の番号で決まります。
     */
    public void refresh() {
        // For example, keys "0,2" and "3,1" give 4 rows and 3 columns. Keys that cannot be parsed
        // are ignored.
        int rows = 0;
        int columns = 0;
        for (Iterator i = diagram.getValueCellMap().keySet().iterator(); i.hasNext();) {
            int[] cell = parseKey(i.next());
            if (cell != null) {
                rows = Math.max(rows, cell[0] + 1);
                columns = Math.max(columns, cell[1] + 1);
            }
        }
        // Clearing the rows first makes each refresh rebuild the table instead of adding to it.
        tableModel.setRowCount(0);
        tableModel.setColumnCount(columns);
        for (int row = 0; row < rows; row++) {
            Object[] values = new Object[columns];
            for (int column = 0; column < columns; column++) {
                // Positions with no key are also asked for, and a null cell shows as "".
                values[column] = getCellText(diagram.getShowValueCell(row, column));
            }
            tableModel.addRow(values);
        }
    }

    /**
     * " 2, 5" gives {2, 5}. "2", "2,3,4" and "a,b" give null.
     */
    private static int[] parseKey(Object key) {
        String[] parts = String.valueOf(key).split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new int[] {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return 行 row, 列 column のセルに表示している文字列。セルが無ければ空文字列
     */
    public String getCellText(int row, int column) {
        return getCellText(diagram.getShowValueCell(row, column));
    }

    /**
     * Tries in order: a non-empty cell label, then any non-null label of a label presentation
     * (even an empty one), then the model's label from PropertyView.getLabel. A null cell gives
     * "".
     */
    private static String getCellText(IUPresentation cell) {
        if (cell instanceof ICellPresentation && ((ICellPresentation) cell).getLabel() != null
                && !((ICellPresentation) cell).getLabel().isEmpty()) {
            return ((ICellPresentation) cell).getLabel();
        }
        if (cell instanceof ILabelPresentation && ((ILabelPresentation) cell).getLabel() != null) {
            return ((ILabelPresentation) cell).getLabel();
        }
        if (cell != null && cell.getModel() != null) {
            return PropertyView.getLabel(cell.getModel());
        }
        return "";
    }

    /**
     * @return 選択されている行の番号 (昇順)
     */
    public int[] getSelectedRows() {
        return table.getSelectedRows();
    }

    /**
     * @return 選択されている列の番号 (昇順)
     */
    public int[] getSelectedColumns() {
        return table.getSelectedColumns();
    }

    /**
     * @return 表示しているマトリクス図
     */
    public UMatrixDiagram getDiagram() {
        return diagram;
    }

    /**
     * @return 表示しているマトリクス図
     */
    @Override
    public UModelElement getTargetElement() {
        return diagram;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title, String tooltip) {
        // The tooltip goes on the table.
        this.title = title;
        table.setToolTipText(tooltip);
    }

    @Override
    public Object getContent() {
        return panel;
    }

    @Override
    public void stopEditing() {
        // Only stops editing when an editor is active.
        if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
        }
    }

    @Override
    public void dispose() {
        // Delegates to remove inherited from AbstractUiView.
        remove();
    }

    @Override
    public boolean refersTo(UModelElement element) {
        // Compares by identity, so only this exact diagram object matches.
        return element == diagram;
    }

    @Override
    public String getViewTitle() {
        return title;
    }

    /**
     * @return 表を載せたエディタの中身の枠
     */
    public SheetPanel getContentPanel() {
        return panel;
    }

    /** 表の入力を受けるモード。 */
    private EditMode[] editModes = new EditMode[0];

    /** 表のマウスとキーの入力をモードへ渡す受け手。初めてモードを設定したときに表へ付けます。 */
    private ModeForwarder forwarder;

    /**
     * 表のマウスとキーの入力を受けるモードを置き換えます。入力は並べた順にモードへ渡されます。
     *
     * @param modes モード
     */
    public void setEditModes(EditMode[] modes) {
        // The copy keeps later changes to the caller's array out of dispatch. The forwarder is
        // attached only once, so repeated calls do not deliver each event twice. It reads
        // editModes on every event, so a replacement takes effect at once.
        editModes = modes.clone();
        if (forwarder == null) {
            forwarder = new ModeForwarder();
            table.addMouseListener(forwarder);
            table.addMouseMotionListener(forwarder);
            table.addKeyListener(forwarder);
        }
    }

    /**
     * 図を、メインウィンドウのタブではなく自分の窓に表示します。
     */
    public void initializeFrame() {
        // A Swing component has only one parent, so adding the panel here removes it from any
        // container that held it before.
        JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }

    /** 表の入力を、そのときのモードへ順に渡します。 */
    private class ModeForwarder implements MouseListener, MouseMotionListener, KeyListener {

        /**
         * Each handler passes the event to every mode in array order, and no mode can stop later
         * ones from receiving it.
         */
        public void mousePressed(MouseEvent e) {
            for (EditMode mode : editModes) {
                mode.mousePressed(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            for (EditMode mode : editModes) {
                mode.mouseReleased(e);
            }
        }

        public void mouseClicked(MouseEvent e) {
            for (EditMode mode : editModes) {
                mode.mouseClicked(e);
            }
        }

        public void mouseEntered(MouseEvent e) {
            for (EditMode mode : editModes) {
                mode.mouseEntered(e);
            }
        }

        public void mouseExited(MouseEvent e) {
            for (EditMode mode : editModes) {
                mode.mouseExited(e);
            }
        }

        public void mouseDragged(MouseEvent e) {
            for (EditMode mode : editModes) {
                mode.mouseDragged(e);
            }
        }

        public void mouseMoved(MouseEvent e) {
            for (EditMode mode : editModes) {
                mode.mouseMoved(e);
            }
        }

        public void keyPressed(KeyEvent e) {
            for (EditMode mode : editModes) {
                mode.keyPressed(e);
            }
        }

        public void keyReleased(KeyEvent e) {
            for (EditMode mode : editModes) {
                mode.keyReleased(e);
            }
        }

        public void keyTyped(KeyEvent e) {
            for (EditMode mode : editModes) {
                mode.keyTyped(e);
            }
        }
    }
}
