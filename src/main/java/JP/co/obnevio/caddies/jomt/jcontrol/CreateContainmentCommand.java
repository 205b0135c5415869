/*
 * Computes where containment lines from one parent meet before they fan out to their children.
 * Subclasses set the diagram, and set the direction through setArgument. computeBundledPoint then
 * measures the parent's rectangle and asks offset for the distance along that axis, based on where
 * the children lie.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IContainmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.List;

/**
 * 包含 (親の名前空間に子を置く関係) の線を扱うコマンドの基底。図と、線を束ねる向き
 * (0: 垂直、親の下で束ねる / 1: 水平、親の右で束ねる) と、束ねる点の求め方を持つ。
 */
public abstract class CreateContainmentCommand extends BaseCommand {

    /** 束ねる点と親の辺との最小の間隔。 */
    private static final double MIN_GAP = 15.0D;

    /** 線のある図。 */
    protected UDiagram diagram;

    /** 束ねる向き。0 は垂直、1 は水平。 */
    protected int direction = 0;

    /**
     * 線のある図を設定する。
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * 束ねる向きを名前で設定する。"horizontal" なら水平、それ以外は垂直。null なら変えない。
     */
    @Override
    public void setArgument(String direction) {
        super.setArgument(direction);
        if (direction == null) {
            return;
        }
        // Only the exact string "horizontal" selects 1; every other non-null argument resets to
        // vertical.
        this.direction = "horizontal".equals(direction) ? 1 : 0;
    }

    /**
     * 同じ親を持つ包含の線 list を束ねる点。親は最初の線の親。垂直なら親の下辺の中央から、
     * 水平なら親の右辺の中央から、子のある側へ子までの半分 (少なくとも 15) 離れた点。
     * 子がすべて親の反対側にあれば、反対側の辺の外に置く。
     */
    protected Pnt2d computeBundledPoint(List list, int direction) {
        // Only the first line's parent is measured, so the list must be non-empty.
        IRectPresentation parent = (IRectPresentation)
                ((IContainmentPresentation) list.get(0)).getParentPresentation();
        double x = parent.getMinX();
        double y = parent.getMinY();
        double width = parent.getWidth();
        double height = parent.getHeight();
        if (direction == 1) {
            return new Pnt2d(x + width + offset(list, true, x, width), y + height / 2.0D);
        }
        return new Pnt2d(x + width / 2.0D, y + height + offset(list, false, y, height));
    }

    /**
     * 親の右辺 (水平) または下辺 (垂直) からの間隔。start は親の左端または上端、size は幅または高さ。
     */
    private double offset(List list, boolean horizontal, double start, double size) {
        double end = start + size;
        boolean beyond = false;
        double nearest = Double.MAX_VALUE;
        double farthestBefore = -Double.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            IRectPresentation child = (IRectPresentation)
                    ((IContainmentPresentation) list.get(i)).getChildPresentation();
            double childStart = horizontal ? child.getMinX() : child.getMinY();
            double childEnd = childStart + (horizontal ? child.getWidth() : child.getHeight());
            // A single child starting at or past the parent's near edge is enough to place the
            // point on the far side.
            if (childStart >= start) {
                beyond = true;
            }
            if (childStart >= end && childStart < nearest) {
                nearest = childStart;
            }
            if (childEnd <= end && childEnd > farthestBefore) {
                farthestBefore = childEnd;
            }
        }
        // Example, vertical: a parent from y=100 with height 50 ends at 150. A child at y=250
        // gives a gap of (250-150)/2=50 and a point at y=200, while a child at y=160 gives 5,
        // which is raised to 15.
        if (beyond) {
            double gap = nearest == Double.MAX_VALUE ? MIN_GAP : (nearest - end) / 2.0D;
            return Math.max(gap, MIN_GAP);
        }
        // Example, all children above that parent: a child ending at y=60 gives (60-150+50)/2=-20.
        // That is kept because it is below -15, and minus 50 it becomes -70. The point is then at
        // y=80, midway between the child and the parent's top edge.
        double gap = (farthestBefore - end + size) / 2.0D;
        return Math.min(gap, -MIN_GAP) - size;
    }
}
