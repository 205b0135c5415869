/*
 * Declares rectangular presentations that carry a text label and font. It covers default sizes,
 * auto-resize switching, minimum and maximum resize extents toward each side, label, ID and
 * stereotype dimensions, and icon display checks. Its two default methods turn multi-line labels
 * off and derive the outer-label test from the icon display test.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Font;

public interface ILabelPresentation extends IRectPresentation {
	public abstract double getDefaultWidth();
	public abstract double getDefaultHeight();
	void resize();
	void keepCenter(Rectangle2d prev);
	void setAutoResize(boolean isApplicable);
	void setVisibility(boolean isVisible);
	/**
	 * Only this visibility getter is deprecated; setVisibility is not.
	 */
	@Deprecated
	boolean getVisibility();
	public void setLabel(String label);
	public void setEncodeLabel(String label);
	public Font getFont();
	public String getLabel();
	public boolean getAutoResize();

	/**
	 * Eight resize limits: a minimum and a maximum for each of right, down, left and up.
	 */
	public abstract double getMaxResizeRightWidth();
	public abstract double getMaxResizeDownHeight();
	public abstract double getMaxResizeLeftWidth();
	public abstract double getMaxResizeUpHeight();
	public abstract double getMinResizeLeftWidth();
	public abstract double getMinResizeUpHeight();
	public abstract double getMinResizeRightWidth();
	public abstract double getMinResizeDownHeight();
	public abstract double getIDWidth();
	public abstract double getIDHeight();
	public abstract double getStereotypesHeight();
	public abstract double getStereotypesWidth();
	public abstract double getDefaultLabelHeight();
	public abstract void updateLabelFontHeight();
	public abstract double getLabelHeight();
	public abstract double getLabelWidth();
	public abstract void resizeWithAutoHeight();
	public abstract void resizeWithAutoWidth();
	public abstract double getMultiLineHeight(String lineString);

	/**
	 * Receives both the old and the new bounding rectangles, so an implementation can compare the
	 * two when it repositions attached clients.
	 */
	public abstract void adjustAttachedClients(Rectangle2d oldBB, Rectangle2d newBB);
	boolean isNormalIconDisp();

	boolean isCustomIconDisp();

	boolean isIconDisp();

	boolean isOuterNameIconDisp();

	double getIconLabelHeight(Font font);

	void setDefaultInitialSize();

	/*
	 * デフォルトではfalseを返し、複数行ラベルを許すクラスのみtrueを返すようにオーバーライドする
	 */
	public default boolean isAllowedMultiLineLabel() {
		return false;
	}

	/**
	 *
	 * 受け皿の領域外に出す必要があるLabelであるかを判定します。<br>
	 *
	 * @return 外に出すLabelの場合、true<br>
	 */
	public default boolean isOuterLabel() {
		// Unless overridden, a label is outer exactly when isOuterNameIconDisp returns true, so
		// changing that answer changes this one too.
		return isOuterNameIconDisp();
	}
}
