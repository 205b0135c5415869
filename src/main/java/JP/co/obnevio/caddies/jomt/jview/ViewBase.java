package JP.co.obnevio.caddies.jomt.jview;

/**
 * ビューの共通の親クラスです。
 */
public abstract class ViewBase {
}
