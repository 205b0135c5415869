/*
 * Base diagram element that holds a location and a separate temporary movement offset, links to an
 * enclosing container and a composite parent, a group, a depth where smaller numbers are drawn in
 * front, and notation and icon choices. The setters call setChanged before writing, and they copy
 * incoming points and vectors instead of keeping the caller's object. A depth change pushes
 * non-relation clients in front of this element, and static sorters order lists by depth.
 * Stereotype and constraint text is read from the model element. storeState, restoreState and
 * clone carry these fields.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfile;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * JUDE の図要素の基底クラス。位置・表示優先順位（depth、小さいほど前面）・記法・
 * ステレオタイプと制約の表示を持ちます。
 */
public class JomtPresentation extends UPresentation implements IJomtPresentation {

	static final long serialVersionUID = -6307214462532412250L;

	/** 文字の描画に使う FontRenderContext（アンチエイリアス付き） */
	protected static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	/** カスタムアイコンの定義を持つプロファイルの名前 */
	private static final String PROFILE_NAME = "jude.profiles";

	/**
	 * Position as stored. getMovedLocation adds localMovement to it, while move changes this point
	 * itself.
	 */
	protected Pnt2d location = new Pnt2d();

	/**
	 * Temporary offset kept apart from location; shiftLocalMovement adds into it.
	 */
	protected Vec2d localMovement = new Vec2d();

	/**
	 * Enclosing rectangle element, or null; resizeContainer either grows it or detaches this
	 * element from it.
	 */
	protected IRectPresentation container;

	protected IUPresentation compositeParent;

	/**
	 * Drawing order, where a smaller value is nearer the front; compareTo and the static sorters
	 * use it.
	 */
	protected int depth = 0;

	protected int notationType = NOTATION_NORMAL;

	/**
	 * Key looked up in the profile named by PROFILE_NAME to find the custom icon definition; null
	 * means no custom icon is set.
	 */
	protected String iconID;

	protected boolean stereotypeVisibility = true;

	protected boolean constraintVisibility = true;

	/**
	 * Non-null exactly while isBelongToGroup returns true.
	 */
	protected ICompositeJomtPresentation group;

	public JomtPresentation() {
	}

	// ---- location ----

	@Override
	public void setLocation(Pnt2d p) {
		setChanged();
		// Stores a copy, so later changes to p do not move this element.
		location = new Pnt2d(p.x, p.y);
	}

	@Override
	public Pnt2d getLocation() {
		return location;
	}

	@Override
	public void setLocalMovement(Vec2d p) {
		setChanged();
		localMovement = new Vec2d(p.x, p.y);
	}

	@Override
	public Vec2d getLocalMovement() {
		return localMovement;
	}

	@Override
	public void shiftLocalMovement(Vec2d v) {
		setChanged();
		// Builds a new vector instead of editing the old one, so a vector returned earlier by
		// getLocalMovement keeps its old value.
		localMovement = new Vec2d(localMovement.x + v.x, localMovement.y + v.y);
	}

	/**
	 * @return 位置に一時的な移動量を足した位置
	 */
	@Override
	public Pnt2d getMovedLocation() {
		// Example: location (10,20) with localMovement (5,-3) gives (15,17); neither field
		// changes.
		return new Pnt2d(location.x + localMovement.x, location.y + localMovement.y);
	}

	/**
	 * v だけ移動します。中身を持つ図要素はサブクラスで中身も移動します。
	 */
	@Override
	public void move(Vec2d v) {
		setChanged();
		location = new Pnt2d(location.x + v.x, location.y + v.y);
	}

	/**
	 * 図の外（負の座標）に出ないように位置を直します。
	 */
	@Override
	public void initPosition() {
		// Each negative coordinate is clamped to 0 on its own, so (-4,7) becomes (0,7). When both
		// are already non-negative nothing is written and no change is flagged.
		if (location.x < 0 || location.y < 0) {
			setLocation(new Pnt2d(Math.max(0, location.x), Math.max(0, location.y)));
		}
	}

	@Override
	public Rectangle2d getBoundsRect() {
		// A zero-width, zero-height box at location, not at getMovedLocation.
		return new Rectangle2d(location.x, location.y, 0, 0);
	}

	// ---- container ----

	@Override
	public IUPresentation getCompositeParent() {
		return compositeParent;
	}

	@Override
	public void setCompositeParent(IUPresentation p) {
		setChanged();
		compositeParent = p;
	}

	@Override
	public IRectPresentation getContainer() {
		return container;
	}

	@Override
	public void setContainer(IRectPresentation container) {
		setChanged();
		this.container = container;
	}

	/**
	 * コンテナを辿った最上位のコンテナ（コンテナが無ければ自分）。
	 */
	@Override
	public IJomtPresentation getTopContainer() {
		IJomtPresentation top = this;
		// Climbs the container links, stopping before it would step back onto this element.
		while (top.getContainer() != null && top.getContainer() != this) {
			top = top.getContainer();
		}
		return top;
	}

	/**
	 * コンテナの中にあればコンテナを自分が入る大きさに広げ、外に出ていればコンテナから外れます。
	 */
	@Override
	public void resizeContainer() {
		// A detached element has no container to resize.
		if (container == null) {
			return;
		}
		Rectangle2d mine = getBoundsRect();
		Rectangle2d outer = container.getRect();
		// The container is kept when the two boxes overlap or this box lies inside it.
		if (outer.intersects(mine) || outer.contains(mine)) {
			Rectangle2d need = new Rectangle2d();
			need.setRect(outer.createUnion(mine));
			// Example: container (0,0,100,100) and element box (80,90,40,30) give the union
			// (0,0,120,120), which is wider and taller. The container takes that rectangle and
			// then resizes its own container, so growth spreads outward level by level.
			if (need.width > outer.width || need.height > outer.height) {
				container.setLocation(new Pnt2d(need.x, need.y));
				container.setSize(need.width, need.height);
				container.resizeContainer();
			}
		} else {
			// When this element lies fully outside, a container that keeps a sub-element list
			// drops it from that list, and the link is cleared in either case.
			if (container instanceof PresentationContainer) {
				((PresentationContainer) container).removeSubElement(this);
			}
			setContainer(null);
		}
	}

	/**
	 * 自分自身や自分の中にある要素は親にできません。
	 */
	@Override
	public boolean isLegalParent(IJomtPresentation parent) {
		// Walks up from the proposed parent; meeting this element on the way means the parent is
		// this element or sits inside it, which would create a containment loop.
		IJomtPresentation p = parent;
		while (p != null) {
			if (p == this) {
				return false;
			}
			p = p.getContainer();
		}
		return true;
	}

	// ---- depth ----

	/**
	 * depth を設定し、クライアントが自分より後ろにならないようにします。
	 */
	@Override
	public void setDepth(int depth) {
		setSimpleDepth(depth);
		// The depth has to be stored before the clients are compared against it.
		updateClientDepth();
	}

	@Override
	public void setDepth(String depth) {
		// Surrounding spaces are accepted; text that is not a number throws NumberFormatException
		// from parseInt.
		setDepth(Integer.parseInt(depth.trim()));
	}

	/**
	 * クライアント（関係線を除く）の depth を自分より前面にします。
	 */
	@Override
	public void updateClientDepth() {
		// Iterates over a snapshot, so the loop does not depend on the live client list while
		// client depths are being rewritten.
		for (Iterator it = new ArrayList(getClients()).iterator(); it.hasNext();) {
			Object o = it.next();
			// Relation lines and objects that are not diagram elements keep their depth.
			if (!(o instanceof IJomtPresentation) || o instanceof IBinaryRelationPresentation) {
				continue;
			}
			IJomtPresentation c = (IJomtPresentation) o;
			// Example: with this depth at 5, a client at 5 or at 8 moves to 4, and a client at 3
			// stays. Because c.setDepth runs the same step on c, the change cascades down to its
			// own clients.
			if (c.getDepth() >= depth) {
				c.setDepth(depth - 1);
			}
		}
	}

	@Override
	public void setSimpleDepth(int depth) {
		setChanged();
		this.depth = depth;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	/**
	 * depth の小さい順（前面から）に比べます。
	 */
	@Override
	public int compareTo(Object o) {
		// Objects of any other type compare as equal instead of throwing.
		if (!(o instanceof IJomtPresentation)) {
			return 0;
		}
		return Integer.compare(depth, ((IJomtPresentation) o).getDepth());
	}

	/**
	 * IJomtPresentation を depth の小さい順（前面から）に並べた新しいリストを返します。
	 */
	public static List getZOrderedPresentations(List presentations) {
		List result = jomtPresentations(presentations);
		// Items that are not IJomtPresentation are dropped, and the sort works on a filtered copy,
		// so the caller's list is left untouched.
		Collections.sort(result, depthOrder());
		return result;
	}

	/**
	 * IJomtPresentation を depth の大きい順（背面から）に並べた新しいリストを返します。
	 */
	public static List getDeeperOrderedPresentations(List presentations) {
		List result = jomtPresentations(presentations);
		// Reversing the comparator puts the largest depth, the element furthest back, first.
		Collections.sort(result, Collections.reverseOrder(depthOrder()));
		return result;
	}

	private static List jomtPresentations(List presentations) {
		List result = new ArrayList();
		for (Iterator it = presentations.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof IJomtPresentation) {
				result.add(o);
			}
		}
		return result;
	}

	private static Comparator depthOrder() {
		return new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				return Integer.compare(((IJomtPresentation) a).getDepth(),
						((IJomtPresentation) b).getDepth());
			}
		};
	}

	// ---- group ----

	@Override
	public boolean isBelongToGroup() {
		return group != null;
	}

	@Override
	public void setGroup(ICompositeJomtPresentation p) {
		setChanged();
		group = p;
	}

	@Override
	public void unsetGroup() {
		setChanged();
		group = null;
	}

	@Override
	public ICompositeJomtPresentation getGroup() {
		return group;
	}

	// ---- stereotypes ----

	public boolean getStereotypeVisibility() {
		return stereotypeVisibility;
	}

	public void setStereotypeVisibility(boolean visibility) {
		setChanged();
		stereotypeVisibility = visibility;
	}

	/**
	 * 表示するステレオタイプ（UStereotype）の一覧。非表示なら空。
	 */
	public List getVisibleStereotypes() {
		// Hidden stereotypes and a missing model element both give an empty list, which
		// getStereotypeString turns into "".
		if (!stereotypeVisibility || getModel() == null) {
			return new ArrayList();
		}
		return new ArrayList(getModel().getStereotypes());
	}

	/**
	 * 表示するステレオタイプを "<<a,b>>" の形で返します。無ければ空文字。
	 */
	@Override
	public String getStereotypeString() {
		List list = getVisibleStereotypes();
		if (list.isEmpty()) {
			return "";
		}
		// Example: stereotypes a and b give "<<a,b>>".
		StringBuilder sb = new StringBuilder("<<");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(((UStereotype) list.get(i)).getNameString());
		}
		return sb.append(">>").toString();
	}

	/**
	 * ステレオタイプの文字列。textAlign は描画側の揃え位置で、文字列そのものは変わりません。
	 */
	@Override
	public String getStereotypeString(int textAlign) {
		return getStereotypeString();
	}

	/**
	 * @return 最初のステレオタイプの名前（無ければ null）
	 */
	@Override
	public String getStereotype() {
		UStereotype st = getStereotypeModel();
		return st == null ? null : st.getNameString();
	}

	@Override
	public UStereotype getStereotypeModel(int index) {
		// A negative or out-of-range index gives null instead of throwing.
		if (getModel() == null) {
			return null;
		}
		List list = getModel().getStereotypes();
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return (UStereotype) list.get(index);
	}

	@Override
	public UStereotype getStereotypeModel() {
		return getStereotypeModel(0);
	}

	/**
	 * カスタムアイコン記法のとき、アイコン ID に当たるステレオタイプ定義。
	 */
	@Override
	public StereotypeDefinition getStereotypeDefinition() {
		// With no icon ID, no profile lookup is made; a missing profile also yields null.
		if (iconID == null) {
			return null;
		}
		UMLProfile profile = UMLProfileManager.instance().getProfile(PROFILE_NAME);
		return profile == null ? null : profile.getStereotypeDefinition(iconID);
	}

	// ---- constraints ----

	@Override
	public boolean getConstraintVisibility() {
		return constraintVisibility;
	}

	@Override
	public void setConstraintVisibility(boolean visibility) {
		setChanged();
		constraintVisibility = visibility;
	}

	/**
	 * @return モデルの制約（UConstraint）の一覧
	 */
	public List getConstraintModels() {
		if (getModel() == null) {
			return new ArrayList();
		}
		return new ArrayList(getModel().getConstraints());
	}

	/**
	 * 制約を "{a,b}" の形で返します。非表示か無ければ空文字。
	 */
	@Override
	public String getConstraintString() {
		// Visibility is checked here, not in getConstraintModels, so getConstraint and
		// getConstraintModel still return constraints while they are hidden.
		if (!constraintVisibility) {
			return "";
		}
		List list = getConstraintModels();
		if (list.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(constraintText((UConstraint) list.get(i)));
		}
		return sb.append("}").toString();
	}

	@Override
	public String getConstraintString(int align) {
		return getConstraintString();
	}

	/**
	 * @return 最初の制約の文字列（無ければ null）
	 */
	@Override
	public String getConstraint() {
		UConstraint c = getConstraintModel();
		return c == null ? null : constraintText(c);
	}

	/**
	 * Example: name "c1" and body "x>0" give "c1:x>0"; a name alone gives "c1"; a body alone gives
	 * "x>0"; neither gives "".
	 */
	private static String constraintText(UConstraint c) {
		String name = c.getNameString();
		String body = c.getBody() == null ? null : c.getBody().getBody();
		if (name != null && name.length() > 0) {
			return body == null || body.length() == 0 ? name : name + ":" + body;
		}
		return body == null ? "" : body;
	}

	@Override
	public UConstraint getConstraintModel(int index) {
		List list = getConstraintModels();
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return (UConstraint) list.get(index);
	}

	@Override
	public UConstraint getConstraintModel() {
		return getConstraintModel(0);
	}

	/**
	 * @return クライアントのうちノート接続線
	 */
	public List<INoteAnchorPresentation> getNoteAnchors() {
		List<INoteAnchorPresentation> result = new ArrayList<INoteAnchorPresentation>();
		for (Iterator it = getClients().iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof INoteAnchorPresentation) {
				result.add((INoteAnchorPresentation) o);
			}
		}
		return result;
	}

	/**
	 * サブ項目ごとにフォント色を持てる要素（基底では無し）。
	 */
	public List getFontColorSubItems() {
		return new ArrayList();
	}

	// ---- notation and icons ----

	@Override
	public String getAliasName() {
		return getName();
	}

	@Override
	public int getNotationType() {
		return notationType;
	}

	@Override
	public void setNotationType(int notationType) {
		setChanged();
		this.notationType = notationType;
	}

	@Override
	public String getIconID() {
		return iconID;
	}

	@Override
	public void setIconID(String id) {
		setChanged();
		iconID = id;
	}

	/**
	 * アイコン ID の定義があり、この図要素に使えるなら true。
	 */
	@Override
	public boolean isValidIcon() {
		StereotypeDefinition def = getStereotypeDefinition();
		return def != null && def.isValidIcon(this);
	}

	public boolean isValidCustomIcon() {
		// True only when custom-icon notation is selected and the icon can be used on this
		// element.
		return notationType == NOTATION_CUSTOMIZED_ICON && isValidIcon();
	}

	public double getCustomIconWidth() {
		return ICON_DEFAULT_WIDHT;
	}

	public double getCustomIconHeight() {
		return ICON_DEFAULT_HEIGHT;
	}

	@Override
	public UModelElement getModelForIcon() {
		return getModel();
	}

	// ---- text metrics ----

	/**
	 * 一行の高さ（切り上げた整数値）。
	 */
	@Override
	public double getSingleLineHeight(Font font, String text) {
		// Null or empty text is measured as a single space, so an empty line still gets a full
		// line height.
		if (text == null || text.length() == 0) {
			text = " ";
		}
		TextLayout layout = new TextLayout(text, font, FRC);
		// The line height is ascent plus descent plus leading, rounded up; for example 11.2 + 2.9
		// + 0.4 = 14.5 gives 15.
		return Math.ceil(layout.getAscent() + layout.getDescent() + layout.getLeading());
	}

	/**
	 * 幅 width で折り返したときの高さ（切り上げた整数値）。改行でも行を分けます。
	 */
	@Override
	public double getMultiLineHeight(Font font, String text, double width) {
		if (text == null || text.length() == 0) {
			return getSingleLineHeight(font, text);
		}
		double h = 0;
		// The -1 limit keeps trailing empty strings, so text that ends in "\n" still counts its
		// last empty line.
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			// Empty lines count as one unwrapped line each. When width is 0 or less, every line
			// does, which is how getLabelHeight measures without wrapping.
			if (lines[i].length() == 0 || width <= 0) {
				h += getSingleLineHeight(font, lines[i]);
				continue;
			}
			AttributedString as = new AttributedString(lines[i]);
			as.addAttribute(TextAttribute.FONT, font);
			LineBreakMeasurer m = new LineBreakMeasurer(as.getIterator(), FRC);
			// Each nextLayout call takes as many characters as fit in width and adds that row's
			// height. Rows are summed unrounded, and the total is rounded once at the end.
			while (m.getPosition() < lines[i].length()) {
				TextLayout layout = m.nextLayout((float) width);
				h += layout.getAscent() + layout.getDescent() + layout.getLeading();
			}
		}
		return Math.ceil(h);
	}

	/**
	 * 文字列の幅（切り上げた整数値）。
	 */
	protected static double getTextWidth(Font font, String text) {
		if (text == null || text.length() == 0) {
			return 0;
		}
		double w = 0;
		// The width is that of the widest line, not the sum of the lines; lines of 40 and 62.3
		// give 63.
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() > 0) {
				w = Math.max(w, font.getStringBounds(lines[i], FRC).getWidth());
			}
		}
		return Math.ceil(w);
	}

	// ---- StateEditable, clone, attributes ----

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		// Copies of the point and vector are stored so later moves do not alter the snapshot.
		// Container, parent, icon ID and group are stored by reference and left out when null.
		state.put("location", new Pnt2d(location.x, location.y));
		state.put("localMovement", new Vec2d(localMovement.x, localMovement.y));
		if (container != null) {
			state.put("container", container);
		}
		if (compositeParent != null) {
			state.put("compositeParent", compositeParent);
		}
		state.put("depth", Integer.valueOf(depth));
		state.put("notationType", Integer.valueOf(notationType));
		if (iconID != null) {
			state.put("iconID", iconID);
		}
		state.put("stereotypeVisibility", Boolean.valueOf(stereotypeVisibility));
		state.put("constraintVisibility", Boolean.valueOf(constraintVisibility));
		if (group != null) {
			state.put("group", group);
		}
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		if ((v = state.get("location")) != null) {
			Pnt2d p = (Pnt2d) v;
			location = new Pnt2d(p.x, p.y);
		}
		if ((v = state.get("localMovement")) != null) {
			Vec2d m = (Vec2d) v;
			localMovement = new Vec2d(m.x, m.y);
		}
		// Unlike depth and the flags, these fields are read with no null check, so a key missing
		// from the snapshot clears the field, matching storeState leaving them out when they were
		// null.
		container = (IRectPresentation) state.get("container");
		compositeParent = (IUPresentation) state.get("compositeParent");
		if ((v = state.get("depth")) != null) {
			depth = ((Integer) v).intValue();
		}
		if ((v = state.get("notationType")) != null) {
			notationType = ((Integer) v).intValue();
		}
		iconID = (String) state.get("iconID");
		if ((v = state.get("stereotypeVisibility")) != null) {
			stereotypeVisibility = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("constraintVisibility")) != null) {
			constraintVisibility = ((Boolean) v).booleanValue();
		}
		group = (ICompositeJomtPresentation) state.get("group");
	}

	@Override
	public Object clone() {
		JomtPresentation copy = (JomtPresentation) super.clone();
		// Gives the copy its own point and vector, so moving one element does not move the other.
		copy.location = new Pnt2d(location.x, location.y);
		copy.localMovement = new Vec2d(localMovement.x, localMovement.y);
		return copy;
	}

	@Override
	public boolean attributesEqual(UPresentation p) {
		if (!(p instanceof JomtPresentation)) {
			return false;
		}
		JomtPresentation o = (JomtPresentation) p;
		// Only notation and the two visibility flags are compared here; location and depth play no
		// part.
		if (notationType != o.notationType || stereotypeVisibility != o.stereotypeVisibility
				|| constraintVisibility != o.constraintVisibility) {
			return false;
		}
		return super.attributesEqual(p);
	}

	@Override
	public void attributesCopy(UPresentation p) {
		super.attributesCopy(p);
		if (p instanceof JomtPresentation) {
			JomtPresentation o = (JomtPresentation) p;
			notationType = o.notationType;
			stereotypeVisibility = o.stereotypeVisibility;
			constraintVisibility = o.constraintVisibility;
			// Copies the icon ID along with the display settings; position, depth, container and
			// group are not copied.
			iconID = o.iconID;
		}
	}
}
