package JP.co.obnevio.caddies.jomt.jview;

/**
 * 選択状態を持つビューの視点を表すインタフェースです。
 *
 */
public interface SelectableView extends unnamed.ViewRole {
}
