package unnamed;

/**
 * 図の要素のビューに付く飾り (線の端の矢じりなど)。
 */
public interface Decoration {
}
