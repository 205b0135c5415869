package JP.co.obnevio.caddies.jomt.jview;

/**
 * プロジェクトビューに置く、モデルから作った表示のパネル。モデルが変わったときにビューマネージャが
 * refresh で作り直させます。
 */
public interface ManagementPanel {

    /**
     * 今のモデルで表示を作り直します。
     */
    void refresh();
}
