/*
 * Declares the contract shared by the diagram presentations below: location and movement as 2D
 * points and vectors, an integer depth, stereotype and constraint text and models (with overloads
 * taking a notation type), grouping, containers, icons and text-height measurement. Only the
 * default methods have bodies. getMinClientDepth walks the client graph, and three definition-note
 * defaults report no note and no model. Implementations are also raw Comparable, so compareTo
 * receives a plain Object.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;

import java.awt.Font;
import java.util.List;
import java.util.stream.Collectors;

public interface IJomtPresentation extends IUPresentation, Comparable {

	/**
	 * Three distinct int values, 0, 1 and 2; nothing in this interface checks that a notation type
	 * argument is one of them.
	 */
	public static final int NOTATION_NORMAL		  		  = 0;

	public static final int NOTATION_ICON		  		  = 1;

	public static final int NOTATION_CUSTOMIZED_ICON	  = 2;

	/**
	 * Default icon height and width are both 20, so a default icon is square.
	 */
	public static final double ICON_DEFAULT_HEIGHT = 20;

	public static final double ICON_DEFAULT_WIDHT = 20;

	public abstract IUPresentation getCompositeParent();

	public abstract IRectPresentation getContainer();

	public abstract void setContainer(IRectPresentation container);

	public abstract void setLocation(Pnt2d loc);

	public abstract Pnt2d getLocation();

	void setLocalMovement(Vec2d localMovement);

	Vec2d getLocalMovement();

	void shiftLocalMovement(Vec2d localMovement);

	public abstract Pnt2d getMovedLocation();

	public abstract void setDepth(int depth);

	void setDepth(String depth);

	void updateClientDepth();

	void setSimpleDepth(int depth);

	int getDepth();

	/**
	 * Returns the smallest depth found in this presentation and, recursively, in every client that
	 * is an IJomtPresentation. Clients of other types are skipped. With no clients the result is
	 * this presentation's own depth. Example: own depth 5, clients at 3 and 7, where the depth-7
	 * client has its own client at 2, gives min(5, 3, min(7, 2)) = 2. The recursion keeps no
	 * visited set, so it assumes the client graph has no cycles.
	 */
	default int getMinClientDepth() {
		List clients = getClients();
		int minDepth = getDepth();
		// Filtering with isInstance before the cast keeps other client types out of the loop, so
		// the cast never meets them. The outer cast from the raw list is unchecked.
		for (IJomtPresentation client : (List<IJomtPresentation>) clients.stream()
			.filter(IJomtPresentation.class::isInstance)
			.map(IJomtPresentation.class::cast)
			.collect(Collectors.toList())) {
			minDepth = Math.min(minDepth, client.getMinClientDepth());
		}
		return minDepth;
	}

	public abstract void setCompositeParent(IUPresentation parent);

	public abstract void move(Vec2d vec);

	public abstract String getStereotypeString();

	public abstract String getStereotypeString(int notationType);

	public abstract String getStereotype();

	public abstract UStereotype getStereotypeModel(int notationType);

	public abstract UStereotype getStereotypeModel();

	public abstract StereotypeDefinition getStereotypeDefinition();

	public abstract boolean getConstraintVisibility();

	public abstract void setConstraintVisibility(boolean isVisible);

	public abstract String getConstraintString();

	public abstract String getConstraintString(int notationType);

	public abstract String getConstraint();

	public abstract UConstraint getConstraintModel(int notationType);

	public abstract UConstraint getConstraintModel();

	public abstract Rectangle2d getBoundsRect();

	public abstract boolean isBelongToGroup();

	public void setGroup(ICompositeJomtPresentation grouping);

	public void unsetGroup();

	public ICompositeJomtPresentation getGroup();

	public IJomtPresentation getTopContainer();

	public void resizeContainer();

	public abstract boolean isLegalParent(IJomtPresentation parent);

	public abstract String getAliasName();

	public abstract int getNotationType();

	public abstract void setNotationType(int type);

	public abstract String getIconID();

	public abstract void setIconID(String key);

	public abstract boolean isValidIcon();

	void initPosition();

	UModelElement getModelForIcon();

	double getSingleLineHeight(Font font, String str);

	double getMultiLineHeight(Font font, String str, double width);

	@Override
	public abstract void setDefaultColor();
	
	/**
	 * Unless overridden, no definition note is shown and getDefinitionModel returns null, so
	 * callers of that method must handle null.
	 */
	default boolean getDefinitionNoteVisibility() {
		return false;
	}
	
	default UModelElement getDefinitionModel() {
		return null;
	}

	default boolean getDefinitionNoteVisibility(UModelElement model) {
		return false;
	}
}
