/*
 * Shows a UModelElementTable diagram as an editable Swing table with ID, name and text columns,
 * one row per distinct model element behind the diagram's presentations. refresh rebuilds the
 * columns and rows and keeps rowElements parallel to the model rows. The refreshing flag keeps the
 * model listener from treating those writes as user edits. A cell update queues the
 * RequirementTableUpdate command on the event thread, and that command reads the cells back
 * through getRowValues. A listener on the current project's store calls refresh on every store
 * event, and dispose removes that listener.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.golf.util.Resources;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.golf.view.swing.SwingView;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jview.swing.ElementTablePanel;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.jomt.jcontrol.CommandFactory;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import unnamed.AbstractUiView;
import unnamed.DesktopFacade;
import unnamed.SwingPanelFacade;

/**
 * モデル要素の表のエディタ。表の図に置かれた図要素のモデル要素を一行に一つ、ID・名前・テキストの列で表示します。
 * セルを書き換えると要求テーブルの更新コマンド (RequirementTableUpdate、値は {@link #getRowValues()} で読む) が
 * モデルに書き戻し、プロジェクトの変更が確定するたびに表を作り直します。
 */
public class TableEditor extends AbstractUiView implements EditableElement {

    /**
     * 表のエディタのポップアップメニューのキー (図エディタのリソース)。行の無い表には、このキーに
     * ".empty" を付けたメニューを出します。
     */
    public static final String POPUP_MENU_KEY = "diagramview.popupmenu.requirement_table";

    private final UModelElementTable diagram;

    private final DefaultTableModel tableModel = new DefaultTableModel();

    /** 行ごとのモデル要素 (表の行の順) */
    private final List rowElements = new ArrayList();

    private final JTable table = new JTable(tableModel);

    private final ElementTablePanel panel = new ElementTablePanel();

    private String title;

    /** 表を作り直している間 true (そのあいだのセルの変更は書き戻さない) */
    private boolean refreshing;

    /** 表を作ったときのプロジェクトのストア */
    private final EntityStore store;

    /**
     * Kept in a field so dispose can remove the same instance it added.
     */
    private final EntityStoreListener storeListener = e -> refresh();

    /**
     * @param diagram 表示するモデル要素の表
     * @param context エディタを置く場所 (メインウィンドウがエディタの枠を用意します)
     */
    public TableEditor(UModelElementTable diagram, DesktopFacade context) {
        this.diagram = diagram;
        this.title = diagram.getNameString();
        JScrollPane scrollPane = new JScrollPane(table);
        panel.add(scrollPane, BorderLayout.CENTER);
        MouseAdapter popup = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopupMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopupMenu(e);
            }
        };
        table.addMouseListener(popup);
        // On the viewport, clicks below the last row also open the menu; their source is not the
        // table, so no row is chosen.
        scrollPane.getViewport().addMouseListener(popup);
        addComponent(new SwingPanelFacade(panel));
        // The table is filled before the model listener is added, so the initial fill never queues
        // a command.
        refresh();
        tableModel.addTableModelListener(e -> {
            // Only single-cell updates pass. setColumnIdentifiers reports the header row (-1),
            // whole-table changes report column -1, and addRow and setRowCount fire insert and
            // delete events.
            if (!refreshing && e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0
                    && e.getColumn() >= 0) {
                // Run later so the command executes after the edit completes and the model holds
                // the new value.
                SwingUtilities.invokeLater(() -> CommandExecutor.getInstance().execute(
                    CommandFactory.createCommand("RequirementTableUpdate")));
            }
        });
        // With no project manager or project, store stays null and the table is not refreshed
        // automatically.
        Project project = AppContext.projectManager != null ? AppContext.projectManager.getCurrentProject() : null;
        store = project != null ? project.doc : null;
        if (store != null) {
            store.addEntityStoreListener(storeListener);
        }
    }

    @Override
    protected ViewComponent createViewComponent() {
        // Returns null; the visible content is the panel passed to addComponent and returned by
        // getView.
        return null;
    }

    /** 列 (ID、名前、テキスト) の、表のスタイルのキーの名前 */
    private static final String[] COLUMNS = {"id", "name", "text"};

    /**
     * 表の図に置かれた図要素のモデル要素で表を作り直します。同じ要素は一度だけ載せます。行は表のスタイル
     * table.order ("name_asc" など、列と昇順・降順) の順に並べ、table.&lt;列&gt;.visibility が false の列は隠します。
     */
    private void refresh() {
        refreshing = true;
        tableModel.setRowCount(0);
        // Resetting the identifiers recreates all three view columns, which restores any column
        // hidden by an earlier refresh.
        tableModel.setColumnIdentifiers(new Object[] {label("title.requirement_table.id"),
            label("title.requirement_table.name"), label("title.requirement_table.text")});
        rowElements.clear();
        List rows = new ArrayList();
        for (Iterator i = diagram.getPresentations().iterator(); i.hasNext();) {
            Object p = i.next();
            UModelElement element = p instanceof IUPresentation ? ((IUPresentation) p).getModel() : null;
            // contains is a linear search, so each element gets one row in first-seen order.
            // Presentations that are not IUPresentation, or have no model, are skipped.
            if (element != null && !rowElements.contains(element)) {
                rowElements.add(element);
                boolean classifier = element instanceof UClassifier;
                // ID and text are filled only for classifiers, and other elements show "". Index 3
                // carries the element so it stays with its row through the sort.
                rows.add(new Object[] {classifier ? text(JomtUtilities.getModelId((UClassifier) element)) : "",
                    text(element.getNameString()),
                    classifier ? text(JomtUtilities.getModelText((UClassifier) element)) : "", element});
            }
        }
        String order = (String) diagram.getStyleMap().get("table.order");
        // For "name_asc", indexOf('_') is 4, which gives "name" and column 1. A value with no
        // underscore gives "" and -1, so no sorting happens.
        int column = order != null ? Arrays.asList(COLUMNS).indexOf(order.substring(0, Math.max(0, order.indexOf('_')))) : -1;
        if (column >= 0) {
            // Cells are never null because text() turns null into "", so the string comparison
            // cannot meet null.
            Comparator byColumn = Comparator.comparing(row -> (String) ((Object[]) row)[column]);
            // Only a "_desc" suffix reverses the order. List.sort is stable, so rows with equal
            // keys keep their presentation order.
            rows.sort(order.endsWith("_desc") ? byColumn.reversed() : byColumn);
        }
        // Rebuilt in sorted order so that entry i again matches model row i.
        rowElements.clear();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Object[] row = (Object[]) i.next();
            rowElements.add(row[3]);
            tableModel.addRow(new Object[] {row[0], row[1], row[2]});
        }
        // Runs from the last column down so removing one does not shift the lower indexes still to
        // be checked; for example, hiding id and text removes 2 and then 0.
        for (int i = COLUMNS.length - 1; i >= 0; i--) {
            if ("false".equals(diagram.getStyleMap().get("table." + COLUMNS[i] + ".visibility"))) {
                table.removeColumn(table.getColumnModel().getColumn(i));
            }
        }
        refreshing = false;
    }

    /**
     * ポップアップの操作なら、押した行が選ばれていなければその行だけを選び (行の外なら選択を解き)、
     * 表のエディタのメニューを押した位置に出します。メニューのコマンドは現在のエディタの選択を読みます。
     */
    private void showPopupMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        int row = e.getSource() == table ? table.rowAtPoint(e.getPoint()) : -1;
        // A right-click on an already selected row keeps a multi-row selection.
        if (row < 0) {
            table.clearSelection();
        } else if (!table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
        // A table with no rows uses the ".empty" variant of the menu key.
        String key = tableModel.getRowCount() == 0 ? POPUP_MENU_KEY + ".empty" : POPUP_MENU_KEY;
        Resources resource = SystemSettings.getDiagramViewResource();
        // Without the resource or the key, no menu is shown and the event is not consumed.
        if (resource == null || resource.getString(key) == null) {
            return;
        }
        new BarFactory(resource).createPopupMenu(key).show((Component) e.getSource(), e.getX(), e.getY());
        e.consume();
    }

    private static String text(String value) {
        return value != null ? value : "";
    }

    private static String label(String key) {
        return SystemSettings.getMessageResource().getString(key);
    }

    /**
     * @return 選ばれている行のモデル要素。行が選ばれていなければ null
     */
    public UModelElement getSelectedElement() {
        int row = table.getSelectedRow();
        // Any row index outside rowElements gives null.
        return row >= 0 && row < rowElements.size() ? (UModelElement) rowElements.get(row) : null;
    }

    /**
     * @return 行のモデル要素から、その行のセルの値 (ID、名前、テキストの順の文字列のリスト) への表 (行の順)
     */
    public Map getRowValues() {
        // Commits any cell still being edited, so its value is included.
        stopEditing();
        Map values = new LinkedHashMap();
        for (int row = 0; row < rowElements.size(); row++) {
            List cells = new ArrayList();
            // Reads model columns 0 to 2, which stay in the model even when their view columns are
            // hidden.
            for (int column = 0; column < 3; column++) {
                cells.add(text((String) tableModel.getValueAt(row, column)));
            }
            // LinkedHashMap keeps row order; the keys are distinct because refresh adds each
            // element once.
            values.put(rowElements.get(row), cells);
        }
        return values;
    }

    /**
     * @return 表示しているモデル要素の表
     */
    public UModelElementTable getTable() {
        return diagram;
    }

    /**
     * 表の図から表を作り直します。
     */
    public void initialize() {
        refresh();
    }

    /**
     * @return 表を載せたエディタの中身 (画像に書き出せます)
     */
    @Override
    public SwingView getView() {
        return panel;
    }

    /**
     * @return 表示しているモデル要素の表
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
        this.title = title;
        // The tooltip is set on the table, not on the panel.
        table.setToolTipText(tooltip);
    }

    @Override
    public Object getContent() {
        return panel;
    }

    @Override
    public void stopEditing() {
        if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
        }
    }

    @Override
    public void dispose() {
        if (store != null) {
            // Removes the listener added in the constructor, so the store stops triggering
            // refresh.
            store.removeEntityStoreListener(storeListener);
        }
        remove();
    }

    @Override
    public boolean refersTo(UModelElement element) {
        // Compares by identity with the displayed diagram only, not with the elements in its rows.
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
}
