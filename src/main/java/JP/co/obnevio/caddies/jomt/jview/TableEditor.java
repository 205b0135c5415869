package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.SwingView;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jview.swing.ElementTablePanel;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.table.UModelElementTable;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import unnamed.AbstractUiView;
import unnamed.DesktopFacade;
import unnamed.SwingPanelFacade;

/**
 * モデル要素の表のエディタ。表の図に置かれた図要素のモデル要素を一行に一つ、名前で表示します。
 */
public class TableEditor extends AbstractUiView implements EditableElement {

    private final UModelElementTable diagram;

    private final DefaultTableModel tableModel = new DefaultTableModel() {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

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
        tableModel.setColumnCount(1);
        List shown = new ArrayList();
        for (Iterator i = diagram.getPresentations().iterator(); i.hasNext();) {
            Object p = i.next();
            UModelElement element = p instanceof IUPresentation ? ((IUPresentation) p).getModel() : null;
            if (element != null && !shown.contains(element)) {
                shown.add(element);
                tableModel.addRow(new Object[] {PropertyView.getLabel(element)});
            }
        }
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
