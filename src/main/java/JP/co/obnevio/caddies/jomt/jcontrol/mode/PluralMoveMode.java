/*
 * Reuses all of MoveMode's drag and move handling, changing only which selection sizes start a
 * drag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

/**
 * 図エディタの複数移動モード。二つ以上の図要素が選択されているとき、そのどれかを左ボタンで
 * ドラッグすると、選択されている図要素をすべて同じだけ、一つのトランザクションで動かします。
 * 一つだけ選択されているときは移動モード (MoveMode) が動かします。
 */
public class PluralMoveMode extends MoveMode {

    @Override
    protected boolean movesSelectionOf(int count) {
        return count > 1;
    }
}
