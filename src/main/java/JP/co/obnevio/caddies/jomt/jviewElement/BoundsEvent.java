/*
 * Carries only its source, the element whose bounds changed; it adds no fields to EventObject.
 */
package JP.co.obnevio.caddies.jomt.jviewElement;

import java.util.EventObject;

/**
 * 図全体の要素の外接矩形が変わったことを知らせるイベント。
 */
public class BoundsEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * @param source 外接矩形が変わった要素
     */
    public BoundsEvent(Object source) {
        super(source);
    }
}
