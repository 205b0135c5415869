package unnamed;

import javax.swing.JTable;

/**
 * 分類子 (getOwner) の振る舞い特徴を行に並べた表の部品です。
 */
public interface TablePeer extends PresentationPeer {

    /**
     * @return 行を並べた表
     */
    JTable getTable();

    /**
     * @return 行の特徴を持つ分類子
     */
    Object getOwner();
}
