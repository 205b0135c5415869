/*
 * Empty class with only a public no-argument constructor; it holds no state.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * 読み取り専用の要素の編集を制御するものとしてストアに登録する
 * ({@code EntityStore.setReadOnlyControl})。
 */
public class ReadOnlyControl {

    public ReadOnlyControl() {
    }
}
