/*
 * Serializable, mutable integer point with a copy constructor and field-wise equals; SampleEntity
 * copies it to snapshot and restore its point.
 */
package JP.co.obnevio.caddies.golf.model;

import java.io.Serializable;

public class SampleEntity$Pnt implements Serializable {
	private static final long serialVersionUID = -3566708376459830831L;
/**
 * An abstraction of a simple Point
 */
	public int x;
	public int y;

	public SampleEntity$Pnt(int x_coord, int y_coord)
		{
		this.x = x_coord;
		this.y = y_coord;
		}

	public SampleEntity$Pnt(SampleEntity$Pnt another)
		{
		this.x = another.x;
		this.y = another.y;
		}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false instead of throwing.
		if(! (obj instanceof SampleEntity$Pnt) )
			return false;
		SampleEntity$Pnt other = (SampleEntity$Pnt)obj;
		return  (other.x == this.x &&
				other.y == this.y);
	}

}
