package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * 付いた要素が接しているオーナーの辺。
 */
public enum Side {

    /** 上辺 */
    top,

    /** 下辺 */
    bottom,

    /** 左辺 */
    left,

    /** 右辺 */
    right
}
