/*
 * A read-only view of a position as an integer x and y.
 */
package unnamed;

/**
 * 位置を読み取るインタフェースです。
 */
public interface PositionAccessor {

    int getX();

    int getY();
}
