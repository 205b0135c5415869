/*
 * Holds the items and the sort-direction flag for editor alignment subclasses and sorts
 * EditableElement arrays in place by their editor components' locations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jview.EditableElement;

import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import unnamed.Editor;

/**
* エディタの整列コマンドの抽象型です
*/
public abstract class AlignEditorsCommand extends BaseCommand {
/** 整列対象のリスト */
protected List items = null;
/** 昇順、降順のフラグ */
protected boolean ascending = false;
/**
* 整列対象を設定します。
*/
public void setItems(List items) {
    this.items = items;
}
/**
* 昇順、降順を設定します。
*/
public void setAscending(boolean b) {
    this.ascending = b;
}
/**
* 選択された項目をX座標でソートします。
*/
protected void sortByX(int size, EditableElement[] elems) {
    EditableElement swap = null;
    // Bubble sort over the first size entries, ascending by x; swaps happen only when strictly
    // smaller, so equal x keeps the given order. Example: x 30, 10, 20 becomes 10, 20, 30. size
    // must not exceed elems.length.
    for ( int i = 0; i < size; ++ i ) {
        for ( int j = 0; j < size - i - 1; ++ j ) {
            if ( xOf(elems[j + 1]) < xOf(elems[j]) ) {
                swap = elems[j];
                elems[j] = elems[j + 1];
                elems[j + 1] = swap;
            }
        }
    }
}
/**
* 選択された項目をY座標でソートします。
*/
protected void sortByY(int size, EditableElement[] elems) {
    EditableElement swap = null;
    // Same bubble sort, ordered by y.
    for ( int i = 0; i < size; ++ i ) {
        for ( int j = 0; j < size - i - 1; ++ j ) {
            if ( yOf(elems[j + 1]) < yOf(elems[j]) ) {
                swap = elems[j];
                elems[j] = elems[j + 1];
                elems[j + 1] = swap;
            }
        }
    }
}
private double xOf(EditableElement elem) {
    // The editor is cast to Editor, and its component's location supplies the coordinate.
    return ((Editor)elem.getEditor()).getComponent().getLocation().getX();
}
private double yOf(EditableElement elem) {
    return ((Editor)elem.getEditor()).getComponent().getLocation().getY();
}
}
