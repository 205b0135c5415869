package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jview.DiagramView;

import unnamed.DiagramCanvas;

/**
 * 図エディタのドラッグアンドドロップの設定 (製品の設定 jude.set_dnd_mode_util で名前を引かれ、
 * 図エディタを開くときに呼ばれます)。キャンバスにプロジェクトファイルをドロップすると、メインウィンドウと
 * 同じくそのプロジェクトを開きます。
 */
public class DnDModeUtil {

    /**
     * @param view ドロップを受け付ける図エディタ (キャンバスがまだ無ければ何もしません)
     */
    public void setDnDMode(DiagramView view) {
        DiagramCanvas canvas = view.getCanvas();
        if (canvas != null) {
            new FileDnDMode().install(canvas);
        }
    }
}
