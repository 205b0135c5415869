/*
 * Abstract base for commands that set the "shape" style of mind-map elements, with subclasses
 * supplying the value. Matching compares the value against MMStyleUtil.getShape, so a null value
 * matches an element that has no shape. The mind-map layout is restarted in beforeApply, and
 * afterApply does nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IStyleMapOwner;
import JP.co.obnevio.caddies.jomt.jmodel.MMStyleUtil;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.List;

/**
 * マインドマップの要素に対するスタイルを設定するコマンドです。
 */
public abstract class SetMMStyleCommand extends SetStyleValueCommand {

	/**
	 * マインドマップの要素の現在の図形スタイルが指定された値と一致する場合、
	 * trueを返します。どちらもnullの場合もtrueを返します。
	 *
	 * @param owner マインドマップの要素です。
	 * @param key 現時点では使用されていません。
	 * @param value すでに設定されているかを判断する値です。
	 * @return 値が一致する場合、trueを返します。
	 */
	@Override
	protected boolean matchesValue(
			final IStyleMapOwner owner,
			final String key,
			final String value) {

		String current = MMStyleUtil.getShape(owner);
		if (value != null && value.equals(current)) {
			return true;
		}
		// Both values null counts as a match. For example, requesting null on an element without a
		// shape reports it as already set.
		if (value == null && current == null) {
			return true;
		}
		return false;
	}

	/**
	 * 図形スタイルを変更するキーです。
	 */
	@Override
	protected String getStyleKey() {
		return "shape";
	}

	/**
	 * レイアウトを再開始します。
	 */
	@Override
	protected void beforeApply(
			final DiagramView view,
			final List presentations) {

		// The cast assumes the view shows a UMindMapDiagram.
		if (view != null) {
			((UMindMapDiagram) view.getDiagram()).startLayout();
		}
	}

	/**
	 * 何もしません。
	 *
	 * @param view 対象のビューです。
	 * @param presentations 対象の要素のリストです。
	 */
	@Override
	protected void afterApply(
			final DiagramView view,
			final List presentations) {
	}
}
