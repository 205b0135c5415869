/*
 * Inserts a time unit before the base unit in the frame's list, renumbering the units after it and
 * shifting the base right.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITimeUnitPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.List;

/**
 * 基準の時点の前に時点を追加するコマンド。
 */
public class CreatePreviousTimeUnitCommand extends CreateBrotherTimeUnitCommand {

    /**
     * 新しい時点を基準の時点の位置と番号に置き、基準から後ろの時点の番号を一つずつ増やして、基準を一単位右へ動かします。
     *
     * @param created 新たに作成された時点
     */
    @Override
    protected void placeTimeUnit(ITimeUnitPresentation created) {
        IFramePresentation fp = SimpleDiagram.getFramePresentation(diagram);
        List list = fp.getClients();
        int cindex = list.indexOf(baseTimeUnit);
        double dx = diagram.getUnitWidth();
        created.setLocation(new Pnt2d(baseTimeUnit.getMinX(), baseTimeUnit.getMinY()));
        created.addServer(fp);
        created.setIndex(baseTimeUnit.getIndex());
        // With no base in the frame's list, the new unit still takes the base's place and number,
        // but nothing is renumbered or moved.
        if (cindex < 0) {
            return;
        }
        // cindex 以降の時点を一つずつ後ろへずらして番号を増やし、cindex に新しい時点を置く
        for (int i = list.size() - 1; i > cindex; --i) {
            // Example: four entries with the base at 1: slot 3 takes slot 2, slot 2 takes slot 1
            // (both renumbered +1), then slot 1 gets the new unit; the old last entry is
            // overwritten.
            ITimeUnitPresentation tmp = (ITimeUnitPresentation) list.get(i - 1);
            list.set(i, tmp);
            tmp.setIndex(tmp.getIndex() + 1);
        }
        list.set(cindex, created);
        baseTimeUnit.move(new Vec2d(dx, 0));
    }
}
