package JP.co.obnevio.caddies.jomt.jview;

/**
 * 図の表示の状態。コマンドはトランザクションを確定する間だけ値を切り替え、確定の後に元へ戻す
 * (描き方のモード、精度、ロック、更新中、更新の一時停止)。
 */
public class ViewSettings {

    /** 表示のモード。 */
    private int mode = 0;

    /** 描画のモード。 */
    private int drawMode = 0;

    /** 位置の精度。 */
    private int precision = 0;

    /** 確定と再描画の間、図をロックしているか。 */
    private boolean locked = false;

    /** 確定の間、更新中か。 */
    private boolean updating = false;

    /** 確定まで、ビューの更新を止めているか。 */
    private boolean updateSuspended = false;

    /**
     * @return 表示のモード
     */
    public synchronized int getMode() {
        return mode;
    }

    /**
     * @param mode 表示のモード
     */
    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * @return 描画のモード
     */
    public synchronized int getDrawMode() {
        return drawMode;
    }

    /**
     * @param drawMode 描画のモード
     */
    public synchronized void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * @return 位置の精度
     */
    public synchronized int getPrecision() {
        return precision;
    }

    /**
     * @param precision 位置の精度
     */
    public synchronized void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * @param locked 図をロックするなら true
     */
    public synchronized void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * @param updating 更新中なら true
     */
    public synchronized void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * @param updateSuspended ビューの更新を止めるなら true
     */
    public synchronized void setUpdateSuspended(boolean updateSuspended) {
        this.updateSuspended = updateSuspended;
    }
}
