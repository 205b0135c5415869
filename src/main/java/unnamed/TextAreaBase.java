package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.TextInputHandler;

import javax.swing.JTextArea;

/**
 * 入力の確定を {@link #inputHandler} に任せる複数行テキスト領域の基底クラスです。
 * 部品は生成時に {@link #initialize()} で準備します。確定はフォーカスの喪失です。
 */
public class TextAreaBase extends JTextArea {

    private static final long serialVersionUID = 1L;

    /**
     * 確定時のハンドラ。サブクラスが static 初期化子で設定し、null なら確定で何もしません。
     */
    protected static TextInputHandler inputHandler;

    public TextAreaBase() {
        super();
        initialize();
    }

    /**
     * @param rows 行数
     * @param columns 桁数
     */
    public TextAreaBase(int rows, int columns) {
        super(rows, columns);
        initialize();
    }

    /**
     * 部品を準備し、ハンドラがあれば取り付けます。サブクラスは super を呼んでから自分の準備をします。
     */
    protected void initialize() {
        if (inputHandler != null) {
            inputHandler.install(this);
        }
    }
}
