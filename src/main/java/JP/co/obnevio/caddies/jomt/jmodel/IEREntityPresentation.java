/*
 * Declares a classifier presentation for an ER entity. It has a display level held as a String
 * with three boolean level predicates, and paired visibility flags for type and length, foreign
 * key sign, null option, alternate key and inversion entry. It also exposes body and primary-key
 * geometry and the list of visible ER attributes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.List;

public interface IEREntityPresentation extends IClassifierPresentation {

	/**
	 * The display level is a free String, and no allowed values are declared here.
	 */
	public abstract void setDisplayLevel(String level);
	public abstract String getDisplayLevel();
	public abstract void setTypeAndLengthVisibility(boolean isVisible);
	public abstract boolean getTypeAndLengthVisibility();
	public abstract void setForeignKeySignVisibility(boolean isVisible);
	public abstract boolean getForeignKeySignVisibility();
	public abstract void setNullOptionVisibility(boolean isVisible);
	public abstract boolean getNullOptionVisibility();
	public abstract void setAlternateKeyVisibility(boolean isVisible);
	public abstract boolean getAlternateKeyVisibility();
	public abstract void setInversionEntryVisibility(boolean isVisible);
	public abstract boolean getInversionEntryVisibility();
	public abstract boolean isDependency();
	/**
	 * Takes no arguments.
	 */
	public abstract void setRelationshipType();
	public abstract double getBodyHeight();
	public abstract double getBodyLocationY();

	public abstract boolean isEntityLevel();
	public abstract boolean isPrimaryKeyLevel();
	public abstract boolean isAttributeLevel();
	public abstract List getVisibleERAttributes();
	public abstract Rectangle2d getPrimaryKeyRect();
	/**
	 * Returns a name for a given ERAttribute.
	 */
	public abstract String getAttributeName(ERAttribute attr);
	public abstract double getExternalNameHeight();
}
