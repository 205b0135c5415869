/*
 * Mind-map topic node: a parent reference and one ordered children list form the tree. Position
 * splits the children into left and right lists that are filtered from that single list. The
 * folded flags decide which descendants are shown. setParent does not touch the parent's children,
 * and addChildren does not set the child's parent, so callers maintain both directions. move, the
 * open and close operations, and setPositionRecursively walk down through the children. storeState
 * and restoreState snapshot every field, and clone detaches the copy from the tree and its
 * attachments.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * マインドマップのトピック。親と子のトピックで木を作り、ルートの左右（position）に広がります。
 * 畳んだトピックの子孫は表示しません。アイコン、メモ、画像、境界線、親への枝を持ちます。
 */
public class MMTopicPresentation extends LabelPresentation implements IMMTopicPresentation {

	static final long serialVersionUID = 1843277005912653098L;

	protected IMMTopicPresentation parent;

	/**
	 * Holds children of every side in one order; the per-side lists keep that relative order.
	 */
	protected List children = new ArrayList();

	/**
	 * Compared with the POSITION_ constants using equals. Centre plus no parent marks a root or
	 * floating topic.
	 */
	protected String position = POSITION_RIGHT;

	protected int topicIndex = 0;

	protected double rightBranchHeight = 0;

	protected double leftBranchHeight = 0;

	/**
	 * Hides descendants only; the topic itself stays shown.
	 */
	protected boolean folded = false;

	protected boolean fixHorizontalPosition = false;

	/**
	 * Never null, because setNote turns null into an empty string.
	 */
	protected String note = "";

	protected IMMEdgePresentation edge;

	/**
	 * Icon ids in display order. addIcon does not check for duplicates.
	 */
	protected List icons = new ArrayList();

	protected IImagePresentation imagePresentation;

	protected IMMBoundaryPresentation boundary;

	public MMTopicPresentation() {
	}

	// ---- text ----

	@Override
	public String getText() {
		return getLabel();
	}

	@Override
	public void setText(String text) {
		setLabel(text);
	}

	@Override
	public boolean isAllowedMultiLineLabel() {
		return true;
	}

	// ---- kinds ----

	/** ルート（親が無く、中央に置かれ、図の浮いたトピックでないトピック）か。浮いたトピックも中央に置かれる。 */
	@Override
	public boolean isRoot() {
		// The floating-topic check applies only when the diagram is a UMindMapDiagram. On any
		// other diagram, a parentless centred topic counts as root.
		return parent == null && POSITION_CENTER.equals(position) && !(getDiagram() instanceof UMindMapDiagram
				&& ((UMindMapDiagram) getDiagram()).getFloatingTopics().contains(this));
	}

	/** 親の無いトピック（ルートか浮いたトピック）か。 */
	@Override
	public boolean isTop() {
		return parent == null;
	}

	/** ルートにつながっていない、親の無いトピックか。 */
	@Override
	public boolean isFloatingTopic() {
		// A parentless topic whose position is left or right is therefore floating as well.
		return parent == null && !isRoot();
	}

	@Override
	public UModelElement getTraceabilityMapModel() {
		return getModel();
	}

	// ---- tree ----

	@Override
	public void setParent(IMMTopicPresentation parent) {
		setChanged();
		this.parent = parent;
	}

	@Override
	public IMMTopicPresentation getParent() {
		return parent;
	}

	@Override
	public void setChildren(List childrenList) {
		setChanged();
		// Copied, so later changes to the caller's list do not reach the tree.
		children = new ArrayList(childrenList);
	}

	@Override
	public List getChildren() {
		// Returns the internal list itself, not a copy.
		return children;
	}

	/** 向き position の子。 */
	@Override
	public List getChildren(String position) {
		// A null position argument throws NullPointerException from equals. Centre children appear
		// in neither the left nor the right list.
		List result = new ArrayList();
		for (Iterator it = children.iterator(); it.hasNext();) {
			IMMTopicPresentation c = (IMMTopicPresentation) it.next();
			if (position.equals(c.getPosition())) {
				result.add(c);
			}
		}
		return result;
	}

	@Override
	public List getLeftChildrenTopics() {
		return getChildren(POSITION_LEFT);
	}

	@Override
	public List getRightChildrenTopics() {
		return getChildren(POSITION_RIGHT);
	}

	@Override
	public int getAllChildrenTopicNumber() {
		// Counts children of every position, centre included, not just left plus right.
		return children.size();
	}

	@Override
	public int getLeftChildrenTopicNumber() {
		return getLeftChildrenTopics().size();
	}

	@Override
	public int getRightChildrenTopicNumber() {
		return getRightChildrenTopics().size();
	}

	@Override
	public IMMTopicPresentation getRightFirstChild() {
		return first(getRightChildrenTopics());
	}

	@Override
	public IMMTopicPresentation getRightLastChild() {
		return last(getRightChildrenTopics());
	}

	@Override
	public IMMTopicPresentation getLeftFirstChild() {
		return first(getLeftChildrenTopics());
	}

	@Override
	public IMMTopicPresentation getLeftLastChild() {
		return last(getLeftChildrenTopics());
	}

	private static IMMTopicPresentation first(List l) {
		// first and last give null for an empty list.
		return l.isEmpty() ? null : (IMMTopicPresentation) l.get(0);
	}

	private static IMMTopicPresentation last(List l) {
		return l.isEmpty() ? null : (IMMTopicPresentation) l.get(l.size() - 1);
	}

	@Override
	public void addChildren(IMMTopicPresentation child) {
		addChildren(child, children.size());
	}

	@Override
	public void addChildren(IMMTopicPresentation child, int index) {
		setChanged();
		// Removing the child first makes re-adding it a move, not a duplicate. The index is then
		// clamped to 0..size: with [A, B, C], addChildren(A, 3) removes A to get [B, C], clamps to
		// 2 and gives [B, C, A].
		children.remove(child);
		children.add(Math.max(0, Math.min(index, children.size())), child);
	}

	/**
	 * 向き which の子の並びで end 番目に入るように child を加えます（which の子が end 個以下なら最後）。
	 */
	@Override
	public void addChildren(IMMTopicPresentation child, int end, String which) {
		// side is a filtered copy, so end is counted among the other children of that side. With
		// [R1, L1, R2, L2], adding L2 at end 0 on the left gives [R1, L2, L1, R2]. The child's own
		// position is not changed here.
		List side = getChildren(which);
		side.remove(child);
		setChanged();
		children.remove(child);
		if (end >= 0 && end < side.size()) {
			addChildren(child, children.indexOf(side.get(end)));
		} else {
			addChildren(child, children.size());
		}
	}

	@Override
	public void removeChildren(IMMTopicPresentation child) {
		// A topic that is not a child is ignored and nothing is flagged as changed.
		if (children.contains(child)) {
			setChanged();
			children.remove(child);
		}
	}

	/** すべての子孫（深さ優先の順）。 */
	@Override
	public List getAllChildren() {
		// Pre-order, including folded subtrees: with A having children B (with child C) and D, the
		// result is [B, C, D].
		List result = new ArrayList();
		for (Iterator it = children.iterator(); it.hasNext();) {
			IMMTopicPresentation c = (IMMTopicPresentation) it.next();
			result.add(c);
			result.addAll(c.getAllChildren());
		}
		return result;
	}

	/** 祖先（親から順に、最後が一番上）。 */
	@Override
	public List getAllParents() {
		List result = new ArrayList();
		for (IMMTopicPresentation p = parent; p != null; p = p.getParent()) {
			result.add(p);
		}
		return result;
	}

	/** 親と子。 */
	@Override
	public List getAllDirectRelatives() {
		List result = new ArrayList();
		if (parent != null) {
			result.add(parent);
		}
		result.addAll(children);
		return result;
	}

	/** 一番深い子孫までの段数（子が無ければ 0）。 */
	@Override
	public int getDeepestDescendantLevel() {
		// Recursive; a child that has one grandchild yields 2.
		int level = 0;
		for (Iterator it = children.iterator(); it.hasNext();) {
			level = Math.max(level, 1 + ((IMMTopicPresentation) it.next()).getDeepestDescendantLevel());
		}
		return level;
	}

	/** 兄弟の中での前のトピック（同じ向きのもの）。無ければ null。 */
	@Override
	public IMMTopicPresentation getPreChildTopic() {
		return sibling(-1);
	}

	/** 兄弟の中での次のトピック（同じ向きのもの）。無ければ null。 */
	@Override
	public IMMTopicPresentation getNextChildTopic() {
		return sibling(1);
	}

	private IMMTopicPresentation sibling(int step) {
		if (parent == null) {
			return null;
		}
		// Siblings are the parent's children that share this topic's position string.
		List side = parent.getChildren(position);
		int i = side.indexOf(this) + step;
		return i >= 0 && i < side.size() ? (IMMTopicPresentation) side.get(i) : null;
	}

	/** この枝のルート直下の祖先（自分を含む）の、次の兄弟。無ければ null。 */
	@Override
	public IMMTopicPresentation getNextRootChildTopic() {
		IMMTopicPresentation t = this;
		// Climbs until the parent is a top topic, so t ends at the ancestor directly under the
		// root or floating topic. With Root > A > B and C after A on the same side, B returns C. A
		// top topic itself returns null.
		while (t.getParent() != null && !t.getParent().isTop()) {
			t = t.getParent();
		}
		return t.getParent() == null ? null : t.getNextChildTopic();
	}

	/** level 段下の子孫のうち最初のもの。無ければ null。 */
	@Override
	public IMMTopicPresentation getFirstChildWithSameHierarchy(int level) {
		return first(getDescendantsAt(level));
	}

	/** level 段下の子孫のうち最後のもの。無ければ null。 */
	@Override
	public IMMTopicPresentation getLastChildWithSameHierarchy(int level) {
		return last(getDescendantsAt(level));
	}

	/**
	 * Level 0 or below yields this topic. Each step recurses only into MMTopicPresentation
	 * children, across all sides, in the order of the children list.
	 */
	private List getDescendantsAt(int level) {
		List result = new ArrayList();
		if (level <= 0) {
			result.add(this);
			return result;
		}
		for (Iterator it = children.iterator(); it.hasNext();) {
			Object c = it.next();
			if (c instanceof MMTopicPresentation) {
				result.addAll(((MMTopicPresentation) c).getDescendantsAt(level - 1));
			}
		}
		return result;
	}

	@Override
	public void setTopicIndex(int index) {
		setChanged();
		topicIndex = index;
	}

	@Override
	public int getTopicIndex() {
		return topicIndex;
	}

	// ---- position ----

	@Override
	public void setPosition(String position) {
		setChanged();
		this.position = position;
	}

	/** 自分とすべての子孫の向きを position にします。 */
	@Override
	public void setPositionRecursively(String position) {
		setPosition(position);
		for (Iterator it = children.iterator(); it.hasNext();) {
			((IMMTopicPresentation) it.next()).setPositionRecursively(position);
		}
	}

	@Override
	public String getPosition() {
		return position;
	}

	@Override
	public boolean isPositionCenter() {
		return POSITION_CENTER.equals(position);
	}

	@Override
	public boolean isPositionLeft() {
		return POSITION_LEFT.equals(position);
	}

	@Override
	public boolean isPositionRight() {
		return POSITION_RIGHT.equals(position);
	}

	@Override
	public double getRightBranchHeight() {
		return rightBranchHeight;
	}

	@Override
	public void setRightBranchHeight(double height) {
		setChanged();
		rightBranchHeight = height;
	}

	@Override
	public double getLeftBranchHeight() {
		return leftBranchHeight;
	}

	@Override
	public void setLeftBranchHeight(double height) {
		setChanged();
		leftBranchHeight = height;
	}

	@Override
	public void setFixHorizontalPosition(boolean fix) {
		setChanged();
		fixHorizontalPosition = fix;
	}

	@Override
	public boolean getFixHorizontalPosition() {
		return fixHorizontalPosition;
	}

	/**
	 * 自分とすべての子孫、境界線を v だけ動かします。
	 */
	@Override
	public void move(Vec2d v) {
		// Each child's move carries its own subtree and boundary along. Edge bounds follow from
		// topic centres, so no edge needs moving.
		super.move(v);
		for (Iterator it = children.iterator(); it.hasNext();) {
			((IMMTopicPresentation) it.next()).move(v);
		}
		if (boundary != null) {
			boundary.move(v);
		}
	}

	// ---- folding ----

	@Override
	public void setFolded(boolean fold) {
		setChanged();
		folded = fold;
	}

	@Override
	public boolean isFolded() {
		return folded;
	}

	@Override
	public boolean isParentFolded() {
		// Checks only the immediate parent.
		return parent != null && parent.isFolded();
	}

	/** 祖先がすべて畳まれているか（祖先が無ければ false）。 */
	@Override
	public boolean isAllParentFolded() {
		// Every ancestor up to the top must be folded. A top topic returns false.
		if (parent == null) {
			return false;
		}
		for (IMMTopicPresentation p = parent; p != null; p = p.getParent()) {
			if (!p.isFolded()) {
				return false;
			}
		}
		return true;
	}

	/** 祖先がどれも畳まれていないか。 */
	@Override
	public boolean isAllParentUnfolded() {
		// A top topic has no ancestors and returns true.
		for (IMMTopicPresentation p = parent; p != null; p = p.getParent()) {
			if (p.isFolded()) {
				return false;
			}
		}
		return true;
	}

	/** 祖先の畳みに隠されず表示されるか。 */
	@Override
	public boolean isShowWithFolded() {
		// Depends only on the ancestors; this topic's own folded flag does not hide it.
		return isAllParentUnfolded();
	}

	/** 自分が見えるように祖先を開きます。 */
	@Override
	public void open() {
		// Unfolds every folded ancestor but leaves this topic and its subtree as they are.
		for (IMMTopicPresentation p = parent; p != null; p = p.getParent()) {
			if (p.isFolded()) {
				p.setFolded(false);
			}
		}
	}

	/** 自分とすべての子孫を開きます。 */
	@Override
	public void openAllChildren() {
		// setFolded is called only when something actually changes.
		if (folded) {
			setFolded(false);
		}
		for (Iterator it = children.iterator(); it.hasNext();) {
			((IMMTopicPresentation) it.next()).openAllChildren();
		}
	}

	/** 子を持つ子孫をすべて畳みます (自分は畳みません)。 */
	@Override
	public void closeAllChildren() {
		for (Iterator it = children.iterator(); it.hasNext();) {
			IMMTopicPresentation child = (IMMTopicPresentation) it.next();
			// Leaf children stay unfolded. Recursion still enters children that were already
			// folded, so every descendant with children ends up folded.
			if (!child.getChildren().isEmpty() && !child.isFolded()) {
				child.setFolded(true);
			}
			child.closeAllChildren();
		}
	}

	// ---- note, edge, boundary, image ----

	@Override
	public void setNote(String note) {
		setChanged();
		this.note = note == null ? "" : note;
	}

	@Override
	public String getNote() {
		return note;
	}

	/** 親への枝を設定し、枝の子側をこのトピックにします。 */
	@Override
	public void setEdge(IMMEdgePresentation edge) {
		setChanged();
		this.edge = edge;
		// The back-link to this topic is set only for MMEdgePresentation instances.
		if (edge instanceof MMEdgePresentation) {
			((MMEdgePresentation) edge).setChildTopic(this);
		}
	}

	@Override
	public IMMEdgePresentation getEdge() {
		return edge;
	}

	@Override
	public void setBoundary(IMMBoundaryPresentation boundary) {
		setChanged();
		this.boundary = boundary;
	}

	@Override
	public IMMBoundaryPresentation getBoundary() {
		return boundary;
	}

	@Override
	public void setImagePresentation(IImagePresentation imagePresentation) {
		setChanged();
		this.imagePresentation = imagePresentation;
	}

	@Override
	public void removeImagePresentation() {
		setImagePresentation(null);
	}

	@Override
	public IImagePresentation getImagePresentation() {
		return imagePresentation;
	}

	@Override
	public double getImageWidth() {
		return imagePresentation == null ? 0 : imagePresentation.getWidth();
	}

	@Override
	public double getImageHeight() {
		return imagePresentation == null ? 0 : imagePresentation.getHeight();
	}

	// ---- icons ----

	/** アイコンを icon_id ひとつにします（null なら無しにします）。 */
	@Override
	public void setIcon(String icon_id) {
		setChanged();
		// A new list replaces the old one, so a list returned earlier by getIcons keeps its
		// contents.
		icons = new ArrayList();
		if (icon_id != null) {
			icons.add(icon_id);
		}
	}

	@Override
	public void setIcons(List icon_id_list) {
		setChanged();
		icons = new ArrayList(icon_id_list);
	}

	@Override
	public List getIcons() {
		return icons;
	}

	@Override
	public void addIcon(String icon_id) {
		setChanged();
		icons.add(icon_id);
	}

	@Override
	public String getIconIDFromIndex(int index) {
		return index >= 0 && index < icons.size() ? (String) icons.get(index) : null;
	}

	@Override
	public void removeAllIcons() {
		setChanged();
		icons.clear();
	}

	@Override
	public void removeIcon(String icon_id) {
		setChanged();
		// List.remove(Object) drops only the first matching id.
		icons.remove(icon_id);
	}

	@Override
	public void removeIconFromIndex(int index) {
		// An out-of-range index is ignored without flagging a change.
		if (index >= 0 && index < icons.size()) {
			setChanged();
			icons.remove(index);
		}
	}

	/** アイコンを横に並べた幅。 */
	@Override
	public double getAllIconsWidth() {
		// Every icon counts as the same width, so three icons take 3 * ICON_DEFAULT_WIDHT.
		return icons.size() * ICON_DEFAULT_WIDHT;
	}

	/** アイコンの列の高さ（アイコンが無ければ 0）。 */
	@Override
	public double getAllIconsHeight() {
		return icons.isEmpty() ? 0 : ICON_DEFAULT_HEIGHT;
	}

	/**
	 * 文字にアイコンの列と画像が横に並ぶ大きさ。
	 */
	@Override
	public double getDefaultWidth() {
		// For a text width of 60, two icons and an image of width 40, the result is 100 plus twice
		// ICON_DEFAULT_WIDHT.
		return super.getDefaultWidth() + getAllIconsWidth() + getImageWidth();
	}

	@Override
	public double getDefaultHeight() {
		// The taller of the icon row and the image gets margins above and below, and is then
		// compared with the label's own default height.
		return Math.max(super.getDefaultHeight(),
				Math.max(getAllIconsHeight(), getImageHeight()) + 2 * LABEL_MARGIN);
	}

	// ---- styles ----

	@Override
	public String getDefaultStyleFromSystem(String styleKey) {
		if (MMStyleUtil.SHAPE.equals(styleKey)) {
			// System defaults used when no other style level gives a value.
			return "rounded_rectangle";
		}
		if (MMStyleUtil.MAP_STRUCTURE.equals(styleKey)) {
			return "left_and_right";
		}
		return super.getDefaultStyleFromSystem(styleKey);
	}

	@Override
	public boolean isSupportedStyleKey(String key) {
		return MMStyleUtil.SHAPE.equals(key) || MMStyleUtil.MAP_STRUCTURE.equals(key)
				|| MMStyleUtil.BOUNDARY.equals(key) || super.isSupportedStyleKey(key);
	}

	// ---- removal, StateEditable ----

	/**
	 * 削除するとき、親の子から外れます。
	 */
	@Override
	public void remove() {
		// Removes itself from the parent's children before the superclass removal runs. Its own
		// children keep pointing to it.
		if (parent != null) {
			parent.removeChildren(this);
		}
		super.remove();
	}

	@Override
	public void storeState(Hashtable state) {
		super.storeState(state);
		putRef(state, "parent", parent);
		// Lists are copied so that later edits do not change the saved snapshot.
		state.put("children", new ArrayList(children));
		state.put("position", position);
		state.put("topicIndex", Integer.valueOf(topicIndex));
		state.put("rightBranchHeight", Double.valueOf(rightBranchHeight));
		state.put("leftBranchHeight", Double.valueOf(leftBranchHeight));
		state.put("folded", Boolean.valueOf(folded));
		state.put("fixHorizontalPosition", Boolean.valueOf(fixHorizontalPosition));
		state.put("note", note);
		putRef(state, "edge", edge);
		state.put("icons", new ArrayList(icons));
		putRef(state, "imagePresentation", imagePresentation);
		putRef(state, "boundary", boundary);
	}

	/**
	 * The flag is always written because a Hashtable rejects null values; the key itself is
	 * written only when a value exists.
	 */
	private static void putRef(Hashtable state, String key, Object value) {
		state.put("IS_" + key + "_EXISTS", Boolean.valueOf(value != null));
		if (value != null) {
			state.put(key, value);
		}
	}

	/**
	 * A missing flag returns current, a false flag returns null, and a true flag returns the
	 * stored value.
	 */
	private static Object getRef(Hashtable state, String key, Object current) {
		Object exists = state.get("IS_" + key + "_EXISTS");
		if (exists == null) {
			return current;
		}
		return ((Boolean) exists).booleanValue() ? state.get(key) : null;
	}

	@Override
	public void restoreState(Hashtable state) {
		super.restoreState(state);
		Object v;
		// Keys absent from state keep the current values, so a partial state overwrites only what
		// it holds.
		parent = (IMMTopicPresentation) getRef(state, "parent", parent);
		if ((v = state.get("children")) != null) {
			children = new ArrayList((List) v);
		}
		if ((v = state.get("position")) != null) {
			position = (String) v;
		}
		if ((v = state.get("topicIndex")) != null) {
			topicIndex = ((Integer) v).intValue();
		}
		if ((v = state.get("rightBranchHeight")) != null) {
			rightBranchHeight = ((Double) v).doubleValue();
		}
		if ((v = state.get("leftBranchHeight")) != null) {
			leftBranchHeight = ((Double) v).doubleValue();
		}
		if ((v = state.get("folded")) != null) {
			folded = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("fixHorizontalPosition")) != null) {
			fixHorizontalPosition = ((Boolean) v).booleanValue();
		}
		if ((v = state.get("note")) != null) {
			note = (String) v;
		}
		edge = (IMMEdgePresentation) getRef(state, "edge", edge);
		if ((v = state.get("icons")) != null) {
			icons = new ArrayList((List) v);
		}
		imagePresentation = (IImagePresentation) getRef(state, "imagePresentation", imagePresentation);
		boundary = (IMMBoundaryPresentation) getRef(state, "boundary", boundary);
	}

	@Override
	public Object clone() {
		// The copy loses its parent, children, edge, boundary and image, and gets its own icon
		// list so the two topics do not share one.
		MMTopicPresentation copy = (MMTopicPresentation) super.clone();
		copy.parent = null;
		copy.children = new ArrayList();
		copy.edge = null;
		copy.boundary = null;
		copy.imagePresentation = null;
		copy.icons = new ArrayList(icons);
		return copy;
	}
}
