package JP.co.obnevio.caddies.jomt.jview;

/**
 * 整列（ViewArrangeable）の対象になるビューを表すインタフェースです。
 */
public interface ArrangedView {
}
