package unnamed;

/**
 * 描く位置を平行移動ではなく原点をずらして動かす描画先 (XOR で重ねて描く書き出し先)。
 * 二つの図を並べて書き出すとき、二つ目の図の前に原点をずらします。
 */
public interface XorGraphics {

    /**
     * 以後に描くものの原点をずらします。
     *
     * @param dx x 方向のずれ (描画先の座標)
     * @param dy y 方向のずれ (描画先の座標)
     */
    void shift(double dx, double dy);
}
