package unnamed;

/**
 * ビューに表示する内容の元。
 */
public interface ContentsSource {
}
