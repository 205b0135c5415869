package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * データフロー図の DeMarco 記法で描くプロセスボックスの形の指定。
 */
public interface IDeMarcoStyle {
}
