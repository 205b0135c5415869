/*
 * Observable sample entity with two doubles and a point that supports Swing undo through
 * StateEditable. storeState puts copies of the fields into a Hashtable under the keys "small",
 * "big" and "p", and restoreState reads those same keys back. shift calls EntityStore.recordChange
 * and setChanged before it moves any field.
 */
package JP.co.obnevio.caddies.golf.model;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import javax.swing.undo.StateEditable;

import JP.co.obnevio.caddies.golf.util.DebugLog;

public class SampleEntity extends Observable implements Serializable, StateEditable {
	private static final long serialVersionUID = 2259070416611126378L;

	public double small ;
	public double big ;
	public SampleEntity$Pnt p;

	public void addObserver(Observer observer) {
		super.addObserver(observer);
	}

	public SampleEntity(int x, int y, double small, double big) {
		super();
		this.p = new SampleEntity$Pnt(x,y);
		this.small = small;
		this.big = big;
	}

	public void ensureConsistency() {
		// Equal values pass; for example small 2.0 with big 1.0 throws, while 1.0 with 1.0 does
		// not.
		if (small > big)
			throw new BadEntityException("small > big");
	}

	@Override
	public void restoreState(Hashtable hashtable) {
		DebugLog.debug("restore: "+toString());
		// Unboxing a missing key throws NullPointerException, so the table must hold all three
		// keys, as storeState writes them.
		this.small = (Double)hashtable.get("small");
		this.big = (Double)hashtable.get("big");
		// The stored point is copied so that a later shift, which mutates p in place, cannot alter
		// the snapshot still held in the table.
		this.p = new SampleEntity$Pnt((SampleEntity$Pnt)hashtable.get("p"));
		DebugLog.debug("restored: "+toString());
	}

	@Override
	public void storeState(Hashtable hashTable) {
		DebugLog.debug("store: " + this.toString());
        hashTable.put("small", new Double(this.small));
        hashTable.put("big", new Double(this.big));
        // A copy for the same reason: sharing p would let shift change the stored state.
        hashTable.put("p", new SampleEntity$Pnt(this.p));
	}

	// This is just a sample operation
	public void shift() {
      	EntityStore.recordChange(this);
      	setChanged();
		// Every value moves by one, for example p=(1,2), small 0.5, big 3.0 becomes p=(2,3), small
		// 1.5, big 4.0, so small <= big still holds.
		this.small++;
		this.big++;
		this.p.x++;
		this.p.y++;
	}

	@Override
	public boolean equals(Object obj) {
		if(! (obj instanceof SampleEntity) )
			return false;
		SampleEntity other = (SampleEntity)obj;
		return  (other.p.equals(this.p) &&
				 other.small == this.small &&
				 other.big == this.big);
	}

	@Override
	public String toString() {
		return "p=("+p.x+","+p.y+"), small = "+
			   small+", big = "+big;
	}

}
