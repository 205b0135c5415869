/*
 * Multiplies the whole layout of the current project by the shared ratio field: callers set ratio
 * and then call scaleAll inside their own transaction. scaleAll gathers the presentations from the
 * project's entity store first and changes them in a second pass. Path presentations get every
 * point rescaled, and rectangle presentations get their location, width and height rescaled.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 現在のプロジェクトの図の配置全体を一つの倍率で拡大縮小します (書き出す前に、文字に合わせて図を詰めるため)。
 * 呼び出し側のトランザクションの中で使います。
 */
public class LayoutScaler {

    /** 配置に掛ける倍率 (1 でそのまま)。 */
    public static double ratio = 1.0;

    private LayoutScaler() {
    }

    /**
     * 現在のプロジェクトのすべての図要素の位置に {@link #ratio} を掛けます。矩形の図要素は幅と高さにも、
     * 線の図要素は折れ点にも掛けます。倍率が 1 なら何もしません。
     */
    public static void scaleAll() {
        // Returns early when nothing would change or no project is open, so a ratio of exactly 1.0
        // never touches the store.
        if (ratio == 1.0 || AppContext.projectManager == null
                || AppContext.projectManager.getCurrentProject() == null) {
            return;
        }
        JomtEntityStore store = AppContext.projectManager.getCurrentProject().doc;
        // The presentations are copied to a list before any setter runs, so the store is not
        // changed while its iterator is still open.
        List presentations = new ArrayList();
        for (Iterator i = store.entityIterator(); i.hasNext();) {
            Object next = i.next();
            if (next instanceof IJomtPresentation) {
                presentations.add(next);
            }
        }
        for (Iterator i = presentations.iterator(); i.hasNext();) {
            IJomtPresentation p = (IJomtPresentation) i.next();
            // The path test comes before the rectangle test, so a presentation that implements
            // both is scaled only as a path.
            if (p instanceof IPathPresentation) {
                IPathPresentation path = (IPathPresentation) p;
                Pnt2d[] points = path.getPoints();
                if (points != null) {
                    Pnt2d[] scaled = new Pnt2d[points.length];
                    for (int k = 0; k < points.length; k++) {
                        // New points are built instead of changing the old ones; e.g. ratio 0.5
                        // turns (200, 80) into (100, 40).
                        scaled[k] = new Pnt2d(points[k].x * ratio, points[k].y * ratio);
                    }
                    path.setPoints(scaled);
                }
            } else if (p instanceof IRectPresentation) {
                IRectPresentation rect = (IRectPresentation) p;
                Pnt2d location = rect.getLocation();
                if (location != null) {
                    rect.setLocation(new Pnt2d(location.x * ratio, location.y * ratio));
                }
                // Width and height are scaled even when the location is null.
                rect.setWidth(rect.getWidth() * ratio);
                rect.setHeight(rect.getHeight() * ratio);
            }
        }
    }
}
