package JP.co.obnevio.caddies.jomt.jviewElement;

import java.util.EventListener;

/**
 * 図全体の要素の外接矩形の変化を受けるリスナー。
 */
public interface BoundsListener extends EventListener {

    /**
     * @param event 外接矩形が変わったことのイベント
     */
    void boundsChanged(BoundsEvent event);
}
