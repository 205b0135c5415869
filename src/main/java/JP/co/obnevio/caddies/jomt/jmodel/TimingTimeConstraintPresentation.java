/*
 * Places a time constraint in a timing diagram as a two-point line. The line runs from an anchor
 * point on its server, which is a state line or a message, to a location stored as an offset from
 * that anchor. serverIndex picks the anchor among the server's points, and setLocation, move and
 * setServerIndex all rebuild the line through updateLinePoints. storeState and restoreState carry
 * serverIndex along with the superclass state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;

import java.util.Hashtable;
import java.util.List;

/**
 * タイミング図の時間制約プレゼンテーション
 */
public class TimingTimeConstraintPresentation//
        extends TimeConstraintPresentation//
		implements ITimingTimeConstraintPresentation {


	/**
	 * An int field, so it starts at 0, the first server point.
	 */
	private static final long serialVersionUID = -8865623621844226382L;

	// 時間制約線の始点のサーバーインデックス
    private int serverIndex;

    // 位置はサーバー点からの相対移動量として保持する。
    public void setLocation(Pnt2d p){
        // The offset is the new point minus the anchor. For example, anchor (10,20) and p (15,50)
        // give a movement of (5,30). When no anchor can be found, the call is ignored.
        Pnt2d serverPnt = getServerPoint();
        if(serverPnt==null){
            return;
        }
        setLocalMovement(new Vec2d(p.getX() - serverPnt.getX(), p.getY() - serverPnt.getY()));
        updateLinePoints();
        updateNamePresentation();
    }

    public Pnt2d getMovedLocation(){
        Pnt2d serverPnt = getServerPoint();
        if(serverPnt==null){
            return null;
        }
        // This reverses setLocation: the anchor plus the stored movement. With the example above,
        // (10,20)+(5,30) gives (15,50).
        Pnt2d movedPoint = new Pnt2d(serverPnt);
        movedPoint.add(localMovement);
        return movedPoint;
    }

    protected void updateLinePoints(){
        Pnt2d serverPnt = getServerPoint();
        if(serverPnt!=null){
            setChanged();
            setPoints(new Pnt2d[]{serverPnt, getMovedLocation()});
        }
    }

    private Pnt2d getServerPoint(){
        Pnt2d[] serverPnts = getServerPoints();
        // An index outside the server's point array, including a negative one, yields null.
        // Callers then leave the line and the location alone.
        if(serverPnts==null || serverIndex<0 || serverIndex >= serverPnts.length){
            return null;
        }
        return serverPnts[serverIndex];
    }

    private Pnt2d[] getServerPoints(){
        IUPresentation serverPres = getServer(0);
        if(serverPres instanceof IStateLinePresentation){
            IStateLinePresentation sl = (IStateLinePresentation) serverPres;
            // A state line offers two anchors: index 0 is its location and index 1 is (maxX,
            // minY). A message offers its outer points. Any other server offers none.
            return new Pnt2d[]{sl.getLocation(), new Pnt2d(sl.getMaxX(), sl.getMinY())};
        }else if(serverPres instanceof ITimingMessagePresentation){
            return ((ITimingMessagePresentation)serverPres).getOuterPoints();
        }
        return new Pnt2d[0];
    }

    public void move(Vec2d v) {
        super.move(v);
        updateLinePoints();
    }

    public Pnt2d getDefaultNamePnt(){
        // The name is centred vertically on the line's end point. For example, end (40,60) with a
        // name height of 12 gives (40,54).
        Pnt2d p1 = points[1];
        if(p1!=null){
            double x = p1.getX();
            return new Pnt2d(x, p1.getY() - namePresentation.getHeight() / 2.0);
        }
        return null;
    }

    protected void validateTimeServer() {
        // The first server must be a state line or a message, and the constraint must constrain
        // exactly one element, namely that server's model.
        if(getServer(0) instanceof IStateLinePresentation || getServer(0) instanceof ITimingMessagePresentation){
            IUPresentation serverPres = getServer(0);
            UConstraint con = (UConstraint) getModel();
            List servers = con.getConstrainedElements();
            if(servers.size() == 1 && serverPres.getModel() == servers.get(0)){
            //OK
            }else{
                errorMsg(this, "server presentation's model is NG");
            }
        }else{
            errorMsg(this, "servers should be State Line / Message");
        }
    }

    /**
     * タイミングの時間制約の始点のサーバーのインデックスをセットする。
     * 時間制約プレゼンテーションの表示座標はここで決まる。
     */
    public void setServerIndex(int index) {
        // Setting the same index again skips the change notice and leaves the line as it is.
        if(serverIndex==index){
            return;
        }
        setChanged();
        serverIndex = index;
        updateLinePoints();
    }

    /**
     * タイミングの時間制約の始点のサーバーのインデックスを戻す。
     */
    public int getServerIndex() {
        return serverIndex;
    }

    /**
     * プレゼンテーションの状態を格納する。
     *
     * @param htbl 状態格納テーブル
     */
    public void storeState(Hashtable htbl) {
        htbl.put("serverIndex", serverIndex);
        super.storeState(htbl);
    }

    /**
     * プレゼンテーションの状態を復帰する。
     *
     * @param htbl 状態格納テーブル
     */
    public void restoreState(Hashtable htbl) {
        setChanged();
        Object param = htbl.get("serverIndex");
        // Only an Integer value is accepted. Anything else keeps the current index.
        if (param instanceof Integer) {
            serverIndex = (Integer)param;
        }
        super.restoreState(htbl);
    }
}
