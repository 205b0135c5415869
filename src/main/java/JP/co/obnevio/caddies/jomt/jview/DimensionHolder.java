/*
 * Declares an object with an integer x and y position that can be read and set, plus a margin
 * setter.
 */
package JP.co.obnevio.caddies.jomt.jview;

/**
 * 位置と余白を保持するインタフェースです。
 *
 */
public interface DimensionHolder extends unnamed.PositionAccessor {

    int getX();

    int getY();

    void setX(int x);

    void setY(int y);

    void setMargin(int i);

}
