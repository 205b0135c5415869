package JP.co.obnevio.caddies.jomt.jview;

/**
 * 選択しているものの名前をその場で編集させる画面の部分。
 */
public interface NameEditingController {

    /**
     * 選択しているものの名前の編集を始めます。
     */
    void editName();
}
