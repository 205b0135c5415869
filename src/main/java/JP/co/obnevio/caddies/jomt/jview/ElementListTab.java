/*
 * Lists the elements that a subclass's getElements derives from the displayed model element,
 * labels each one through getLabel, and can open a popup menu built from the project view resource
 * under the subclass's menu key. setTarget stores the element and calls reload. reload rebuilds
 * the list model and keeps the selection of any entries still present. selectElement reloads first
 * and then selects one entry. getSelectedElements calls getElements again, so commands only
 * receive selected entries that still belong to the target.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import JP.co.obnevio.caddies.golf.util.BarFactory;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import unnamed.SelectionItem;

/**
 * プロパティビューのタブのうち、表示している要素に属する要素 (パラメータ、操作、ステレオタイプ…)
 * を一覧で見せ、選んだものをコマンドに渡すタブの基底クラスです。
 */
public abstract class ElementListTab extends JPanel implements SelectionItem {

    private static final long serialVersionUID = 1L;

    private final DefaultListModel listModel = new DefaultListModel();

    private final JList list = new JList(listModel);

    /** 表示している要素 */
    protected UModelElement target;

    public ElementListTab() {
        super(new BorderLayout());
        list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList l, Object value, int index,
                    boolean selected, boolean focus) {
                // The renderer is handed the getLabel string instead of the raw value, so
                // subclasses change the text by overriding getLabel and the default selection
                // colours stay.
                return super.getListCellRendererComponent(l, getLabel(value), index, selected, focus);
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
        // Both press and release are watched because the popup trigger comes on press on some
        // platforms and on release on others; showPopupMenu filters with isPopupTrigger.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopupMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopupMenu(e);
            }
        });
    }

    /**
     * @return 一覧のポップアップメニューのキー (プロジェクトビューのリソース)。メニューが無ければ null
     */
    protected String getPopupMenuKey() {
        return null;
    }

    /**
     * 押した行が選ばれていなければその行だけを選び、一覧のポップアップメニューを出します。メニューの
     * コマンド (…FromPropView) はメインウィンドウのプロパティビューで選ばれているタブを読むので、
     * このタブがそのタブのときだけ出します。
     */
    private void showPopupMenu(MouseEvent e) {
        // Nothing opens without a menu key, an application context and property view, and this tab
        // being the property view's selected component.
        if (!e.isPopupTrigger() || getPopupMenuKey() == null || AppContext.applicationContext == null
                || AppContext.applicationContext.getPropertyView() == null
                || AppContext.applicationContext.getPropertyView().getSelectedComponent() != this) {
            return;
        }
        int index = list.locationToIndex(e.getPoint());
        // locationToIndex returns the nearest row even for a click below the last row, so the
        // bounds check stops empty space from selecting that row; a row that is already selected
        // leaves a multi-selection intact.
        if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint()) && !list.isSelectedIndex(index)) {
            list.setSelectedIndex(index);
        }
        new BarFactory(SystemSettings.getProjectViewResource()).createPopupMenu(getPopupMenuKey())
                .show(list, e.getX(), e.getY());
        // Consuming the event keeps the trigger from also being handled elsewhere.
        e.consume();
    }

    /**
     * @param target 表示している要素
     * @return 一覧に並べる要素
     */
    protected abstract List getElements(UModelElement target);

    /**
     * @return タブの名前
     */
    public abstract String getTitle();

    /**
     * 要素を表示します。
     *
     * @param target 要素
     */
    public void setTarget(UModelElement target) {
        this.target = target;
        reload();
    }

    /**
     * @return このタブが表示している要素
     */
    public UModelElement getModelElement() {
        return target;
    }

    /**
     * 一覧をモデルの今の内容で作り直します。選択はまだ一覧にある要素だけ残します。
     */
    public void reload() {
        // The selection is read before clear, because clearing the model drops it.
        List selected = list.getSelectedValuesList();
        listModel.clear();
        // With no target the list stays empty and the earlier selection is lost.
        if (target == null) {
            return;
        }
        List elements = getElements(target);
        for (Iterator it = elements.iterator(); it.hasNext();) {
            listModel.addElement(it.next());
        }
        List indices = new ArrayList();
        for (Iterator it = selected.iterator(); it.hasNext();) {
            // indexOf matches with equals, and removed elements give -1 and are dropped; for
            // example, selected [A, C] over new entries [A, B] gives rows {0}.
            int index = listModel.indexOf(it.next());
            if (index >= 0) {
                indices.add(Integer.valueOf(index));
            }
        }
        int[] rows = new int[indices.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((Integer) indices.get(i)).intValue();
        }
        list.setSelectedIndices(rows);
    }

    /**
     * @return 選択されている要素のうち、まだ表示している要素に属するもの (一覧の順)
     */
    protected List getSelectedElements() {
        List result = new ArrayList();
        if (target == null) {
            return result;
        }
        // A fresh getElements call filters out entries left in the list after the model changed
        // without a reload.
        List current = getElements(target);
        for (Iterator it = list.getSelectedValuesList().iterator(); it.hasNext();) {
            Object o = it.next();
            if (current.contains(o)) {
                result.add(o);
            }
        }
        return result;
    }

    /**
     * 一覧を作り直し、要素を選択して見える位置に出します。
     *
     * @param element 要素。一覧に無ければ選択を解きます
     */
    protected void selectElement(Object element) {
        // Reloading first puts a newly added element in the list before it is looked up.
        reload();
        int index = listModel.indexOf(element);
        if (index < 0) {
            list.clearSelection();
            return;
        }
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    /**
     * @return 要素を並べている一覧
     */
    public JList getList() {
        return list;
    }

    /**
     * @param value 一覧の要素
     * @return 表示する文字列
     */
    protected String getLabel(Object value) {
        if (value instanceof UModelElement) {
            return PropertyView.getLabel((UModelElement) value);
        }
        // A null entry shows as an empty string.
        return value != null ? value.toString() : "";
    }
}
