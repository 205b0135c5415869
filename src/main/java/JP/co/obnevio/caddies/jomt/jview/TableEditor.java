package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.SwingView;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jview.swing.ElementTablePanel;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import unnamed.AbstractUiView;
import unnamed.DesktopFacade;
import unnamed.SwingPanelFacade;

/**
 * モデル要素の表のエディタ。表の図に置かれた図要素のモデル要素を一行に一つ、ID・名前・テキストの列で表示し、
 * セルで書き換えられます (書き換えた値は {@link #getRowValues()} で読み、要求テーブルの更新コマンドがモデルに書き戻します)。
 */
public class TableEditor extends AbstractUiView implements EditableElement {

    private final UModelElementTable diagram;

    private final DefaultTableModel tableModel = new DefaultTableModel();

    /** 行ごとのモデル要素 (表の行の順) */
    private final List rowElements = new ArrayList();

    private final JTable table = new JTable(tableModel);

    private final ElementTablePanel panel = new ElementTablePanel();

    private String title;

    /**
     * @param diagram 表示するモデル要素の表
     * @param context エディタを置く場所 (メインウィンドウがエディタの枠を用意します)
     */
    public TableEditor(UModelElementTable diagram, DesktopFacade context) {
        this.diagram = diagram;
        this.title = diagram.getNameString();
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        addComponent(new SwingPanelFacade(panel));
        refresh();
    }

    @Override
    protected ViewComponent createViewComponent() {
        return null;
    }

    /**
     * 表の図に置かれた図要素のモデル要素で表を作り直します。同じ要素は一度だけ載せます。
     */
    private void refresh() {
        tableModel.setRowCount(0);
        tableModel.setColumnIdentifiers(new Object[] {label("title.requirement_table.id"),
            label("title.requirement_table.name"), label("title.requirement_table.text")});
        rowElements.clear();
        for (Iterator i = diagram.getPresentations().iterator(); i.hasNext();) {
            Object p = i.next();
            UModelElement element = p instanceof IUPresentation ? ((IUPresentation) p).getModel() : null;
            if (element != null && !rowElements.contains(element)) {
                rowElements.add(element);
                boolean classifier = element instanceof UClassifier;
                tableModel.addRow(new Object[] {classifier ? text(JomtUtilities.getModelId((UClassifier) element)) : "",
                    text(element.getNameString()),
                    classifier ? text(JomtUtilities.getModelText((UClassifier) element)) : ""});
            }
        }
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
        return row >= 0 && row < rowElements.size() ? (UModelElement) rowElements.get(row) : null;
    }

    /**
     * @return 行のモデル要素から、その行のセルの値 (ID、名前、テキストの順の文字列のリスト) への表 (行の順)
     */
    public Map getRowValues() {
        stopEditing();
        Map values = new LinkedHashMap();
        for (int row = 0; row < rowElements.size(); row++) {
            List cells = new ArrayList();
            for (int column = 0; column < 3; column++) {
                cells.add(text((String) tableModel.getValueAt(row, column)));
            }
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
        remove();
    }

    @Override
    public boolean refersTo(UModelElement element) {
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
