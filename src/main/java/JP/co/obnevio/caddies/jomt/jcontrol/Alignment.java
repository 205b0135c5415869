package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * 図要素の辺に付いた要素 (ピン、擬似状態など) の整列方法。
 * 名前は "AutoAlignAttachment%even" のようにコマンドの引数で指定されます。
 */
public enum Alignment {

    /** 今接している辺ごとに、オーナーの大きさを変えずに辺に沿って等間隔に並べる */
    even,

    /** 今接している辺ごとに、オーナーを必要なだけ広げて角から詰めて並べる */
    fixed,

    /** 要素の種類ごとに左右の辺に分けて並べる */
    vertical,

    /** 要素の種類ごとに上下の辺に分けて並べる */
    horizontal
}
