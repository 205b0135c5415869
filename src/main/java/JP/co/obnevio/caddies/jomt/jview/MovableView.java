package JP.co.obnevio.caddies.jomt.jview;

/**
 * 動的な移動を伴うビューの視点を表すインタフェースです。
 *
 */
public interface MovableView extends unnamed.ViewRole {
}
