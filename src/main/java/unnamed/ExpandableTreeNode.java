package unnamed;

/**
 * その木の中で展開できる、プロジェクトビューの木の節。
 */
public interface ExpandableTreeNode extends ProjectTreeNode {

    /**
     * 節とその下の節をすべて展開します。
     */
    void expand();

    /**
     * 節から level 段下までの節を展開します。
     *
     * @param level 展開する深さ (1 なら節そのものだけ)
     */
    void expandToLevel(int level);
}
