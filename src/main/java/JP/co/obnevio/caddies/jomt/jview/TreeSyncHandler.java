package JP.co.obnevio.caddies.jomt.jview;

/**
 * ViewManager からの知らせを受けてツリーの表示を合わせるハンドラ。
 */
public interface TreeSyncHandler {

    /**
     * ツリーの選択か呼び出し側の指示で要素が選ばれたときに呼ばれます。
     */
    void onElementSelected();

    /**
     * 現在のエディタが変わったときに呼ばれます。
     */
    void onEditorChanged();

    /**
     * 現在の図エディタの中で選択が変わったときに呼ばれます。
     */
    void onDiagramSelection();
}
