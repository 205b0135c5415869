/*
 * Holds the editors to arrange and an ordering flag, and gives subclasses two in-place sorts of
 * EditableElement arrays by the screen x or y of each editor's component.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.EditableElement;

import java.util.List;

import unnamed.EditorPane;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 複数エディタの整列を行うコマンド。
 * 
 */
public abstract class AlignEditorsCommand extends BaseCommand {
    /**
     * Set through setTargets; the list reference is stored as given.
     */
    protected List targets = null;
    protected boolean descending = false;

    /**
     * 処理対象を設定する。
     * 
     * @param targets 処理対象
     */
    public void setTargets(final List targets) {
        this.targets = targets;
    }

    /**
     * 整列順序を設定する。
     * 
     * @param desc descending
     */
    public void setDescending(final boolean desc) {
        this.descending = desc;
    }

    /**
     * 座標のxの昇順にエディタをソートする。（アルゴリズムはバブルソート）
     * 
     * @param length 配列の有効要素数
     * @param ray 結果を格納する配列
     */
    protected void sortByX(final int length,
                           final EditableElement [] ray) {
        EditableElement tmp = null;
        // Sorts only the first length entries in ascending order, and the strict comparison keeps
        // equal positions in their original order. Example: x values 30, 10, 20 become 10, 20, 30.
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < length - i - 1; j++) {
                if (this.getLocationX(ray[j + 1]) < this.getLocationX(ray[j])) {
                    tmp = ray[j];
                    ray[j] = ray[j + 1];
                    ray[j + 1] = tmp;
                }
            }
        }
    }

    /**
     * 座標のyの昇順にエディタをソートする。（アルゴリズムはバブルソート）
     * 
     * @param length 配列の有効要素数
     * @param ray 結果を格納する配列
     */
    protected void sortByY(final int length,
                           final EditableElement [] ray) {
        EditableElement tmp = null;
        // Same algorithm, keyed on the y coordinate.
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < length - i - 1; j++) {
                if (this.getLocationY(ray[j + 1]) < this.getLocationY(ray[j])) {
                    tmp = ray[j];
                    ray[j] = ray[j + 1];
                    ray[j + 1] = tmp;
                }
            }
        }
    }

    private double getLocationX(final EditableElement ray) {
        // Each view's editor must be an EditorPane; the x comes from its view component
        // location.
        return ray.getEditor().getComponent().getLocation().getX();
    }

    /**
     * Reads y from the same component location as getLocationX.
     */
    private double getLocationY(final EditableElement ray) {
        return ray.getEditor().getComponent().getLocation().getY();
    }
}
