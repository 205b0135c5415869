package JP.co.obnevio.caddies.jomt.jutil;

/**
 * 線の上で押した点が、線の進む向きに対してどちら側にあるか。
 */
public enum Direction {

    /** 決まっていない。 */
    INVALID,

    /** 進む向きの左側。 */
    LEFT,

    /** 進む向きの右側。 */
    RIGHT
}
