package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 図要素のインターフェースが名前だけで持つ印（メンバは無し）。
 */
public interface IMessageStyleable {
}
