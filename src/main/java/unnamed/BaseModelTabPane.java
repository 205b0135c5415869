/*
 * Tabbed pane of BaseModelTab panels, where each tab is titled by the panel's getTabName and
 * placed after those added before it.
 */
package unnamed;

import javax.swing.JTabbedPane;

/**
 * {@link BaseModelTab} を並べるタブの組です。タブは加えた順に、タブの名前で並びます。
 */
public class BaseModelTabPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    public BaseModelTabPane() {
        super();
    }

    /**
     * タブを最後に加えます。
     *
     * @param tab タブ
     */
    public void addModelTab(BaseModelTab tab) {
        addTab(tab.getTabName(), tab);
    }
}
