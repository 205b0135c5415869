package JP.co.obnevio.caddies.jomt.jview;

/**
 * 継承ツリー。ビューマネージャは構造ツリーと区別して、選択をこちらの木に合わせます。
 */
public class HierarchyView extends StructureView {
}
