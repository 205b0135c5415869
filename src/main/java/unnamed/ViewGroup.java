package unnamed;

/**
 * 図のビューをまとめるグループ。
 */
public interface ViewGroup {
}
