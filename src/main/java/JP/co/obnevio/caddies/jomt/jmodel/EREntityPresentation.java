/*
 * Draws an ER entity as a box with its name above it and, inside, a primary-key compartment
 * followed by a compartment for the other attributes. The display level decides which attributes
 * getVisibleERAttributes returns. The size calculations (getDefaultWidth, getDefaultHeight,
 * getPrimaryKeyRect) and the row text from getAttributeName both depend on that list and on the
 * visibility flags. Each setter calls setChanged before changing its field, and
 * storeState/restoreState copy the level and every flag to and from a state table.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * ER 図のエンティティ。名前を箱の上に、箱の中を主キーの区画とその他の属性の区画に分けて書きます。
 * 表示レベル（エンティティだけ・主キーまで・全属性）で書く属性が変わります。
 */
public class EREntityPresentation extends ClassifierPresentation implements IEREntityPresentation {

	static final long serialVersionUID = -7960373715526902047L;

	/** 表示レベル: 名前だけ */
	public static final String LEVEL_ENTITY = "entity";

	/** 表示レベル: 主キーまで */
	public static final String LEVEL_PRIMARY_KEY = "primary_key";

	/** 表示レベル: すべての属性 */
	public static final String LEVEL_ATTRIBUTE = "attribute";

	/**
	 * Holds one of the three LEVEL_ constants, but setDisplayLevel accepts any string; an unknown
	 * value makes all three isXxxLevel checks false, so only primary keys are listed.
	 */
	protected String displayLevel = LEVEL_ATTRIBUTE;

	protected boolean typeAndLengthVisibility = false;

	protected boolean foreignKeySignVisibility = true;

	protected boolean nullOptionVisibility = false;

	protected boolean alternateKeyVisibility = false;

	protected boolean inversionEntryVisibility = false;

	public EREntityPresentation() {
	}

	private EREntity getEntity() {
		return getModel() instanceof EREntity ? (EREntity) getModel() : null;
	}

	// ---- display level ----

	@Override
	public void setDisplayLevel(String level) {
		// setChanged runs before the change and the resize. Only the level setter resizes; the
		// visibility setters below just flag the change.
		setChanged();
		displayLevel = level;
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public String getDisplayLevel() {
		return displayLevel;
	}

	@Override
	public boolean isEntityLevel() {
		return LEVEL_ENTITY.equals(displayLevel);
	}

	@Override
	public boolean isPrimaryKeyLevel() {
		return LEVEL_PRIMARY_KEY.equals(displayLevel);
	}

	@Override
	public boolean isAttributeLevel() {
		return LEVEL_ATTRIBUTE.equals(displayLevel);
	}

	// ---- visibilities ----

	@Override
	public void setTypeAndLengthVisibility(boolean isVisible) {
		setChanged();
		typeAndLengthVisibility = isVisible;
	}

	@Override
	public boolean getTypeAndLengthVisibility() {
		return typeAndLengthVisibility;
	}

	@Override
	public void setForeignKeySignVisibility(boolean isVisible) {
		setChanged();
		foreignKeySignVisibility = isVisible;
	}

	@Override
	public boolean getForeignKeySignVisibility() {
		return foreignKeySignVisibility;
	}

	@Override
	public void setNullOptionVisibility(boolean isVisible) {
		setChanged();
		nullOptionVisibility = isVisible;
	}

	@Override
	public boolean getNullOptionVisibility() {
		return nullOptionVisibility;
	}

	@Override
	public void setAlternateKeyVisibility(boolean isVisible) {
		setChanged();
		alternateKeyVisibility = isVisible;
	}

	@Override
	public boolean getAlternateKeyVisibility() {
		return alternateKeyVisibility;
	}

	@Override
	public void setInversionEntryVisibility(boolean isVisible) {
		setChanged();
		inversionEntryVisibility = isVisible;
	}

	@Override
	public boolean getInversionEntryVisibility() {
		return inversionEntryVisibility;
	}

	// ---- relationships ----

	/** 依存エンティティ（主キーに外部キーを含むもの）か。 */
	@Override
	public boolean isDependency() {
		// Without an ER entity model there are no keys to inspect, so the entity counts as not
		// dependent.
		EREntity e = getEntity();
		if (e == null) {
			return false;
		}
		// Stops at the first foreign key among the primary keys; an empty key list gives false.
		for (Iterator it = e.getPrimaryKeys().iterator(); it.hasNext();) {
			if (((ERAttribute) it.next()).isForeignKey()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 依存かどうかが変わったとき、つながるリレーションシップの線を描き直させます。
	 */
	@Override
	public void setRelationshipType() {
		// Loops over a copy of the client list, so the live list is not iterated while lines are
		// updated and notified. Only relationship lines are touched, and each recomputes its
		// points before observers are told.
		for (Iterator it = new ArrayList(getClients()).iterator(); it.hasNext();) {
			Object c = it.next();
			if (c instanceof IERRelationshipPresentation) {
				((IERRelationshipPresentation) c).updatePoints();
				((IERRelationshipPresentation) c).notifyObservers(null);
			}
		}
	}

	// ---- attributes ----

	/** 表示レベルに応じて書く属性（主キーが先）。 */
	@Override
	public List getVisibleERAttributes() {
		// A fresh list is built on each call, so callers such as getDefaultHeight may remove
		// entries without touching the entity.
		List result = new ArrayList();
		EREntity e = getEntity();
		if (e == null || isEntityLevel()) {
			return result;
		}
		// Primary keys go first so their rows sit at the top of the body; at the primary-key level
		// nothing else is added.
		result.addAll(e.getPrimaryKeys());
		if (isAttributeLevel()) {
			for (Iterator it = e.getStructuralFeatures().iterator(); it.hasNext();) {
				Object f = it.next();
				// The contains check skips features already added as primary keys, so no attribute
				// appears twice; features that are not ERAttribute are left out.
				if (f instanceof ERAttribute && !result.contains(f)) {
					result.add(f);
				}
			}
		}
		return result;
	}

	/** 属性の行: 名前、型、外部キーの印 (FK)、NOT NULL。 */
	@Override
	public String getAttributeName(ERAttribute attr) {
		// A null name starts the row empty. Example with type, foreign-key sign and null option
		// all shown: a key named id of type INTEGER becomes "id : INTEGER (FK) NOT NULL".
		StringBuilder sb = new StringBuilder(attr.getNameString() == null ? "" : attr.getNameString());
		if (typeAndLengthVisibility && attr.getType() != null && attr.getType().getNameString() != null) {
			sb.append(" : ").append(attr.getType().getNameString());
		}
		if (foreignKeySignVisibility && attr.isForeignKey()) {
			sb.append(" (FK)");
		}
		if (nullOptionVisibility && attr.isNotNull()) {
			sb.append(" NOT NULL");
		}
		return sb.toString();
	}

	@Override
	public String getAttributeString(UAttribute attr) {
		// Attributes that are not ER attributes keep the superclass formatting.
		return attr instanceof ERAttribute ? getAttributeName((ERAttribute) attr) : super.getAttributeString(attr);
	}

	// ---- geometry ----

	/** 箱の上に書く名前（とステレオタイプ）の高さ。 */
	@Override
	public double getExternalNameHeight() {
		// The name sits outside the box, so the body starts this far below the top and its height
		// is the full height minus this.
		return getNameAndStereotypeHeight();
	}

	@Override
	public double getBodyLocationY() {
		return getMinY() + getExternalNameHeight();
	}

	@Override
	public double getBodyHeight() {
		// Clamped at zero so a box shorter than its name area never reports a negative body
		// height.
		return Math.max(0, getHeight() - getExternalNameHeight());
	}

	/**
	 * Sums getFeatureHeight over the rows; every element must be an ERAttribute or the cast fails.
	 */
	private double rowsHeight(List attrs) {
		double h = 0;
		for (Iterator it = attrs.iterator(); it.hasNext();) {
			h += getFeatureHeight((ERAttribute) it.next());
		}
		return h;
	}

	/** 主キーの区画の矩形。 */
	@Override
	public Rectangle2d getPrimaryKeyRect() {
		EREntity e = getEntity();
		// The compartment keeps its top and bottom padding even with no rows, so at the entity
		// level its height is 2 * COMPARTMENT_OFFSET. Example: with an offset of 4 and two key
		// rows of 15 each, it is 8 + 30 = 38.
		double h = 2 * COMPARTMENT_OFFSET + (e == null || isEntityLevel() ? 0 : rowsHeight(e.getPrimaryKeys()));
		return new Rectangle2d(getMinX(), getBodyLocationY(), getWidth(), h);
	}

	@Override
	public double getDefaultWidth() {
		// The width is the widest of the name, the stereotypes when shown and every visible row
		// text, plus FEATURE_MARGIN on both sides, but never below getMinWidth.
		double w = Math.max(getNameWidth(), getStereotypeVisibility() ? getStereotypesWidth() : 0);
		for (Iterator it = getVisibleERAttributes().iterator(); it.hasNext();) {
			w = Math.max(w, getTextWidth(getFont(), getAttributeName((ERAttribute) it.next())));
		}
		return Math.max(w + 2 * FEATURE_MARGIN, getMinWidth());
	}

	/** 名前、主キーの区画、その他の属性の区画を重ねた高さ。 */
	@Override
	public double getDefaultHeight() {
		// The second compartment is added only at the attribute level; at the primary-key level
		// the box ends under the key compartment.
		double h = getExternalNameHeight() + getPrimaryKeyRect().height;
		if (isAttributeLevel()) {
			List rest = getVisibleERAttributes();
			EREntity e = getEntity();
			if (e != null) {
				// Removing the keys from the fresh visible list leaves just the rows of the second
				// compartment; with no entity the list is already empty.
				rest.removeAll(e.getPrimaryKeys());
			}
			h += 2 * COMPARTMENT_OFFSET + rowsHeight(rest);
		}
		return Math.max(h, getMinHeight());
	}

	// ---- StateEditable ----

	@Override
	public void storeState(Hashtable state) {
		// The keys written here must match those read in restoreState; flags are stored boxed as
		// Boolean.
		super.storeState(state);
		state.put("displayLevel", displayLevel);
		state.put("typeAndLengthVisibility", Boolean.valueOf(typeAndLengthVisibility));
		state.put("foreignKeySignVisibility", Boolean.valueOf(foreignKeySignVisibility));
		state.put("nullOptionVisibility", Boolean.valueOf(nullOptionVisibility));
		state.put("alternateKeyVisibility", Boolean.valueOf(alternateKeyVisibility));
		state.put("inversionEntryVisibility", Boolean.valueOf(inversionEntryVisibility));
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// Each key is read only when present, so a table lacking a key leaves that field
		// unchanged. Nothing here calls setChanged or resizes.
		if ((v = state.get("displayLevel")) != null) {
			displayLevel = (String) v;
		}
		if ((v = state.get("typeAndLengthVisibility")) != null) {
			typeAndLengthVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("foreignKeySignVisibility")) != null) {
			foreignKeySignVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("nullOptionVisibility")) != null) {
			nullOptionVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("alternateKeyVisibility")) != null) {
			alternateKeyVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("inversionEntryVisibility")) != null) {
			inversionEntryVisibility = ((Boolean) v).booleanValue();
		}
	}
}
