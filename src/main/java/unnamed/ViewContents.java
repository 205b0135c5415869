package unnamed;

/**
 * ビューに表示している内容。
 */
public interface ViewContents {
}
