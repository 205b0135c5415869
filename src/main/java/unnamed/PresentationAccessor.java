/*
 * Adds an integer width and height to the position view, which together give a bounding box.
 */
package unnamed;

/**
 * プレゼンテーションの位置と大きさを読み取るインタフェースです。
 */
public interface PresentationAccessor extends PositionAccessor {

    int getWidth();

    int getHeight();
}
