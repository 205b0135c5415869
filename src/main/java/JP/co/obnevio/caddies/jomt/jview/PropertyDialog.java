package JP.co.obnevio.caddies.jomt.jview;

import java.util.List;

import javax.swing.JFrame;

/**
 * 選択中のプレゼンテーションに適用する項目を選ぶモーダルダイアログの基底クラス。<br>
 * 内容と選べる項目はサブクラスが作ります。OK で閉じたときだけ {@link #getResult()} が 1 になります。
 */
public abstract class PropertyDialog extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    /**
     * @param owner 親フレーム
     */
    public PropertyDialog(JFrame owner) {
        super(owner);
    }

    /**
     * ダイアログを表示し、閉じられるまで待ちます。
     */
    public void showDialog() {
        setVisible(true);
    }

    /**
     * @return OK で閉じられた場合 1、それ以外は 0
     */
    public int getResult() {
        return isOk() ? 1 : 0;
    }

    /**
     * @return 最終的に選択されている項目
     */
    public List getSelectedItems() {
        return getSelection();
    }
}
