package JP.co.obnevio.caddies.jomt.jview;

/**
 * プロジェクトビューの構造タブに置く構造ツリー (モデルを所有関係で表示します)。
 */
public class StructureView extends TreeView {
}
