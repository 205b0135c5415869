package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.JTextField;

/**
 * プロパティパネルのテキスト欄です。最後にモデルから読み込んだ (または書き戻した) テキストを覚え、
 * 利用者が変えたかどうかを {@link #isModified()} で返します。
 */
public class PropertyTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    /** 最後にモデルと一致していたテキスト */
    private String committedText = "";

    /**
     * @param columns 桁数
     */
    public PropertyTextField(int columns) {
        super(columns);
    }

    /**
     * テキストを設定し、それをモデルと一致したテキストとして覚えます。null は空文字として表示します。
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        committedText = getText();
    }

    /**
     * @return モデルと一致していたテキストから変わっていれば true
     */
    public boolean isModified() {
        return !committedText.equals(getText());
    }

    /**
     * 今のテキストをモデルと一致したテキストとして覚えます。
     */
    public void commit() {
        committedText = getText();
    }
}
