package unnamed;

/**
 * 複数のビューを持つビューの中の、一つの子ビュー。
 */
public interface SubView extends View {
}
