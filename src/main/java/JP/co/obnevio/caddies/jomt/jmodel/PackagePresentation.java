/*
 * Draws a UML package as a box that holds a list of child shapes and keeps itself big enough to
 * enclose them and its name. Resizing runs through resize, which takes a target box from
 * getResizeRect; that box merges the children's bounds from getInternalBodyBlockRect with default
 * sizes derived from the label, the stereotypes and the current font. The subElements list is
 * shared state read by moving, removal, depth changes, undo state, validation and sizing. The
 * pathVisibility and withinBodyName flags change both the label text and the geometry, so their
 * setters resize at once. Changes call setChanged first so that a following notifyObservers
 * reaches observers.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.util.ClassChecks;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ClassifierNames;

public class PackagePresentation extends LabelPresentation implements
		IPackagePresentation {

	/**
	 * このパッケージ図内に表現される要素のリスト
	 */
	protected List subElements = new ArrayList(0);
	/**
	 * @serial
	 */
	static final long serialVersionUID = 986379074056164002L;

	/**
	 * パス名表示タイプ
	 */
	protected int pathVisibility = 0;

	/**
	 * 要素の前
	 */
	public static final double NAME_TOP_OFFSET = 20;
	/**
	 * 要素の後
	 */
	public static final double NAME_BOTTOM_OFFSET = 20;

	/**
	 * Slack used by getValidWidth, by the childless minimum heights and by resetSize.
	 */
	private static final double NAME_NEW_BOTTOM_OFFSET = 5;

	/**
	 * ヘッダーの前
	 */
	public static final double NAME_TOP_HEAD_OFFSET = 4;
	/**
	 * ヘッダーの後
	 */
	public static final double NAME_BOTTOM_HEAD_OFFSET = 4;

	/**
	 * Step added on each recursive call of getValidWidth and getValidHeight.
	 */
	public static final double W_HEAD_OFFSET = 2;
	/**
	 * サイズ調整のステップ量。
	 */
	public static final double MOVE_STEP = 2;
	/**
	 * ステレオタイプの余白
	 */
	public static final double STEREO_OFFSET = 0;
	/**
	 * 中身と縁の巾
	 */
	public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15;
	/**
	 * 中身と縁の高さ
	 */
	public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15;
	/**
	 * ヘッダーの高さ
	 */
	private static final double HEADER_HEIGHT = 15;

	/**
	 * パッケージ名をパッケージ図内にはめ込むか否か
	 */
	private boolean withinBodyName = true;

	/**
	 * ロガー
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(PackagePresentation.class);

	/**
	 * 空のインスタンスを構築します。
	 */
	public PackagePresentation() {
		// Without loaded preferences the field keeps its initializer value of true.
		if (AppContext.preferences != null) {
			withinBodyName = AppContext.preferences
					.getBoolean("basic.package.default_name_in_body");
		}
	}

	@Override
	public boolean isValidModel(final UModelElement model) {
		if (!(model instanceof UPackage)) {
			return false;
		}
		if (!super.isValidModel(model)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the live list, so callers that change it bypass setChanged and resize.
	 */
	@Override
	public List getAllSubElements() {
		return subElements;
	}

	@Override
	public void addSubElement(final IJomtPresentation subelem) {
		// The add does not resize and does not reject duplicates, so one shape can be listed
		// twice.
		setChanged();
		subElements.add(subelem);
	}

	@Override
	public void removeSubElement(final IJomtPresentation subelem) {
		setChanged();
		subElements.remove(subelem);
		// Only auto-resizing packages shrink to the remaining children here; a manual size stays
		// as it is.
		if (getAutoResize()) {
			resize();
		}
	}

	@Override
	public void removeAllSubElements() {
		setChanged();
		// Unlike removeSubElement, clearing does not resize.
		subElements.clear();
	}

	/**
	 * パス名表示タイプに応じたラベルを返す。1の場合は所属する名前空間を付け、2の場合はフルパスで表示する。
	 */
	@Override
	public String getLabel() {
		String name = "";
		if (getModel() != null) {
			name = ClassifierNames.getName((Object) getModel());
			// Values other than 1 and 2 fall through to the plain name; with 1, a package b inside
			// namespace a gives "a::b".
			if (pathVisibility != 0) {
				if (pathVisibility == 1) {
					final UNamespace namespace = getModel().getNamespace();
					// The model root is left out, so a top-level package shows no prefix even with
					// pathVisibility 1.
					if (namespace != null && namespace != ModelUtil.getModel()) {
						name = ClassifierNames.getName((Object) namespace) + "::" + name;
					}
				} else if (pathVisibility == 2) {
					name = ClassifierNames.getFullName(getModel());
				}
			}
		}
		return name;
	}

	@Override
	public String getLabelForDBTest() {
		// Returns the stored label field, not the text getLabel computes.
		return label;
	}

	@Override
	public int getPathVisibility() {
		return pathVisibility;
	}

	@Override
	public void setPathVisibility(final int pathVisibility) {
		// Resizes only on a real change, because the label width depends on the path mode.
		if (this.pathVisibility != pathVisibility) {
			setChanged();
			this.pathVisibility = pathVisibility;
			resize();
		}
	}

	@Override
	public void setPathVisibility(final String str) {
		// A non-numeric string makes Integer.parseInt throw NumberFormatException before anything
		// changes.
		setPathVisibility(Integer.parseInt(str));
	}

	@Override
	public double getMinWidth() {
		return 30;
	}

	@Override
	public double getMinHeight() {
		return 40;
	}

	/**
	 * Example: label width 50 and stereotype width 30 give labelBoxWidth max(70, 30) = 70 and w =
	 * max(90, inner block width), which is 90 with no children.
	 */
	@Override
	public double getDefaultWidth() {
		final double stereo = getStereotypesWidth();
		final double label = FontUtils.measureWidth(getCurrentFont(),
				getLabel());
		double w = 0;
		final double labelBoxWidth = Math.max(10 + Math.max(stereo, label) + 10, getMinWidth());
		w = Math.max(10 + labelBoxWidth + 10,
				getInternalBodyBlockRect().getWidth());
		w = Math.max(w, getMinWidth());
		if (!this.withinBodyName) {
			w = getValidWidth(w, labelBoxWidth);
		}
		return w;
	}

	/**
	 * 現在のFontを返す。
	 *
	 * @return 現在のFont
	 */
	private Font getCurrentFont() {
		// Bold or plain follows the class-shape preference key; without preferences the inherited
		// font is used unchanged.
		Font font = super.getFont();
		if (AppContext.preferences != null) {
			final boolean isDefaultFontBold = AppContext.preferences
					.getBoolean("basic.class.set_font_bold");
			if (isDefaultFontBold) {
				font = font.deriveFont(Font.BOLD);
			} else {
				font = font.deriveFont(Font.PLAIN);
			}
		}
		return font;
	}

	/**
	 * Grows w by 2 until w minus 5 is at least labelBoxWidth; for example w 70 and labelBoxWidth
	 * 70 step to 72, 74, then 76, where 71 is no longer short.
	 */
	private double getValidWidth(double w, final double labelBoxWidth) {
		if (w - NAME_NEW_BOTTOM_OFFSET < labelBoxWidth) {
			w = getValidWidth(w + W_HEAD_OFFSET, labelBoxWidth);
		}
		return w;
	}

	@Override
	public double getNameAndStereotypeWidth() {
		final double stereo = getStereotypesWidth();
		final double label = FontUtils.measureWidth(getCurrentFont(),
				getLabel());
		// Ten units of padding on each side, with no minimum applied, unlike getDefaultWidth.
		return 10 + Math.max(stereo, label)
				+ 10;
	}

	public double getNameWidth() {
		return FontUtils.measureWidth(getCurrentFont(), getLabel());
	}

	@Override
	public double getNameAndStereotypeHeight() {
		final double stereo = getStereotypesHeight();
		final double label = FontUtils.measureTextHeight(getCurrentFont(),
				getLabel());
		// STEREO_OFFSET is 0, so this is the stereotype height plus the label height.
		return STEREO_OFFSET + stereo + label;
	}

	/**
	 * Same rule as getDefaultWidth but without the children's bounds; it gives the label minimum
	 * passed to RectangleLayout.layout.
	 */
	private double getPackageLabelMinWidth() {
		double stereo = getStereotypesWidth();
		final double label = FontUtils.measureWidth(getCurrentFont(),
				getLabel());
		final double labelBoxWidth = Math.max(10 + Math.max(stereo, label) + 10, getMinWidth());
		double w = Math.max(10 + labelBoxWidth + 10, getMinWidth());
		if (!this.withinBodyName) {
			w = getValidWidth(w, labelBoxWidth);
		}
		return w;
	}

	private double getPackageLabelMinHeight() {
		double stereo;
		// With no stereotypes, the stereotype row is sized by measuring an empty string in the
		// current font instead of calling getStereotypesHeight.
		if (model.getStereotypes().isEmpty()) {
			stereo = FontUtils.measureTextHeight(getCurrentFont(), "");
		} else {
			stereo = getStereotypesHeight();
		}
		final double label = FontUtils.measureTextHeight(getCurrentFont(),
				getLabel());
		// Example: stereotype row 15 and label 15 give 20 + 0 + 15 + 15 + 20 = 70, above the
		// minimum of 40.
		double h = NAME_TOP_OFFSET + STEREO_OFFSET + stereo + label
				+ NAME_BOTTOM_OFFSET;
		h = Math.max(h, getMinHeight());
		if (!this.withinBodyName) {
			// When the name sits in a header tab above the body, the tab needs this height.
			final double nameArea = NAME_TOP_HEAD_OFFSET + getStereotypesHeight() + label + NAME_BOTTOM_HEAD_OFFSET;
			h = getValidHeight(h, nameArea);
		}
		return h;
	}

	@Override
	public double getDefaultHeight() {
		double stereo;
		if (model.getStereotypes().isEmpty()) {
			stereo = FontUtils.measureTextHeight(getCurrentFont(), "");
		} else {
			stereo = getStereotypesHeight();
		}
		final double label = FontUtils.measureTextHeight(getCurrentFont(),
				getLabel());
		final double h1 = NAME_TOP_OFFSET + STEREO_OFFSET + stereo + label
				+ NAME_BOTTOM_OFFSET;
		final double h2 = Math.max(h1, getMinHeight());
		// The inner block height makes the default tall enough to enclose every child as well as
		// the name.
		final double h3 = getInternalBodyBlockRect().getHeight();
		double h = Math.max(h2, h3);
		h = Math.max(h, getMinHeight());
		if (!this.withinBodyName) {
			final double nameArea = NAME_TOP_HEAD_OFFSET + getStereotypesHeight() + label + NAME_BOTTOM_HEAD_OFFSET;
			h = getValidHeight(h, nameArea);
		}
		return h;
	}

	/**
	 * Only for at most one stereotype: h grows by 2 until a third of it covers nameArea; with
	 * nameArea 38, h 70 climbs to 114, since 114 / 3 = 38.
	 */
	private double getValidHeight(double h, final double nameArea) {
		if (model.getStereotypes().size() <= 1) {
			if (h / 3 < nameArea) {
				h = getValidHeight(h + W_HEAD_OFFSET, nameArea);
			}
		}
		return h;
	}

	@Override
	public void update(final Observable o, final Object arg) {

		// Invalid shapes ignore notifications entirely.
		if (!isValid()) {
			return;
		}
		// Resizing before the notify lets observers see the new geometry; super.update gets null
		// while the original argument is passed on.
		resize();

		super.update(o, null);
		notifyObservers(arg);

	}

	/**
	 * The center is held if this shape asks for it, or if it auto-resizes on a diagram whose view
	 * keeps centers.
	 */
	private boolean preserveGeometricCenterOnResize() {
		return shouldKeepCenter()
				|| (getAutoResize() && DiagramView.keepsCenter(getDiagram()));
	}

	@Override
	public void resize() {
		if (this.suppressResize) {
			return;
		}
		if (getModel() == null) {
			return;
		}
		// The old bounds are taken before setSize, because keepCenter and adjustAttachedClients
		// compare against them.
		final Rectangle2d oldRect = getRect();
		final boolean preserveCenter = preserveGeometricCenterOnResize();

		double w;
		double h;
		w = getResizeWidth();
		h = getResizeHeight();

		if (preserveCenter) {
			// A box centered on the old center must still enclose the children, so each axis is
			// widened to that need when it is positive.
			final double widthToContainUnion = minOuterWidthToContainInnerUnionWhenCenterPreserved(oldRect);
			final double heightToContainUnion = minOuterHeightToContainInnerUnionWhenCenterPreserved(oldRect);
			if (widthToContainUnion > 0) {
				w = Math.max(w, widthToContainUnion);
			}
			if (heightToContainUnion > 0) {
				h = Math.max(h, heightToContainUnion);
			}
		}

		setSize(w, h);

		// Without center keeping, the box moves to the resize rect origin; with it, keepCenter
		// sets the location from the old bounds.
		if (!preserveCenter) {
			setLocation(getDefaultLocation());
		}
		keepCenter(oldRect);
		adjustAttachedClients(oldRect, this.getRect());
		// The container is resized last, so it sees this shape's final bounds.
		resizeContainer();
	}

	public Pnt2d getDefaultLocation() {
		// Recomputes getResizeRect, so it reflects the size set just before in resize.
		final Rectangle2d rect = getResizeRect();
		return new Pnt2d(rect.getX(), rect.getY());
	}

	private double minOuterWidthToContainInnerUnionWhenCenterPreserved(
			final Rectangle2d oldRect) {
		final Rectangle2d inner = getInternalBodyBlockRect();
		// No children gives an empty block, which resize reads as no constraint because of the 0
		// result.
		if ((inner.getWidth() <= 0) || (inner.getHeight() <= 0)) {
			return 0;
		}
		final double centerX = oldRect.getCenterX();
		// Example: old center x 100 with children from 40 to 130 needs 2*60 = 120 on the left and
		// 2*30 = 60 on the right, so 120.
		final double leftNeeded = 2 * (centerX - inner.getMinX());
		final double rightNeeded = 2 * (inner.getMaxX() - centerX);
		return Math.max(leftNeeded, rightNeeded);
	}

	private double minOuterHeightToContainInnerUnionWhenCenterPreserved(
			final Rectangle2d oldRect) {
		final Rectangle2d inner = getInternalBodyBlockRect();
		if ((inner.getWidth() <= 0) || (inner.getHeight() <= 0)) {
			return 0;
		}
		final double centerY = oldRect.getCenterY();
		final double topNeeded = 2 * (centerY - inner.getMinY());
		final double bottomNeeded = 2 * (inner.getMaxY() - centerY);
		return Math.max(topNeeded, bottomNeeded);
	}

	@Override
	public void keepCenter(final Rectangle2d oldRect) {
		if (!preserveGeometricCenterOnResize()) {
			return;
		}
		// A box with zero width or height has no center to keep, so the location is left alone.
		if ((oldRect.getWidth() == 0) || (oldRect.getHeight() == 0)) {
			return;
		}
		// Sets the field directly, without the side effects setLocation may carry.
		this.location = getKeepCenterLocation(oldRect);
	}

	@Override
	public double getResizeWidth() {
		// Each of the two getters computes getResizeRect anew.
		return this.getResizeRect().getWidth();
	}

	@Override
	public double getResizeHeight() {
		return this.getResizeRect().getHeight();
	}

	/**
	 * リサイズ後の矩形を返す。自動リサイズでない場合は中身に合わせて拡張した矩形を返す。
	 *
	 * @return rect 新しい矩形
	 */
	@Override
	public Rectangle2d getResizeRect() {
		if (!this.getAutoResize()) {
			return getExpandOnDemandResizeRect();
		}
		// Auto-resize path: the box follows the children rather than only growing.
		Rectangle2d rect = getInternalBodyBlockRect();
		final Pnt2d location = this.getLocation();
		final double defaultWidth = getDefaultWidth();
		final double defaultHeight = getDefaultHeight();
		// Callers treat zero width as the childless case, keeping the current location with the
		// default size.
		if (rect.getWidth() == 0) {
			// 中身が無い場合はそのまま動くに任せる。
			rect.setRect(location.x, location.y, defaultWidth, defaultHeight);
			return rect;
		}
		double x;
		double y;
		double maxX;
		double maxY;
		x = rect.getX();
		y = rect.getY();
		maxX = rect.getMaxX();
		maxY = rect.getMaxY();

		// When the center is not kept, the current bounds, the children's bounds and the label
		// minimums go to RectangleLayout.layout, which fills layoutRect; otherwise the children's
		// bounds are used as they are.
		if (!shouldKeepCenter()) {

			final Rectangle2d layoutRect = new Rectangle2d();
			RectangleLayout.layout(location.x, location.y, location.x + this.getWidth(),
					location.y + this.getHeight(), x, y, maxX, maxY, this.getPackageLabelMinWidth(),
					this.getPackageLabelMinHeight(), layoutRect);
			x = layoutRect.getX();
			y = layoutRect.getY();
			maxX = layoutRect.getMaxX();
			maxY = layoutRect.getMaxY();
		}

		// The result is never smaller than the default width and height.
		rect.setRect(x, y, Math.max(maxX - x, defaultWidth), Math.max(maxY - y,
				defaultHeight));
		return rect;
	}

	/**
	 * Never shrinks: the result is the union of the current box and the children's block, at least
	 * the current and default sizes.
	 */
	protected Rectangle2d getExpandOnDemandResizeRect() {
		Rectangle2d rect = getInternalBodyBlockRect();
		final Pnt2d location = this.getLocation();
		final double defaultWidth = Math.max(getDefaultWidth(), this.getWidth());
		final double defaultHeight = Math.max(getDefaultHeight(), this
				.getHeight());
		if (rect.getWidth() == 0) {
			// 中身が無い場合はそのまま動くに任せる。
			rect.setRect(location.x, location.y, defaultWidth, defaultHeight);
			return rect;
		}
		// Example: box at (0,0) sized 100x80 and children block (-10,20) sized 150x50 give x -10,
		// maxX 140, maxY 80, so 150x80.
		final double x = Math.min(location.x, rect.getX());
		final double y = Math.min(location.y, rect.getY());
		final double maxX = Math.max(location.x + this.getWidth(), rect.getX()
				+ rect.getWidth());
		final double maxY = Math.max(location.y + this.getHeight(), rect.getY()
				+ rect.getHeight());
		rect.setRect(x, y, Math.max(maxX - x, defaultWidth),
				Math.max(maxY - y, defaultHeight));
		return rect;
	}

	/**
	 * サブ要素全体を囲む内部ブロックの矩形を返す。サブ要素が無い場合は空の矩形を返す。
	 *
	 * @return 内部ブロックの矩形
	 */
	@Override
	public Rectangle2d getInternalBodyBlockRect() {
		final Rectangle2d rectangle2d = new Rectangle2d();
		if (subElements.size() == 0) {
			return rectangle2d;
		}

		// Infinite seeds let the first child set all four extremes; the order is minX, minY, maxX,
		// maxY.
		final double[] arrDouble = new double[] { Double.POSITIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY };
		for (int i = 0; i < subElements.size(); i++) {
			// Every sub element must be an IRectPresentation here, or the cast throws
			// ClassCastException.
			getCorner((IRectPresentation) subElements.get(i), arrDouble);
		}
		final double x = arrDouble[0] - INTERNAL_BLOCK_HORIZON_OFFSET;
		// The top is raised by the name block plus a 15 margin, and by 20 more when the name sits
		// in the body; example: children y 100..150 with name height 30 give y = 100 - 45 - 20 =
		// 35.
		double y = arrDouble[1] - (getNameAndStereotypeHeight() + INTERNAL_BLOCK_VERTICAL_OFFSET);
		if (this.withinBodyName) {
			y = y - NAME_TOP_OFFSET;
		}
		// Width and height are spans from the new origin; with x 100..200 the block runs from 85
		// to 215, so it is 130 wide.
		double x2 = (arrDouble[2] + INTERNAL_BLOCK_HORIZON_OFFSET) - x;
		double y2 = (arrDouble[3] + INTERNAL_BLOCK_VERTICAL_OFFSET) - y;
		rectangle2d.setRect(x, y, x2, y2);

		return rectangle2d;
	}

	/**
	 * Widens result in place with one child's extent and returns the same array.
	 */
	private double[] getCorner(final IRectPresentation rectPres,
			final double[] result) {
		final Pnt2d location = rectPres.getLocation();
		double xMin = result[0];
		double yMin = result[1];
		double xMax = result[2];
		double yMax = result[3];
		double w = rectPres.getWidth();
		double h = rectPres.getHeight();
		double y2 = location.y;

		// Classifiers in normal notation use getBoundsRectWithParameter for width, height and top,
		// while the left edge still comes from the location.
		if (rectPres instanceof IClassifierPresentation) {
			if (rectPres.getNotationType() == NOTATION_NORMAL) {
				final IClassifierPresentation classifierPres = (IClassifierPresentation) rectPres;
				final Rectangle2d rect2d = classifierPres
						.getBoundsRectWithParameter();
				w = rect2d.getWidth();
				h = rect2d.getHeight();
				y2 = rect2d.getY();
			}
		}
		if (location.x < xMin) {
			result[0] = location.x;
		}
		if (location.x + w > xMax) {
			result[2] = location.x + w;
		}
		if (y2 < yMin) {
			result[1] = y2;
		}
		if (y2 + h > yMax) {
			result[3] = y2 + h;
		}
		return result;
	}

	@Override
	public double getMaxResizeRightWidth() {
		// No container means no limit on growth.
		double w = Double.MAX_VALUE;
		if (this.container == null) {
			return w;
		}
		double containerRight = 0;
		if ((this.container instanceof ISubsystemPresentation)) {
			final ISubsystemPresentation subsystem = (ISubsystemPresentation) this.container;
			// In a detailed subsystem, a specification element may reach only the intersection x;
			// other elements may reach the subsystem's right edge.
			if (subsystem.getDetailVisibility()) {
				containerRight = subsystem.getAllSpecificationElements()
						.contains(this) ? subsystem.getIntersection().getX()
						: subsystem.getMaxX();
			} else {
				containerRight = this.container.getMinX()
						+ this.container.getWidth();
			}
		} else {
			containerRight = this.container.getMinX()
					+ this.container.getWidth();
		}
		// The result keeps a 15 margin from the container's right edge.
		w = containerRight - getMinX()
				- PackagePresentation.INTERNAL_BLOCK_HORIZON_OFFSET;

		return w;
	}

	@Override
	public double getMaxResizeDownHeight() {
		double h = Double.MAX_VALUE;
		if (this.container == null) {
			return h;
		}
		// Down growth has no subsystem case: the limit is the container bottom less a 15 margin.
		h = this.container.getLocation().getY() + this.container.getHeight()
				- getLocation().getY()
				- PackagePresentation.INTERNAL_BLOCK_VERTICAL_OFFSET;

		return h;
	}

	@Override
	public double getMaxResizeLeftWidth() {
		double w = Double.MAX_VALUE;
		if (this.container == null) {
			return w;
		}
		double containerLeft = 0;

		if ((this.container instanceof ISubsystemPresentation)) {
			final ISubsystemPresentation subsystem = (ISubsystemPresentation) this.container;
			if (subsystem.getDetailVisibility()) {
				// Mirrors the right-side rule: specification elements may start at the subsystem's
				// left edge, others only from the intersection x.
				containerLeft = subsystem.getAllSpecificationElements()
						.contains(this) ? subsystem.getMinX() : subsystem
						.getIntersection().getX();
			} else {
				containerLeft = this.container.getMinX();
			}
		} else {
			containerLeft = this.container.getMinX();
		}

		w = (getMinX() + getWidth() - containerLeft)
				- PackagePresentation.INTERNAL_BLOCK_HORIZON_OFFSET;

		return w;
	}

	@Override
	public double getMaxResizeUpHeight() {
		double h = Double.MAX_VALUE;
		if (this.container == null) {
			return h;
		}
		double containerTop = 0;
		if ((this.container instanceof ISubsystemPresentation)) {
			final ISubsystemPresentation subsystem = (ISubsystemPresentation) this.container;
			if (subsystem.getDetailVisibility()) {
				// In a detailed subsystem, non-specification elements must stay below the
				// subsystem's head name block.
				containerTop = subsystem.getAllSpecificationElements()
						.contains(this) ? subsystem.getIntersection().getY()
						: subsystem.getMinY() + subsystem.getHeadNameBlockHeight();
			} else {
				containerTop = this.container.getMinY();
			}
		} else {
			containerTop = this.container.getMinY();
		}

		h = (getMinY() + getHeight() - containerTop)
				- PackagePresentation.INTERNAL_BLOCK_VERTICAL_OFFSET;

		return h;
	}

	@Override
	public double getMinResizeLeftWidth() {
		double w = 0;
		// With children, the width from the children's left edge to this box's right edge, at
		// least the default, keeps every child inside when dragging the left side.
		if (!this.subElements.isEmpty()) {
			final Rectangle2d rect = getInternalBodyBlockRect();
			w = getLocation().x + getWidth() - rect.getX();
			w = Math.max(getDefaultWidth(), w);
		} else if (getModel().getStereotypes().isEmpty()) {
			if (!this.withinBodyName) {
				w = getDefaultWidth();
			} else {
				w = Math.max(getMinWidth(), getNameWidth());
			}
			// Without children, the value returned is getDefaultWidth in every branch.
			w = getDefaultWidth();
		} else {
			w = getDefaultWidth();
		}

		return w;
	}

	@Override
	public double getMinResizeUpHeight() {
		double h = 0;
		// Same rule vertically: the height from the children's top to this box's bottom, at least
		// the default.
		if (!this.subElements.isEmpty()) {
			final Rectangle2d rect = getInternalBodyBlockRect();
			h = getLocation().y + getHeight() - rect.getY();
			h = Math.max(getDefaultHeight(), h);
		} else {
			if (getModel().getStereotypes().isEmpty()) {
				h = getMinHeight();
			} else {
				h = Math.max(NAME_TOP_OFFSET + getNameAndStereotypeHeight()
						+ NAME_NEW_BOTTOM_OFFSET, getMinHeight());
			}
			// Without children, the value returned is getDefaultHeight.
			h = getDefaultHeight();
		}

		return h;
	}

	@Override
	public double getMinResizeRightWidth() {
		double w = 0;
		// Measures from this box's left edge to the children's right edge.
		if (!this.subElements.isEmpty()) {
			final Rectangle2d rect = getInternalBodyBlockRect();
			w = rect.getX() + rect.getWidth() - getLocation().x;
			w = Math.max(getDefaultWidth(), w);
		} else if (getModel().getStereotypes().isEmpty()) {
			if (!this.withinBodyName) {
				w = getDefaultWidth();
			} else {
				w = Math.max(getMinWidth(), getNameWidth());
			}
			w = getDefaultWidth();
		} else {
			w = getDefaultWidth();
		}

		return w;
	}

	@Override
	public double getMinResizeDownHeight() {
		double h = 0;
		if (!this.subElements.isEmpty()) {
			final Rectangle2d rect = getInternalBodyBlockRect();
			// Measures from this box's top to the children's bottom edge.
			h = rect.getY() + rect.getHeight() - getLocation().y;
			h = Math.max(getDefaultHeight(), h);
		} else {
			if (getModel().getStereotypes().isEmpty()) {
				h = getMinHeight();
			} else {
				h = Math.max(NAME_TOP_OFFSET + getNameAndStereotypeHeight()
						+ NAME_NEW_BOTTOM_OFFSET, getMinHeight());
			}
			h = getDefaultHeight();
		}

		return h;
	}

	@Override
	public void setDepth(final int depth) {
		// The static FramePresentation.NEED_UPDATED flag is turned off during the cascade and
		// restored afterwards.
		final boolean need = FramePresentation.NEED_UPDATED;
		FramePresentation.NEED_UPDATED = false;
		super.setDepth(depth);
		notifyObservers(null);

		// Relations, then note anchors, then children follow this shape's new depth.
		setRelationsDepth(this);
		setNoteAnchorDepth(this);

		updateSubElementDepth();

		FramePresentation.NEED_UPDATED = need;

	}

	/**
	 * Bubble sort by descending depth into a new list; a swap happens only on a strict less-than,
	 * so equal depths keep their order, and depths 1, 3, 2 become 3, 2, 1.
	 */
	private List accordingToDepthcompositor() {
		final Object[] array = subElements.toArray();
		for (int j = 0; j < array.length; j++) {
			for (int i = 0; i < (array.length - j - 1); i++) {
				final IJomtPresentation a = (IJomtPresentation) array[i];
				final IJomtPresentation b = (IJomtPresentation) array[i + 1];
				if (a.getDepth() < b.getDepth()) {
					final Object obj = array[i];
					array[i] = array[i + 1];
					array[i + 1] = obj;
				}

			}
		}

		return new ArrayList(Arrays.asList(array));
	}

	/**
	 * ノートの対象設定をする
	 *
	 * @param pre
	 *            ノートの対象となる図形
	 */
	private void setNoteAnchorDepth(final IJomtPresentation pre) {
		final UModelElement model = getModel();
		if (model == null) {
			return;
		}
		// Collects the clients of every shape of every element the package owns, then gives
		// matching note anchors the depth of pre.
		final List clients = getClient(model);
		final Iterator ite = clients.iterator();
		final int depth = pre.getDepth();
		while (ite.hasNext()) {
			final Object obj = ite.next();
			if (!(obj instanceof INoteAnchorPresentation)) {
				continue;
			}
			final INoteAnchorPresentation anchor = (INoteAnchorPresentation) obj;
			if ((anchor.getTargetPresentation() != null)
					&& (anchor.getTargetPresentation() == pre)) {
				anchor.setDepth(depth);
				anchor.notifyObservers(null);
			}
		}
	}

	/**
	 * modelからクライアントを取得する <br>
	 *
	 * @param model
	 *            モデル
	 * @return 所有要素の図形のクライアントのリスト
	 */
	private List getClient(final UModelElement model) {
		// Casts to UPackage, relying on isValidModel having accepted only packages.
		final List list = ((UPackage) model).getAllOwnedElements();

		final List models = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			models.addAll(((UModelElement) list.get(i)).getPresentations());
		}

		final List client_list = new ArrayList();
		for (int i = 0; i < models.size(); i++) {
			client_list
					.addAll(((IJomtPresentation) models.get(i)).getClients());
		}
		return client_list;

	}

	@Override
	public void setRelationsDepth(final IJomtPresentation pre) {
		final int depth = pre.getDepth();
		// Each client drops to at most the depth of pre: a client at 5 with pre at 3 becomes 3,
		// and a client at 2 stays 2.
		setIncomingsAndOutgoingsDepth(depth, pre.getClients());
		return;

	}

	@Override
	public void setIncomingsAndOutgoingsDepth(final int depth, final List list) {
		if (list.isEmpty()) {
			return;
		}
		// The loop runs over an array snapshot, not the list itself.
		final Object[] array = list.toArray();
		for (int i = 0; i < array.length; i++) {
			if (array[i] instanceof IJomtPresentation) {
				final IJomtPresentation presentation = (IJomtPresentation) array[i];
				presentation.setDepth(Math.min(presentation.getDepth(), depth));
				presentation.notifyObservers(null);
			}
		}
	}

	@Override
	public void move(final Vec2d v) {
		// The package moves first, then each child by the same vector.
		super.move(v);
		final List exists = new ArrayList();
		final Iterator ite = subElements.iterator();
		while (ite.hasNext()) {
			final IJomtPresentation pre = (IJomtPresentation) ite.next();
			if (exists.contains(pre)) {
				continue;
			}
			pre.move(v);
			if (pre instanceof IClassifierPresentation) {
				// Partners of a moved classifier are recorded, so later list entries among them
				// are not moved again by this loop.
				exists.addAll(((IClassifierPresentation) pre).getPartner());
			}
		}
	}

	@Override
	public List getAllSubSubElements() {
		final List result = new ArrayList();
		result.addAll(subElements);

		// Direct children come first, then each nested package's descendants, recursively; a shape
		// listed in two packages appears twice.
		for (int i = 0; i < subElements.size(); i++) {
			final IJomtPresentation jp = (IJomtPresentation) subElements.get(i);
			if (jp instanceof IPackagePresentation) {
				final IPackagePresentation pp = (IPackagePresentation) jp;
				result.addAll(pp.getAllSubSubElements());
			}
		}

		return result;
	}

	@Override
	public void storeState(final Hashtable hashtable) {
		hashtable.put("pathVisibility", new Integer(pathVisibility));
		hashtable.put("withinBodyName", withinBodyName);
		if (subElements != null) {
			// A copy of the list is stored, so later changes to subElements do not alter the saved
			// state.
			hashtable.put("subElements", ClassChecks.copyList(subElements));
		}
		super.storeState(hashtable);
	}

	@Override
	public void restoreState(final Hashtable hashtable) {
		// Missing keys leave the current values untouched.
		setChanged();
		Object o = null;
		o = hashtable.get("pathVisibility");
		if (o != null) {
			pathVisibility = ((Integer) o).intValue();
		}
		o = hashtable.get("subElements");
		if (o != null) {
			subElements = ClassChecks.copyList((List) o);
		}
		o = hashtable.get("withinBodyName");
		if (o != null) {
			withinBodyName = ((Boolean) o).booleanValue();
		}
		super.restoreState(hashtable);

	}

	@Override
	public Object clone() {
		final PackagePresentation copy = (PackagePresentation) super.clone();
		// The clone starts with no children rather than sharing the original's list.
		copy.subElements = new ArrayList();
		return copy;
	}

	/* 下位互換性を保つため格納されていないデータを設定する */
	private void readObject(final ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		// Defaults are set before defaultReadObject, so streams without these fields keep 0 and
		// true.
		pathVisibility = 0;
		withinBodyName = true;
		s.defaultReadObject();
		// A stream with no list leaves null, which is replaced by an empty list here.
		if (subElements == null) {
			subElements = new ArrayList();
		}

	}

	/**
	 * 指定された図形が親図形として許可されているかを返す。
	 *
	 * @param presentation
	 *            親候補の図形
	 * @return 正当な親の場合はtrue、それ以外の場合はfalse
	 */
	@Override
	public boolean isLegalParent(final IJomtPresentation presentation) {
		// Only another package may contain a package.
		if (!(presentation instanceof IPackagePresentation)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isWithinBodyName() {
		return withinBodyName;
	}

	@Override
	public void setWithinBodyName(final boolean withinBodyName) {
		// Resizes on change, since the name's placement changes both the width and height rules.
		if (this.withinBodyName != withinBodyName) {
			setChanged();
			this.withinBodyName = withinBodyName;
			resize();
		}
	}

	@Override
	public void remove() {
		// Copied to an array first so that removing children does not run over the live list.
		final Object obj[] = getAllSubElements().toArray();
		for (int i = 0; i < obj.length; i++) {
			final IJomtPresentation pre = (IJomtPresentation) obj[i];
			pre.remove();
		}
		super.remove();
	}

	@Override
	public String toString() {
		final StringBuilder bufResult = new StringBuilder();
		bufResult.append("[Package,");
		bufResult.append(super.toString());
		bufResult.append("]");
		return bufResult.toString();
	}

	@Override
	public void validate(final JomtEntityStore store) {
		// The diagram, then the children, then the inherited checks.
		validateDiagram(store);
		validateSubElements(store);
		super.validate(store);
	}

	private void validateDiagram(final JomtEntityStore store) {
		final UDiagram diagram = getDiagram();
		if (diagram == null) {
			return;
		}
		// Reports an error if the diagram is missing from the store or does not list this shape
		// back.
		if (!store.contains(diagram)) {
			entityErrorMsg(this, "diagram");
		}
		if (!diagram.getPresentations().contains(this)) {
			inverseErrorMsg(this, "diagram");
		}
	}

	private void validateSubElements(final JomtEntityStore store) {
		final List list = getAllSubElements();
		logger.debug("this = {},{}", this, Arrays.toString(list.toArray()));
		for (final Iterator i = list.iterator(); i.hasNext();) {
			final IJomtPresentation subElement = (IJomtPresentation) i.next();
			if (!store.contains(subElement)) {
				entityErrorMsg(this, "subElement");
			}
			final IRectPresentation packagePresentation = subElement
					.getContainer();
			// Each child must name this shape as its container, or the back reference is reported
			// as broken.
			if (packagePresentation != this) {
				logger
						.debug(
								"***subElement.getContainer() = {},packagePresentation = {}",
								subElement.getContainer(), packagePresentation);
				inverseErrorMsg(this, "subElement");
			}
		}
	}

	/**
	 * 同値比較
	 */
	@Override
	public boolean attributesEqual(final UPresentation presentation) {
		if (!(presentation instanceof PackagePresentation)) {
			return false;
		}

		final PackagePresentation pp = (PackagePresentation) presentation;
		// Path mode and name placement must match before the inherited comparison runs.
		if ((this.pathVisibility == pp.pathVisibility)
				&& (this.withinBodyName == pp.withinBodyName)) {
			return super.attributesEqual(presentation);
		} else {
			return false;
		}
	}

	/**
	 * プロパティの値をコピー
	 */
	@Override
	public void attributesCopy(final UPresentation presentation) {
		// Inherited properties are copied even from a non-package source; only the two package
		// fields need a package.
		super.attributesCopy(presentation);
		if (!(presentation instanceof PackagePresentation)) {
			return;
		}
		final PackagePresentation pp = (PackagePresentation) presentation;
		this.pathVisibility = pp.pathVisibility;
		this.withinBodyName = pp.withinBodyName;
	}

	@Override
	public boolean isSupportedStyleKey(final String key) {
		// Three exact keys are accepted, plus any key that contains font.color.subitem.
		if (key.equals("fill.color")
				|| key.equals("font")
				|| key.equals("font.color")
				|| key.contains("font.color.subitem")) {
			return true;
		}
		return false;
	}

	/**
	 *
	 * パッケージ名をパッケージ図内にはめ込む場合用にリセットする。
	 *
	 * @param w
	 *            新しい幅
	 * @param h
	 *            新しい高さ
	 */
	protected void resetSize(final double w, final double h) {
		double newWidth = this.getWidth();
		double newHeight = this.getHeight();
		// Only childless packages are reset; with children the current size is set back unchanged.
		if (this.subElements.isEmpty()) {
			if (this.getModel().getStereotypes().isEmpty()) {
				if (this.withinBodyName) {
					if (w >= this.getNameWidth()) {
						newWidth = w;
					} else {
						// When w is below the name width, the box narrows to the name width plus
						// 10 only if the current width exceeds the name width by exactly 40.
						if ((newWidth - this.getNameWidth() == 40)) {
							newWidth = this.getNameWidth() + 10;
						}
					}
				}
				newHeight = h;
			} else {
				final double nameHeight = this.getNameAndStereotypeHeight();
				// Example: name and stereotype height 30 gives y = 20 + 30 + 5 = 55, which is
				// above the minimum of 40.
				double y = PackagePresentation.NAME_TOP_OFFSET + nameHeight
						+ PackagePresentation.NAME_NEW_BOTTOM_OFFSET;
				y = Math.max(y, this.getMinHeight());

				final double sH = FontUtils.measureTextHeight(this.getFont(),
						this.getStereotypeString(this.getModel().getStereotypes().size()));
				// The height snaps to y only when h already equals y or falls short of it by
				// exactly one stereotype line.
				if ((h == y) || (y - h == sH)) {
					newHeight = y;
				}
			}
		}
		this.setSize(newWidth, newHeight);
	}

	@Override
	public Rectangle2d getTextScrollRect() {
		double stereoWidth = 0;
		double stereoHeight = 0;
		// Stereotypes count only when they are shown.
		if (this.stereotypeVisibility) {
			stereoWidth = this.getStereotypesWidth();
			stereoHeight = this.getStereotypesHeight();
		}
		// Measured with getFont, not the bold or plain font from getCurrentFont.
		double labelWidth = FontUtils.measureWidth(this.getFont(),
				this.getLabel());
		labelWidth = stereoWidth > labelWidth ? stereoWidth : labelWidth;

		// The box is centered horizontally on the shape and starts at its top edge.
		final double x1 = this.getCenterX() - (labelWidth / 2);
		final double x2 = x1 + labelWidth;
		final double labelheight = this.getLabelHeight();
		final double y1 = this.getMinY();
		final double y2 = y1 + labelheight + stereoHeight;
		return new Rectangle2d(x1, y1, x2 - x1, y2 - y1);
	}

	@Override
	public double getDefaultHeaderWidth() {
		final double stereo = getStereotypesWidth();
		final double label = FontUtils.measureWidth(getCurrentFont(),
				getLabel());
		double w = 0;
		// Ten units of padding on each side, with no minimum width.
		w = 10 + Math.max(stereo, label) + 10;

		return w;
	}

	@Override
	public double getDefaultHeaderHeight() {
		final double label = FontUtils.measureTextHeight(getCurrentFont(),
				getLabel());

		// Example: no stereotypes and label height 15 give 4 + 0 + 15 + 4 = 23, or 38 with the
		// 15-unit header when the name is in the body.
		double h = NAME_TOP_HEAD_OFFSET + getStereotypesHeight() + label
				+ NAME_BOTTOM_HEAD_OFFSET;
		if (withinBodyName) {
			h = h + HEADER_HEIGHT;
		}
		return h;
	}
}
