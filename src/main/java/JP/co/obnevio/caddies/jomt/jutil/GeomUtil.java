package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;

/**
 * 点と線の図要素の位置の計算。
 */
public class GeomUtil {

    private GeomUtil() {
    }

    /**
     * @param p 図の点
     * @param relation 線の図要素
     * @return 線の始点から p へのベクトル
     */
    public static Vec2d getVec(Pnt2d p, IBinaryRelationPresentation relation) {
        Pnt2d start = relation.getSourceEndPnt();
        return new Vec2d(p.x - start.x, p.y - start.y);
    }
}
