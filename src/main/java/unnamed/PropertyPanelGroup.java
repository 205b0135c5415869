/*
 * A tabbed container holding the property panels for one kind of element. Panels are kept in a
 * list alongside their tabs, so setTarget can push one element to every panel in the order they
 * were added.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * プロパティビューで一つの種類の要素に見せるプロパティパネルの組です。
 * パネルは加えた順にタブとして並び、{@link #setTarget(UModelElement)} で全パネルに同じ要素を読み込みます。
 */
public class PropertyPanelGroup extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    private final List panels = new ArrayList();

    private UModelElement target;

    public PropertyPanelGroup() {
        super();
    }

    /**
     * パネルを最後のタブとして加えます。
     *
     * @param panel パネル
     */
    public void addPropertyPanel(PropertyPanel panel) {
        panels.add(panel);
        // The tab title comes from the panel's getTabName at the moment the panel is added.
        addTab(panel.getTabName(), panel);
    }

    /**
     * @return 加えた順のパネル
     */
    public List getPropertyPanels() {
        // Returns a copy, so callers cannot change the group's own list.
        return new ArrayList(panels);
    }

    /**
     * すべてのパネルに要素を読み込みます。
     *
     * @param element 要素
     */
    public void setTarget(UModelElement element) {
        // The target is recorded before the panels load, so getTarget already reports the new
        // element while they are loading.
        this.target = element;
        for (int i = 0; i < panels.size(); i++) {
            ((PropertyPanel) panels.get(i)).setTarget(element);
        }
    }

    /**
     * @return 読み込んでいる要素
     */
    public UModelElement getTarget() {
        return target;
    }
}
