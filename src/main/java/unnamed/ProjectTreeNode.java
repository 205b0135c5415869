package unnamed;

/**
 * プロジェクトビューの木で選択されている節。
 */
public interface ProjectTreeNode {
}
