package unnamed;

/**
 * 図の描き方の設定。
 */
public class DrawingSettings {

    private DrawingSettings() {
    }

    /**
     * @return 図要素のつまみ (ハンドル) の一辺 (画面座標)
     */
    public static int getHandleSize() {
        return DiagramElement.HANDLE_SIZE;
    }
}
