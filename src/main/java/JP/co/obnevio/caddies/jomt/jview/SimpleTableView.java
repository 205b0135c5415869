package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.golf.view.swing.SwingView;

import unnamed.ComponentFacade;

/**
 * 表を一つ載せたエディタの中身 (モデル要素の表、ユースケース記述など)。
 */
public interface SimpleTableView extends SwingView {

    /**
     * @return 表 (JTable) を包んだもの
     */
    ComponentFacade getTableHolder();
}
