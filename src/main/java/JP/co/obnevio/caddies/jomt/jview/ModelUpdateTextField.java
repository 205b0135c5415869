/*
 * Text field that keeps its own update flag and passes each setText through a TextSyncHandler
 * created and installed in initialize. One mouse listener is shared by every instance. The static
 * block sets the inherited inputHandler to a ModelUpdate handler during class initialization.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.TextInputHandler;

import com.google.common.base.Strings;

import java.awt.event.MouseListener;

/**
 * 更新対象の JTextField 特殊モジュール
 *
 * フラグを独自に保持する.
 */
public class ModelUpdateTextField extends unnamed.TextFieldBase
implements UpdateFlagHolder {

    /** 更新状態を保持するフラグ */
    private boolean flag;

    private TextSyncHandler updateHandler;

    private static final MouseListener clickListener = new TextFieldMouseListener();

    static {
        inputHandler = new TextInputHandler("ModelUpdate");
    }

    /**
     * コンストラクタ
     */
    public ModelUpdateTextField() {
        super();
    }

    public ModelUpdateTextField(int columns) {
        super(columns);
    }

    protected void initialize() {
        super.initialize();

        addMouseListener(clickListener);

        // The handler is created here, after the superclass has initialized.
        updateHandler = new TextSyncHandler(this);
        updateHandler.install();
    }

    public void setText(String s) {
        // Until initialize has assigned updateHandler, text is set without the handler.
        if (updateHandler != null) {
            updateHandler.applyText(s);
        }
        // The handler sees the value as passed, null included. The field itself receives an empty
        // string in place of null.
        super.setText(Strings.nullToEmpty(s));
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
