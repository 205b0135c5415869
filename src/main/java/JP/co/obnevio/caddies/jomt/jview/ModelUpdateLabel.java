/*
 * Text area that holds an update flag, set and read through setFlag/getFlag. Every setText goes
 * through a TextSyncHandler, which is installed in initialize. All instances share one mouse
 * listener. The static block assigns the inherited inputHandler to a ModelUpdate handler when the
 * class is first initialized.
 */
package JP.co.obnevio.caddies.jomt.jview;

import JP.co.obnevio.caddies.jomt.jcontrol.TextInputHandler;

import com.google.common.base.Strings;

import java.awt.event.MouseListener;

/**
 * 更新対象のテキスト特殊モジュール
 */
public class ModelUpdateLabel extends unnamed.TextAreaBase
implements UpdateFlagHolder {

    private boolean flag;
    /**
     * Static, so one listener instance serves every label.
     */
    private static final MouseListener clickListener = new TextFieldMouseListener();
    private TextSyncHandler updateHandler;

    static {
        inputHandler = new TextInputHandler("ModelUpdate");
    }

    /**
     * コンストラクタ
     */
    public ModelUpdateLabel() {
        super();
    }

    public ModelUpdateLabel(int type, int width) {
        super(type, width);
    }

    protected void initialize() {
        super.initialize();

        addMouseListener(clickListener);

        updateHandler = new TextSyncHandler(this);
        updateHandler.install();
    }

    public void setText(String s) {
        // updateHandler is null until initialize has run, and any setText before then skips the
        // handler.
        if (updateHandler != null) {
            updateHandler.applyText(s);
        }
        // The handler gets the raw value, which may be null, while the text area stores null as an
        // empty string.
        super.setText(Strings.nullToEmpty(s));
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
