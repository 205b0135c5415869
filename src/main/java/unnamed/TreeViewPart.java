package unnamed;

import javax.swing.JTree;

/**
 * 木を表示する画面の部分。
 */
public interface TreeViewPart extends ViewPart {

    /**
     * 選択されている節を折り畳みます。
     */
    void collapseSelectedNode();

    /**
     * @return 表示している木
     */
    JTree getTree();
}
