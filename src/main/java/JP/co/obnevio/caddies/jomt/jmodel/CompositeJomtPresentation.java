/*
 * Base for a presentation that groups several relationship lines that share one end. Membership is
 * read from the client list: add links a line by putting this presentation at server index 3 of
 * it, and remove takes it off again. Subclasses decide which line types belong and where each
 * line's shared end is. getElements filters the clients by that type, and the source-end queries
 * read the first member line. The bundling point and direction are stored values, copied in and
 * out and kept by storeState.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 線の形を共有する関係の線のまとまり（汎化・包含のグループ）の共通部分。まとまりの線はこの図要素を
 * サーバに持つクライアントで、共有する端（まとめ先）の図要素と、線を束ねる点と向きを持ちます。
 */
public abstract class CompositeJomtPresentation extends JomtPresentation
		implements ICompositeJomtPresentation {

	static final long serialVersionUID = 6139482740551298716L;

	/** まとまりの線がこの図要素を持つサーバ番号 */
	protected static final int SHARED_GROUP_INDEX = 3;

	/** 線を束ねる点 */
	protected Pnt2d bundledPoint = new Pnt2d();

	/** 束ねる向き（0: 横の線, 1: 縦の線） */
	protected int bundledDirection = 0;

	/** p がこのまとまりに入れる種類の線か。 */
	protected abstract boolean isMemberType(IJomtPresentation p);

	/** 線をまとまりにつなぎます（サーバ番号 {@link #SHARED_GROUP_INDEX} にこの図要素を入れます）。 */
	protected void link(IBinaryRelationPresentation p) {
		p.addServer(this, SHARED_GROUP_INDEX);
	}

	/** 線をまとまりから外します。 */
	protected void unlink(IJomtPresentation p) {
		p.removeServer(this);
	}

	/** 線の、共有する端の図要素。 */
	protected abstract IUPresentation getSharedEnd(IBinaryRelationPresentation p);

	/** 線の共有する端の、端の矩形の中の相対位置 (x, y)。 */
	protected abstract double[] getSharedEndRatio(IBinaryRelationPresentation p);

	/** 線の共有する端の点。 */
	protected abstract Pnt2d getSharedEndPnt(IBinaryRelationPresentation p);

	@Override
	public void add(IJomtPresentation p) {
		// Lines of another type and lines already in the group are ignored; the cast below relies
		// on isMemberType accepting only binary relation presentations.
		if (!isMemberType(p) || contains(p)) {
			return;
		}
		setChanged();
		link((IBinaryRelationPresentation) p);
		p.setGroup(this);
	}

	@Override
	public void remove(IJomtPresentation p) {
		if (!contains(p)) {
			return;
		}
		setChanged();
		unlink(p);
		p.unsetGroup();
	}

	@Override
	public boolean contains(IJomtPresentation p) {
		return getClients().contains(p);
	}

	/** まとまりの線。 */
	@Override
	public List getElements() {
		List result = new ArrayList();
		for (Iterator it = getClients().iterator(); it.hasNext();) {
			Object c = it.next();
			// Clients that are not member-type lines, such as other attached presentations, are
			// left out.
			if (c instanceof IJomtPresentation && isMemberType((IJomtPresentation) c)) {
				result.add(c);
			}
		}
		return result;
	}

	/** まとまりの線が共有する端の図要素（重複なし）。 */
	@Override
	public List getSharedPresentations() {
		List result = new ArrayList();
		for (Iterator it = getElements().iterator(); it.hasNext();) {
			IUPresentation end = getSharedEnd((IBinaryRelationPresentation) it.next());
			// Null ends are skipped and duplicates dropped, so the order follows first appearance.
			if (end != null && !result.contains(end)) {
				result.add(end);
			}
		}
		return result;
	}

	@Override
	public Pnt2d getBundledPoint() {
		// Returns a copy, so callers cannot move the stored point.
		return new Pnt2d(bundledPoint.x, bundledPoint.y);
	}

	@Override
	public void setBundledPoint(Pnt2d p) {
		setChanged();
		// The point is copied; a null argument throws.
		bundledPoint = new Pnt2d(p.x, p.y);
	}

	@Override
	public int getBundledDirection() {
		return bundledDirection;
	}

	@Override
	public void setBundledDirection(int direction) {
		setChanged();
		bundledDirection = direction;
	}

	private IBinaryRelationPresentation first() {
		List l = getElements();
		// The first line is whichever member comes first in getClients order.
		return l.isEmpty() ? null : (IBinaryRelationPresentation) l.get(0);
	}

	/** 最初の線の、共有する端の点（線が無ければ束ねる点）。 */
	@Override
	public Pnt2d getSourceEndPnt() {
		IBinaryRelationPresentation f = first();
		return f == null ? getBundledPoint() : getSharedEndPnt(f);
	}

	/** 最初の線の共有する端の相対位置 x（すべての線がこれに揃います）。 */
	@Override
	public double getSourceEndX() {
		IBinaryRelationPresentation f = first();
		// With no lines the relative position defaults to the center, 0.5.
		return f == null ? 0.5 : getSharedEndRatio(f)[0];
	}

	@Override
	public double getSourceEndY() {
		IBinaryRelationPresentation f = first();
		return f == null ? 0.5 : getSharedEndRatio(f)[1];
	}

	/** 線が一本以上あり、すべての線の両端が有効か。 */
	@Override
	public boolean isValidPReference() {
		List l = getElements();
		// An empty group counts as invalid.
		if (l.isEmpty()) {
			return false;
		}
		for (Iterator it = l.iterator(); it.hasNext();) {
			if (!((IBinaryRelationPresentation) it.next()).isValidPReference()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// A copy is stored, so later moves of the point do not change the saved state.
		state.put("bundledPoint", new Pnt2d(bundledPoint.x, bundledPoint.y));
		state.put("bundledDirection", Integer.valueOf(bundledDirection));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		if ((v = state.get("bundledPoint")) != null) {
			Pnt2d p = (Pnt2d) v;
			bundledPoint = new Pnt2d(p.x, p.y);
		}
		if ((v = state.get("bundledDirection")) != null) {
			// The stored value must be an Integer, as storeState writes it.
			bundledDirection = ((Integer) v).intValue();
		}
	}
}
