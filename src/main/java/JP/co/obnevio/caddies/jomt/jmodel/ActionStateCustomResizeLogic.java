/*
 * Sizes action-state shapes whose notation type is 1 and whose stereotype has a StereotypeInfo
 * entry, using that entry's label area, minimum size and default size. resize first checks whether
 * the name is drawn inside the shape; if it is not, it only snaps to the stereotype's default size
 * under auto-resize. If the name is inside, it scales the shape so the measured name fits the
 * label area, then clamps to the minimum size. getNameWidth and getNameHeight measure the label
 * with the state's font, and the size getters fall back to 10 when no stereotype entry exists.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jutil.JomtUtilities;
import JP.co.obnevio.caddies.jomt.jutil.StereotypeInfo;
import JP.co.obnevio.caddies.jomt.jutil.FontUtils;

/**
 * ステレオタイプ毎の形状定義に従うアクション状態のリサイズ処理。
 */
public class ActionStateCustomResizeLogic extends StateResizeLogic {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isApplicable(ILabelPresentation state) {
		// Only notation type 1 is handled; every other notation type makes this logic
		// inapplicable.
		if (state.getNotationType() != 1) {
			return false;
		}
		
		if (StereotypeInfo.find(state.getStereotype()) == null) {
			return false;
		}
		
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resize(ILabelPresentation state) {
		IActionStatePresentation actionState = (IActionStatePresentation) state;
		StereotypeInfo stereotypeInfo = StereotypeInfo.find(state.getStereotype());
		if (stereotypeInfo == null) {
			return;
		}
		if (!stereotypeInfo.isNameInside()) {
			resizeToStereotypeMinimum(actionState);
			return;
		}
		// The second label-area point, doubled, is the fraction of the shape given to the name;
		// for example p.x 0.3 gives 0.6, so a 100-wide shape offers a 60-wide label area.
		Pnt2d p = stereotypeInfo.getLabelArea()[1];
		double labelHorizontalRatio = p.x * 2.0;
		double labelVerticalRatio = p.y * 2.0;
		double labelWidth = state.getWidth() * labelHorizontalRatio;
		double labelHeight = state.getHeight() * labelVerticalRatio;

		double nameWidth = getNameWidth(actionState);
		double nameHeight = getNameHeight(actionState);
		if (stereotypeInfo.isSquare()) { // 縦横を同じ大きさに保つ場合
			// 自動リサイズ時は名前に合わせて大きさを決める
			if (nameWidth != labelWidth && actionState.getAutoResize()) {
				// The larger name extent drives both sides; for example nameWidth 48 with ratio
				// 0.6 gives width 80, and the height then copies it.
				if (nameWidth > nameHeight) {
					actionState.setWidth(nameWidth / labelHorizontalRatio);
					actionState.setHeight(actionState.getWidth());
				} else {
					actionState.setHeight(nameHeight / labelVerticalRatio);
					actionState.setWidth(actionState.getHeight());
				}
			} else if ((nameHeight > labelHeight) && !actionState.getAutoResize()) {
				// 名前が収まらない場合は高さの比の平方根だけ拡大する
				actionState.setHeight(actionState.getHeight() * Math.sqrt(nameHeight / labelHeight));
				// The width copies the new height so the shape stays square; for example
				// nameHeight 40 over labelHeight 10 doubles the height.
				actionState.setWidth(actionState.getHeight());
			}
		}
		else { // 縦横を個別に調整する場合
			// Width and height are set independently here; without auto-resize the width never
			// changes, and the height only grows when the name overflows.
			if ((nameWidth != labelWidth) && actionState.getAutoResize()) {
				// 一致していなければリサイズする
				actionState.setWidth(nameWidth / labelHorizontalRatio);
			}
			if ((nameHeight != labelHeight) && actionState.getAutoResize()) {
				actionState.setHeight(nameHeight / labelVerticalRatio);
			} else if (nameHeight > labelHeight && !actionState.getAutoResize()) {
				actionState.setHeight(nameHeight / labelVerticalRatio);
			}
		}

		// Clamping runs after scaling so the stereotype's minimum size always wins; a square shape
		// is clamped on width only and both sides take the minimum width.
		double minWidth = getMinWidth(state);
		if (stereotypeInfo.isSquare()) {
			if (minWidth > state.getWidth()) {
				state.setWidth(minWidth);
				state.setHeight(minWidth);
			}
		} else {
			double minHeight = getMinHeight(state);
			if (minWidth > state.getWidth()) {
				state.setWidth(minWidth);
			}
			if (minHeight > state.getHeight()) {
				state.setHeight(minHeight);
			}
		}
	}
	
	/**
	 * Runs only under auto-resize and sets both sides to the stereotype's default size, which
	 * getStereotypeMinWidth and getStereotypeMinHeight return.
	 */
	private void resizeToStereotypeMinimum(ILabelPresentation state) {
		if (state.getAutoResize()) {
			if (state.getWidth() != getStereotypeMinWidth(state)) {
				state.setWidth(getStereotypeMinWidth(state));
			}
			if (state.getHeight() != getStereotypeMinHeight(state)) {
				state.setHeight(getStereotypeMinHeight(state));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getMinWidth(ILabelPresentation state) {
		// 10 is used when the stereotype has no StereotypeInfo entry.
		final double DEF_WIDTH = 10.0;
		StereotypeInfo stereotypeInfo = StereotypeInfo.find(state.getStereotype());
		if (stereotypeInfo == null) {
			return DEF_WIDTH;
		}
		return stereotypeInfo.getMinSize().x;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getMinHeight(ILabelPresentation state) {
		final double DEF_HEIGHT = 10.0;
		StereotypeInfo stereotypeInfo = StereotypeInfo.find(state.getStereotype());
		if (stereotypeInfo == null) {
			return DEF_HEIGHT;
		}
		return stereotypeInfo.getMinSize().y;
	}
	
	public double getStereotypeMinWidth(ILabelPresentation state) {
		final double DEF_WIDTH = 10.0;
		StereotypeInfo stereotypeInfo = StereotypeInfo.find(state.getStereotype());
		if (stereotypeInfo == null) {
			return DEF_WIDTH;
		}
		return stereotypeInfo.getDefaultSize().x;
	}
	
	public double getStereotypeMinHeight(ILabelPresentation state) {
		final double DEF_HEIGHT = 10.0;
		StereotypeInfo stereotypeInfo = StereotypeInfo.find(state.getStereotype());
		if (stereotypeInfo == null) {
			return DEF_HEIGHT;
		}
		return stereotypeInfo.getDefaultSize().y;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getNameWidth(ILabelPresentation state) {
		// Takes the widest line of the label; an empty line array leaves the width at 0.
		double width = 0.0;
		String[] nameLines = JomtUtilities.splitMultiLineString(state.getLabel());
		for (int i = 0; i < nameLines.length; i++) {
			width = Math.max(width, FontUtils.measureWidth(state.getFont(), nameLines[i]));
		}
		return width;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getNameHeight(ILabelPresentation state) {
		StereotypeInfo stereotypeInfo = StereotypeInfo.find(state.getStereotype());
		// Without auto-resize the name wraps within the label-area width, so the height follows
		// the current shape width.
		if (!state.getAutoResize() && stereotypeInfo.isNameInside()) {
			double maxLabelWidth = state.getWidth() * stereotypeInfo.getLabelArea()[1].x * 2.0;
			return FontUtils.measureWrappedHeight(state.getFont(), state.getLabel(), maxLabelWidth, 0.0);
		}

		final double LINE_SEPARATION = 1.0;
		double nameHeight = LINE_SEPARATION;
		String nameStr = state.getLabel();
		// An empty or null label is measured as "m" so a line still has height; the line count
		// still comes from the original label. For example, text height 12 and 3 lines give (12 +
		// 1) * 3 - 1 = 38.
		if (nameStr == null || nameStr.equals("")) { // "m" in the font
			nameStr = "m";
		}

		nameHeight = (FontUtils.measureTextHeight(state.getFont(), nameStr) + LINE_SEPARATION) * JomtUtilities.splitMultiLineString(state.getLabel()).length
			- LINE_SEPARATION;
		return nameHeight;
	}
}
