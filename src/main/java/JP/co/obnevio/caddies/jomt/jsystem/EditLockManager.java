package JP.co.obnevio.caddies.jomt.jsystem;

/**
 * モデルを編集できるかどうかを管理します。<br>
 * 書き出しなどの間は編集できない状態にし、終わったら {@link #setEditable(boolean)} で戻します。
 */
public final class EditLockManager {

    private static final EditLockManager INSTANCE = new EditLockManager();

    private volatile boolean editable = true;

    private EditLockManager() {
    }

    /**
     * @return 唯一のインスタンス
     */
    public static EditLockManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param editable 編集できる状態にする場合 true
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * @return 編集できる場合 true
     */
    public boolean isEditable() {
        return editable;
    }
}
