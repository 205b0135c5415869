/*
 * Shows the selected model element in a tab pane. The first tab is a read-only Name/Type/Owner
 * table, followed by property panel tabs and then list tabs, both chosen by the element's kind,
 * and a plug-in tab when plug-ins are running. showElement is the single entry point: it clears
 * the table, follows the element's store, rebuilds the panel group and list tabs, and refills the
 * rows. The store listener calls it again after each change made outside a transaction, so the
 * view follows the model and clears itself when the element is removed. Tabs of the same class
 * survive a change of element, keeping their selection.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.EntityStoreListener;
import JP.co.obnevio.caddies.golf.view.swing.ViewComponent;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.jomt.jmodel.StereotypeUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;

import JP.co.obnevio.caddies.jomt.jmodel.ModelKindUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import com.fenralia.astah.extension.plugin.PluginManager;
import com.fenralia.astah.extension.plugin.PluginModelTabPane;

import com.fenralia.judebiz.model.BizDiagramUtil;

import unnamed.BaseModelTab;
import unnamed.ClassOperationTab;
import unnamed.CollaborationDiagramMenuGroup;
import unnamed.FlowchartMenuGroup;
import unnamed.IncludeListView;
import unnamed.InteractionOperandView;
import unnamed.InterfaceOperationTab;
import unnamed.InterfaceView;
import unnamed.OperationParameterTab;
import unnamed.PropertyListView;
import unnamed.PropertyPanel;
import unnamed.PropertyPanelGroup;
import unnamed.RealizationListView;
import unnamed.RegionPropertyPanel;
import unnamed.RequiredInterfacePanel;
import unnamed.SelectionItem;
import unnamed.SequenceDiagramMenuGroup;
import unnamed.StateChartMenuGroup;
import unnamed.StateInternalTransitionPanel;
import unnamed.TimingDiagramMenuGroup;
import unnamed.TraceabilityMapMenuGroup;
import unnamed.View;
import unnamed.ViewPart;

/**
 * 選択したモデル要素のプロパティビュー。最初のタブは名前、種類、所有者の表で、続くタブには
 * 要素の種類に応じて、その要素に属する要素 (パラメータ、操作、ステレオタイプ…) の一覧を並べます。
 */
public class PropertyView implements View, ViewPart {

    /**
     * Cells are never editable, so the table only displays values.
     */
    private final DefaultTableModel model =
        new DefaultTableModel(new Object[] {"Property", "Value"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

    private final JTable table = new JTable(model);

    private final JScrollPane scrollPane = new JScrollPane(table);

    private final JTabbedPane tabbedPane = new JTabbedPane();

    /** 要素の種類に応じて加えた一覧のタブ */
    private final List listTabs = new ArrayList();

    /** 要素の種類に応じたプロパティパネルの組。パネルは表のタブのすぐ後ろに並べます */
    private PropertyPanelGroup panelGroup;

    /** 表示している要素のストア。変更が確定するたびに表示し直す */
    private EntityStore store;

    private final EntityStoreListener storeListener = new EntityStoreListener() {
        public void entityStoreChanged(EntityStoreEvent e) {
            refresh();
        }
    };

    /**
     * "Base" is tab 0; panel group tabs are inserted from index 1, and list tabs follow them.
     */
    public PropertyView() {
        tabbedPane.addTab("Base", scrollPane);
    }

    /**
     * Null while nothing is shown; every tab is then given null as its target.
     */
    private UModelElement targetElement;

    /** 開始したプラグインのモデルタブ。プラグインが開始していれば最初の表示で一度だけ作ります */
    private PluginModelTabPane pluginTabs;

    /**
     * 要素を表示します。
     *
     * @param element 表示する要素。モデル要素でなければ表を空にします
     * @param event 表示のきっかけになったイベント
     */
    public void showElement(UElement element, EventObject event) {
        // The rows are cleared first, so a null or non-model element leaves an empty table.
        model.setRowCount(0);
        targetElement = element instanceof UModelElement ? (UModelElement) element : null;
        // The listener is attached only while an element is shown; passing null detaches it.
        listenTo(targetElement != null ? getCurrentStore() : null);
        // These run even for null, so stale tabs go away: for null no group class and no list tab
        // classes are found, so every panel and list tab is removed.
        updatePanelGroup();
        updateTabs();
        if (targetElement == null) {
            return;
        }
        showInPluginTabs();
        model.addRow(new Object[] {"Name", targetElement.getNameString()});
        model.addRow(new Object[] {"Type", getTypeName(targetElement)});
        UNamespace owner = targetElement.getNamespace();
        // An element with no namespace shows an empty owner.
        model.addRow(new Object[] {"Owner", owner != null ? getLabel(owner) : ""});
    }

    /**
     * プラグインのモデルタブ (PluginModelTabPane) に表示している要素を渡します。タブの組は、プラグインが
     * 開始していてモデルタブがあるときに、プロパティビューのタブの一つになります。
     */
    private void showInPluginTabs() {
        // The plug-in pane is built at most once, and only after the plug-in manager has a
        // context; if it has no tabs it is never added, and it is not rebuilt later.
        if (pluginTabs == null && PluginManager.getInstance().getContext() != null) {
            pluginTabs = new PluginModelTabPane();
            if (pluginTabs.getTabCount() > 0) {
                tabbedPane.addTab("Plug-in", pluginTabs);
            }
        }
        // The null check in the loop condition covers plug-ins that have not started.
        for (int i = 0; pluginTabs != null && i < pluginTabs.getTabCount(); i++) {
            ((BaseModelTab) pluginTabs.getComponentAt(i)).setModel(targetElement);
        }
    }

    /**
     * 表示している要素をモデルの今の値で表示し直します。要素がストアから取り除かれていれば表示をやめます。
     */
    private void refresh() {
        // Events during a transaction are ignored; the view redraws once the change is final. A
        // removed element is replaced by null, which clears the view.
        if (targetElement == null || store == null || store.isInTransaction()) {
            return;
        }
        showElement(store.contains(targetElement) ? targetElement : null, null);
    }

    private void listenTo(EntityStore newStore) {
        // The same store is skipped, so the listener is never registered twice.
        if (newStore == store) {
            return;
        }
        if (store != null) {
            store.removeEntityStoreListener(storeListener);
        }
        store = newStore;
        if (store != null) {
            store.addEntityStoreListener(storeListener);
        }
    }

    private static EntityStore getCurrentStore() {
        Project project = AppContext.projectManager != null
                ? AppContext.projectManager.getCurrentProject() : null;
        // The current project's doc is used as the store; no manager or no project gives null.
        return project != null ? project.doc : null;
    }

    /**
     * @return 表示しているモデル要素、なければ null
     */
    public UModelElement getTargetElement() {
        return targetElement;
    }

    /**
     * @return タブを並べたペイン (最初のタブが表を入れたスクロールペイン)
     */
    public Component getComponent() {
        return tabbedPane;
    }

    /**
     * @return このプロパティビューを含む部分。プロパティビューは一番外側の部分なので null
     */
    @Override
    public ViewPart getParentPart() {
        return null;
    }

    /**
     * @return タブを並べたペイン
     */
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * @return 選択されているタブの部品
     */
    public Component getSelectedComponent() {
        return tabbedPane.getSelectedComponent();
    }

    /**
     * @return 選択されているタブが示す項目。項目を示すタブでなければ null
     */
    public SelectionItem getSelectedItem() {
        Component selected = tabbedPane.getSelectedComponent();
        return selected instanceof SelectionItem ? (SelectionItem) selected : null;
    }

    /**
     * プロパティパネルの組を表示している要素の種類に合わせ、組のパネルをこのビューのタブにして要素を読み込みます。
     * 前と同じ種類の組は残します。
     */
    private void updatePanelGroup() {
        Class type = getPanelGroupClass(targetElement);
        // A group of a different class has its panels taken off the tab pane before it is dropped.
        if (panelGroup != null && panelGroup.getClass() != type) {
            for (Iterator it = panelGroup.getPropertyPanels().iterator(); it.hasNext();) {
                tabbedPane.remove((Component) it.next());
            }
            panelGroup = null;
        }
        if (panelGroup == null && type != null) {
            try {
                // The group is made through its no-argument constructor; a reflection failure
                // becomes an IllegalStateException.
                panelGroup = (PropertyPanelGroup) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            List panels = panelGroup.getPropertyPanels();
            for (int i = 0; i < panels.size(); i++) {
                PropertyPanel panel = (PropertyPanel) panels.get(i);
                // A group with two panels puts them at indexes 1 and 2, right after Base at 0.
                tabbedPane.insertTab(panel.getTabName(), null, panel, null, 1 + i);
            }
        }
        if (panelGroup != null) {
            // The group's target is set on every call, even when the group is kept.
            panelGroup.setTarget(targetElement);
        }
    }

    /**
     * 要素に見せるプロパティパネルの組を、プロパティの画面 (ModelPaneManager) と同じ見分け方で選びます。
     * 遷移は最初のプレゼンテーションの図で分けます (内部遷移は除きます)。
     *
     * @param element 要素
     * @return 組の種類、なければ null
     */
    private static Class getPanelGroupClass(UModelElement element) {
        // Only transitions with no internal-transition owner are split by diagram. No presentation
        // gives a null diagram, which is not an activity diagram, so a state chart group is
        // chosen. A business activity diagram gives a flowchart group, and a plain activity
        // diagram falls through to null.
        if (element instanceof UTransition && ((UTransition) element).getInternalTransitionInv() == null) {
            List presentations = element.getPresentations();
            UDiagram diagram = presentations.isEmpty() ? null
                    : ((IUPresentation) presentations.get(0)).getDiagram();
            if (!(diagram instanceof UActivityDiagram)) {
                return StateChartMenuGroup.class;
            }
            if (BizDiagramUtil.isBizDiagram(diagram)) {
                return FlowchartMenuGroup.class;
            }
        }
        // A mind map gets a group only when it is a traceability map.
        if (element instanceof UMindMapDiagram && ModelKindUtil.isTraceabilityMap((UDiagram) element)) {
            return TraceabilityMapMenuGroup.class;
        }
        if (element instanceof UTimingDiagram) {
            return TimingDiagramMenuGroup.class;
        }
        if (element instanceof USequenceDiagram) {
            return SequenceDiagramMenuGroup.class;
        }
        if (element instanceof UCollaborationDiagram) {
            return CollaborationDiagramMenuGroup.class;
        }
        return null;
    }

    /**
     * 一覧のタブを、表示している要素の種類に合わせて作り直します。
     * 前と同じ種類のタブは残し (選択も残ります)、内容をモデルの今の値で読み直します。
     */
    private void updateTabs() {
        // The wanted classes, in display order.
        List wanted = getListTabClasses(targetElement);
        List kept = new ArrayList();
        // Tabs whose class is no longer wanted are removed; the others are kept for reuse.
        for (Iterator it = listTabs.iterator(); it.hasNext();) {
            ElementListTab tab = (ElementListTab) it.next();
            if (wanted.contains(tab.getClass())) {
                kept.add(tab);
            } else {
                tabbedPane.remove(tab);
            }
        }
        listTabs.clear();
        for (Iterator it = wanted.iterator(); it.hasNext();) {
            Class type = (Class) it.next();
            ElementListTab tab = null;
            // Kept tabs are matched by exact class.
            for (Iterator k = kept.iterator(); k.hasNext();) {
                ElementListTab t = (ElementListTab) k.next();
                if (t.getClass() == type) {
                    tab = t;
                }
            }
            if (tab == null) {
                try {
                    tab = (ElementListTab) type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            // 残したタブも並べる順の位置に置き直す (表とパネルの組のタブの後ろ)
            int index = 1 + (panelGroup != null ? panelGroup.getPropertyPanels().size() : 0) + listTabs.size();
            if (tabbedPane.indexOfComponent(tab) != index) {
                // Removing a tab drops its selection, so a selected tab is selected again after it
                // is reinserted.
                boolean selected = tabbedPane.getSelectedComponent() == tab;
                tabbedPane.remove(tab);
                tabbedPane.insertTab(tab.getTitle(), null, tab, null, index);
                if (selected) {
                    tabbedPane.setSelectedComponent(tab);
                }
            }
            // Every tab, kept or new, reloads from the current element.
            tab.setTarget(targetElement);
            listTabs.add(tab);
        }
    }

    /**
     * @param element 要素
     * @return 要素に見せる一覧のタブの種類 (並べる順)
     */
    private static List getListTabClasses(UModelElement element) {
        // Checks are cumulative: an interface classifier gets InterfaceOperationTab,
        // TemplateParameterTab, PropertyListView, RealizationListView and then StereotypeTab.
        List types = new ArrayList();
        if (element == null) {
            // With no element no list tabs are wanted, so every one is removed.
            return types;
        }
        if (element instanceof UBehavioralFeature) {
            types.add(OperationParameterTab.class);
        }
        if (element instanceof UClassifier) {
            types.add(StereotypeUtil.isInterface(element)
                    ? InterfaceOperationTab.class : ClassOperationTab.class);
            types.add(TemplateParameterTab.class);
            types.add(PropertyListView.class);
            types.add(RealizationListView.class);
        }
        if (element instanceof UPort) {
            types.add(InterfaceView.class);
            types.add(RequiredInterfacePanel.class);
        }
        if (element instanceof UState) {
            types.add(StateInternalTransitionPanel.class);
        }
        if (element instanceof UCompositeState) {
            types.add(RegionPropertyPanel.class);
        }
        if (element instanceof UUseCase) {
            types.add(IncludeListView.class);
        }
        if (element instanceof UCombinedFragment) {
            types.add(InteractionOperandView.class);
        }
        // Every non-null element ends with the stereotype tab.
        types.add(StereotypeTab.class);
        return types;
    }

    /**
     * @param key キー
     * @return プロジェクトビューの文字列
     */
    public String getString(String key) {
        return SystemSettings.getProjectViewResource().getString(key);
    }

    /**
     * このプロパティビューを閉じます (表示をやめ、別のウィンドウに開いていればそのウィンドウを閉じます)。
     */
    public void close() {
        // Closing goes through the application context, which is given this view.
        AppContext.applicationContext.closePropertyView(this);
    }

    /**
     * 表示をやめ、表を空にします。
     */
    public void dispose() {
        // Showing null detaches the store listener and removes the panel and list tabs.
        showElement(null, null);
    }

    /**
     * 表は自分で作るので、peer の部品は加えません。
     */
    @Override
    public void addComponent(ViewComponent component) {
    }

    @Override
    public void remove() {
        // Removal is the same as dispose.
        dispose();
    }

    @Override
    public String getViewTitle() {
        return targetElement != null ? getLabel(targetElement) : "";
    }

    @Override
    public String getViewDescription() {
        return targetElement != null ? getTypeName(targetElement) : "";
    }

    /**
     * 選択されたら表の内容を選び直せるよう、表にフォーカスを移します。
     */
    @Override
    public void viewSelected() {
        table.requestFocusInWindow();
    }

    /**
     * 選択が外れたら表の行の選択を解きます。
     */
    @Override
    public void viewUnselected() {
        table.clearSelection();
    }

    /**
     * @param element モデル要素
     * @return 名前、名前がなければ種類の名前
     */
    static String getLabel(UModelElement element) {
        // A null or empty name falls back to the type name.
        String name = element.getNameString();
        return name != null && !name.isEmpty() ? name : getTypeName(element);
    }

    /**
     * 実装クラス名から先頭の U と末尾の Imp を除いた種類の名前を返します (UClassImp なら Class)。
     */
    static String getTypeName(UModelElement element) {
        // For "UClassImp", "Imp" is cut to give "UClass", then the leading U to give "Class";
        // "Usage" keeps its U because its second letter is lowercase.
        String name = element.getClass().getSimpleName();
        if (name.endsWith("Imp")) {
            name = name.substring(0, name.length() - 3);
        }
        if (name.length() > 1 && name.charAt(0) == 'U' && Character.isUpperCase(name.charAt(1))) {
            name = name.substring(1);
        }
        return name;
    }
}
