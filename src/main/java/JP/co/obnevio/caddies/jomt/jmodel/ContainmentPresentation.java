/*
 * Draws a containment relation as a binary relation whose source end is the parent and whose
 * target end is the child, and can bundle it into a shared containment group held in server slot
 * 3. While a group is attached, updatePoints routes the line through the group's bundled point
 * along the group's direction. The right-angle and end-point updates are skipped so that route is
 * kept. Unsetting the group clears the points, and removing the relation also removes a group that
 * would be left with no other client.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.util.DebugLog;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContainmentPresentation extends BinaryRelationPresentation implements
    IContainmentPresentation {

    /** logger. */
    private static final Logger logger = LoggerFactory.getLogger(ContainmentPresentation.class);
    private static final long serialVersionUID = -1373653204169897366L;

    public IUPresentation getChildPresentation() {
        return getTargetPresentation();
    }

    public IUPresentation getParentPresentation() {
        return getSourcePresentation();
    }

    public void setChildPresentation(
        final IUPresentation presentation) {
        setTargetPresentation(presentation);
    }

    public void setParentPresentation(
        final IUPresentation presentation) {
        setSourcePresentation(presentation);
    }

    /**
     * Shared means some server is present in slot 3, the slot getSharedGroup casts and returns.
     */
    public boolean isShared() {
        if (getSharedGroup() == null) {
            return false;
        }
        return true;
    }

    /**
     * The group goes into slot 3, the same slot getSharedGroup reads, and updatePoints then
     * reroutes the line through it at once.
     */
    public void setSharedGroup(
        final IContainmentGroupPresentation grp) {
        setChanged();
        this.addServer(grp, 3);
        updatePoints();
    }

    public void unsetSharedGroup() {
        if (isShared()) {
            this.setChanged();
            this.removeServer(getSharedGroup());
            // Emptying the points drops the bundled route; nothing here computes a replacement.
            this.points = new Pnt2d[0];
        }
    }

    public IContainmentGroupPresentation getSharedGroup() {
        return (IContainmentGroupPresentation) this.getServer(
            3);
    }

    /**
     * Example for direction 0: source end (10,50), target end (80,120) and bundled point (0,30)
     * give points (10,30) and (80,30), and the group's bundled point becomes (10,30). Direction 1
     * does the same along the x axis. Any other direction is only logged and the points stay as
     * they were.
     */
    public void updatePoints() {
        if (isShared()) {
            // regenerate two points and calls super.updatePoints().
            IContainmentGroupPresentation grp = getSharedGroup();
            // The source end is snapped to the group's source end first, so getSourceEndPnt below
            // returns the bundled position.
            this.setSourceEnd(grp.getSourceEndX(), grp.getSourceEndY());
            setChanged();
            // Existing two-point arrays are reused because set changes those points in place.
            if (points.length != 2) {
                points = new Pnt2d[]{new Pnt2d(), new Pnt2d()};
            }
            int dir = grp.getBundledDirection();
            Pnt2d grpAt = grp.getBundledPoint();
            Pnt2d source = getSourceEndPnt();
            Pnt2d target = getTargetEndPnt();
            if (dir == 0) {
                points[0].set(source.x, grpAt.y);
                points[1].set(target.x, grpAt.y);
                grp.setBundledPoint(new Pnt2d(source.x, grpAt.y));
            } else if (dir == 1) {
                points[0].set(grpAt.x, source.y);
                points[1].set(grpAt.x, target.y);
                grp.setBundledPoint(new Pnt2d(grpAt.x, source.y));
            } else {
                DebugLog.error("impossible direction");
            }
        }
        super.updatePoints();
    }

    public void updatePointsForRightAngle() {
        if (isShared()) {
            // Do nothing for shared relation.
            return;
        }
        super.updatePointsForRightAngle();
    }

    /**
     * Invalid relations ignore notifications. Otherwise the superclass gets null instead of the
     * passed argument, and this relation's own observers are notified afterwards.
     */
    public void update(final Observable observable, final Object obj) {
        if (!isValid()) {
            return;
        }
        super.update(observable, null);
        notifyObservers(null);
    }

    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("[Containment,");
        buff.append(super.toString());
        buff.append("]");
        return buff.toString();
    }

    /**
     * 関係の削除時に接続先のGroupがクライアントを持たなくなる場合は、Groupも削除する
     */
    @Override
    public void remove() {
        // Looping over a copied array keeps the loop independent of any change that the removals
        // make to the servers list.
        IUPresentation[] servers = (IUPresentation[]) this.servers.toArray(new IUPresentation[0]);
        for (int i = 0; i < servers.length; i++) {
            if (servers[i] instanceof IContainmentGroupPresentation) {
                // A group is removed when it has no client at all, or when this relation is its
                // only client.
                if (!servers[i].hasClient()
                    || (servers[i].getClients().size() == 1
                        && servers[i].getClients().get(0) == this)) {
                    servers[i].remove();
                }
            }
        }
        super.remove();
    }

    @Override
    protected void updateEndPoints() {
        if (isShared()) {
            // Do nothing for shared relation.
            return;
        }
        super.updateEndPoints();
    }
}
