/*
 * Holds a free-text label for a multi-cell element and takes part in the inherited state, copy and
 * equality protocols. storeState writes the label under the key "label" before the parent's state,
 * and restoreState reads it back from the same key. clone copies the label, and attributesEqual
 * compares it before deferring to the parent.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.Hashtable;

/**
 * Multi Cell図要素の基底クラス。
 *
 *
 */
public class CellPresentation extends JomtPresentation implements ICellPresentation {
	static final long serialVersionUID = -3853123571472165171L;

	/** Multi Cell図要素のラベル。 */
	private String label = "";

	public CellPresentation() {
	}

	/**
	 * @see JP.co.obnevio.caddies.jomt.jmodel.ICellPresentation#getLabel
	 */
	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * @see JP.co.obnevio.caddies.jomt.jmodel.ICellPresentation#setLabel
	 */
	@Override
	public void setLabel(String label) {
		// The element is marked changed but observers are not notified here, so a later
		// notifyObservers call is needed to announce the new label.
		setChanged();
		this.label = label;
	}

	/**
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#storeState
	 */
	@Override
	public void storeState(Hashtable dest) {
	    // A null label is left out because Hashtable rejects null values.
	    if (label != null) {
	    	dest.put("label",label);
	    }
	    super.storeState(dest);
	}

	/**
	 * @see JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation#restoreState
	 */
	@Override
	public void restoreState(Hashtable source) {
		setChanged();
		Object v = null;
		// A missing key leaves the current label unchanged instead of clearing it.
		if ((v = source.get("label")) != null) {
		    label = (String)v;
		}
		super.restoreState(source);
	}

    /**
     * インスタンスを複製します。
     */
	@Override
    public Object clone() {
	    CellPresentation copy = (CellPresentation)super.clone();
        // The copy shares the same immutable String.
        copy.label = this.label;
        return copy;
	}

	/**
	 * @see JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation#attributesEqual
	 */
    @Override
    public boolean attributesEqual(UPresentation p) {
    	// Any other presentation type is unequal. The labels are compared with
    	// JomtUtilities.isEqualAttribute, and only on a match are the parent's attributes checked.
    	if (!(p instanceof CellPresentation)) {return false;}
    	CellPresentation mcp = (CellPresentation)p;
    	if (!JomtUtilities.isEqualAttribute(this.label, mcp.label)) {
    		return false;
    	}

        return super.attributesEqual(mcp);
    }

}
