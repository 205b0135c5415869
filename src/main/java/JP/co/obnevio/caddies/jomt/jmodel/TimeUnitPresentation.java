/*
 * One tick on a timing diagram's time axis, holding an index, a visibility flag and a name label.
 * Neighbours are not stored: getPrevious and getNext scan the diagram's presentations for another
 * time unit whose index differs by one, so correct results depend on whoever sets the indexes. All
 * three fields go into and come back from the undo state table.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * タイミング図の時間軸の一目盛り。目盛りは番号順に並び、前後の目盛りは番号で探します。
 * 目盛りの名前は名前のラベルに書きます。
 */
public class TimeUnitPresentation extends RectPresentation implements ITimeUnitPresentation {

	static final long serialVersionUID = -1905561208739463106L;

	protected int index = 0;

	protected boolean unitVisible = true;

	protected ILabelPresentation namePresentation;

	public TimeUnitPresentation() {
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int value) {
		setChanged();
		index = value;
	}

	@Override
	public boolean isUnitVisible() {
		return unitVisible;
	}

	@Override
	public void setUnitVisible(boolean value) {
		setChanged();
		unitVisible = value;
	}

	@Override
	public ILabelPresentation getNamePresentation() {
		return namePresentation;
	}

	@Override
	public void setNamePresentation(ILabelPresentation value) {
		setChanged();
		namePresentation = value;
	}

	/** 番号が一つ前の目盛り。無ければ null。 */
	@Override
	public ITimeUnitPresentation getPrevious() {
		return findByIndex(index - 1);
	}

	/** 番号が一つ後の目盛り。無ければ null。 */
	@Override
	public ITimeUnitPresentation getNext() {
		return findByIndex(index + 1);
	}

	/**
	 * Linear scan over every presentation of the diagram, returning null without a diagram. For
	 * index 3 with units 0 to 5, getPrevious finds 2 and getNext finds 4; at index 0 the search
	 * for -1 returns null.
	 */
	private ITimeUnitPresentation findByIndex(int i) {
		UDiagram d = getDiagram();
		if (d == null) {
			return null;
		}
		for (Iterator it = d.getPresentations().iterator(); it.hasNext();) {
			Object p = it.next();
			// The first match in diagram order is returned, so with duplicate indexes the result
			// depends on list order.
			if (p instanceof ITimeUnitPresentation && p != this && ((ITimeUnitPresentation) p).getIndex() == i) {
				return (ITimeUnitPresentation) p;
			}
		}
		return null;
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		state.put("index", Integer.valueOf(index));
		state.put("unitVisible", Boolean.valueOf(unitVisible));
		// The existence flag lets restoreState reset the label to null when the snapshot had none;
		// a snapshot lacking the flag leaves the label unchanged.
		state.put("IS_namePresentation_EXISTS", Boolean.valueOf(namePresentation != null));
		if (namePresentation != null) {
			state.put("namePresentation", namePresentation);
		}
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// Each field is restored only if its key is present, otherwise the current value is kept.
		if ((v = state.get("index")) != null) {
			index = ((Integer) v).intValue();
		}
		if ((v = state.get("unitVisible")) != null) {
			unitVisible = ((Boolean) v).booleanValue();
		}
		v = state.get("IS_namePresentation_EXISTS");
		if (v != null) {
			namePresentation = ((Boolean) v).booleanValue()
					? (ILabelPresentation) state.get("namePresentation") : null;
		}
	}
}
