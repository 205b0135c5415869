package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 表の設定 (CommonTableProperty) の更新元になるテンプレート。
 */
public interface Template {
}
