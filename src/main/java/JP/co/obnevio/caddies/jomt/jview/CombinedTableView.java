package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.SwingView;

import unnamed.ComponentFacade;

/**
 * 行の見出しを別の表に持つ表のエディタの中身 (マトリクスのように、見出しの列を固定して本体を横に流すもの)。
 */
public interface CombinedTableView extends SwingView {

    /**
     * @return 本体の表 (JTable) を包んだもの
     */
    ComponentFacade getTableHolder();

    /**
     * @return 行の見出しの表 (JTable) を包んだもの
     */
    ComponentFacade getRowHeaderHolder();
}
