package JP.co.obnevio.caddies.jomt.jview;

/**
 * リサイズ可能なビューの視点を表すインタフェースです。
 *
 */
public interface ResizableView extends unnamed.ViewRole {
}
