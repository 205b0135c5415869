package unnamed;

import JP.co.obnevio.caddies.jomt.jview.SelectionTarget;

import javax.swing.JTable;

/**
 * 分類子 (getOwner) の属性を行に並べた表の選択対象です。行の順は分類子の構造的特徴の順です。
 */
public interface AttributeTableTarget extends SelectionTarget {

    /**
     * @return 属性の表
     */
    JTable getTable();
}
