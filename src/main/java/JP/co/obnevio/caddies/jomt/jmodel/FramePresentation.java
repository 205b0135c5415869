/*
 * Draws a diagram frame whose header shows a type abbreviation and the diagram name, and which
 * grows to enclose its clients. getHeaderWidth and getHeaderHeight set the minimum size, and
 * getResizeRect adds the client bounds plus MARGIN. resize applies that size while keeping the
 * top-left corner fixed. The static NEED_UPDATED switch is shared by every frame, so turning it
 * off stops all frames from resizing.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Iterator;

/**
 * 図枠。図の名前を左上の見出しに書き、クライアント（枠の中の図要素）を囲みます。
 */
public class FramePresentation extends LabelPresentation implements IFramePresentation {

	static final long serialVersionUID = -2286314427503066321L;

	/**
	 * true の間、クライアントが変わると図枠が中身を囲むように広がります。
	 * まとめて図要素を動かす処理は false にしておき、終わったら戻します。
	 */
	public static boolean NEED_UPDATED = true;

	/** 中身と枠の間の余白 */
	public static final double MARGIN = 20;

	/** 見出しの文字の周りの余白 */
	public static final double HEADER_MARGIN = 5;

	/** 見出しの右下の切り欠きの幅 */
	public static final double HEADER_CORNER = 10;

	public FramePresentation() {
		depth = DEPTH_OF_FRAME;
	}

	/**
	 * 見出しに書く名前（図の名前）。
	 */
	@Override
	public String getLabel() {
		// Falls back to the label stored on the presentation when there is no diagram or it has no
		// name.
		UDiagram d = getDiagram();
		if (d != null && d.getNameString() != null) {
			return d.getNameString();
		}
		return super.getLabel();
	}

	/**
	 * 見出しの種類の略号（sd, act, stm, pkg）。
	 */
	public String getAbbreviateType() {
		// The activity check comes before the statechart check, so a diagram matching both gets
		// "act"; any other kind, or no diagram, gets "pkg".
		UDiagram d = getDiagram();
		if (d instanceof UInteractionDiagram) {
			return "sd";
		} else if (d instanceof UActivityDiagram) {
			return "act";
		} else if (d instanceof UStateChartDiagram) {
			return "stm";
		}
		return "pkg";
	}

	public double getAbbreviateTypeWidth() {
		return getTextWidth(getFont(), getAbbreviateType());
	}

	public double getAbbreviateTypeHeight() {
		return getSingleLineHeight(getFont(), getAbbreviateType());
	}

	/**
	 * 見出し（略号と名前と切り欠き）の幅。
	 */
	public double getHeaderWidth() {
		double w = getAbbreviateTypeWidth();
		String label = getLabel();
		if (label != null && label.length() > 0) {
			w += HEADER_MARGIN + getTextWidth(getFont(), label);
		}
		// An empty label adds neither its width nor its gap. Example with HEADER_MARGIN 5 and
		// HEADER_CORNER 10: an abbreviation 20 wide and a label 60 wide give w = 20 + 5 + 60 = 85,
		// then 5 + 85 + 5 + 10 = 105.
		return HEADER_MARGIN + w + HEADER_MARGIN + HEADER_CORNER;
	}

	public double getHeaderHeight() {
		double h = getAbbreviateTypeHeight();
		String label = getLabel();
		if (label != null && label.length() > 0) {
			h = Math.max(h, getSingleLineHeight(getFont(), label));
		}
		// The height is the taller of the abbreviation and the label, padded by HEADER_MARGIN
		// above and below.
		return HEADER_MARGIN + h + HEADER_MARGIN;
	}

	/**
	 * 今の枠に、見出しとすべてのクライアントを余白付きで含めた矩形。枠は縮みません。
	 */
	@Override
	public Rectangle2d getResizeRect() {
		Rectangle2d r = getRect();
		double minX = r.getMinX();
		double minY = r.getMinY();
		// Starts from the current frame grown to fit the header. The min corner is kept as is, so
		// the frame only grows right and down.
		double maxX = Math.max(r.getMaxX(), minX + getHeaderWidth());
		double maxY = Math.max(r.getMaxY(), minY + getHeaderHeight());
		for (Iterator it = getClients().iterator(); it.hasNext();) {
			Object c = it.next();
			// Lines are skipped; only other presentations with bounds widen the frame, and one
			// lying left of or above the frame does not move its min corner.
			if (!(c instanceof IJomtPresentation) || c instanceof IBinaryRelationPresentation) {
				continue;
			}
			Rectangle2d b = ((IJomtPresentation) c).getBoundsRect();
			if (b == null) {
				continue;
			}
			// Each client pushes the right and bottom edges out to its bounds plus MARGIN.
			maxX = Math.max(maxX, b.getMaxX() + MARGIN);
			maxY = Math.max(maxY, b.getMaxY() + MARGIN);
		}
		return new Rectangle2d(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public double getResizeWidth() {
		return getResizeRect().getWidth();
	}

	@Override
	public double getResizeHeight() {
		return getResizeRect().getHeight();
	}

	@Override
	public double getMinWidth() {
		return getHeaderWidth();
	}

	@Override
	public double getMinHeight() {
		return getHeaderHeight();
	}

	/**
	 * 図枠は中心を保たず、左上を動かさずに広がります。{@link #NEED_UPDATED} が false の間は何もしません。
	 */
	@Override
	public void resize() {
		// Either suppressResize or the shared NEED_UPDATED switch stops resizing.
		if (suppressResize || !NEED_UPDATED) {
			return;
		}
		Rectangle2d r = getResizeRect();
		// setSize is called only when the size actually differs.
		if (r.width != getWidth() || r.height != getHeight()) {
			setSize(r.width, r.height);
		}
	}
}
