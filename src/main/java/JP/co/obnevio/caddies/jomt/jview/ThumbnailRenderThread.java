package JP.co.obnevio.caddies.jomt.jview;

/**
 * サムネイルのボタンの図を画面の外で描き、ボタンのアイコンにするスレッド。
 */
class ThumbnailRenderThread extends Thread {

    private final ThumbnailButton button;

    /**
     * @param button 描くボタン
     */
    ThumbnailRenderThread(ThumbnailButton button) {
        super("thumbnail " + button.getDiagram().getNameString());
        this.button = button;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            button.updateIcon();
        } catch (RuntimeException e) {
            ThumbnailDialog.LOGGER.error("error has occurred.", e);
        }
    }
}
