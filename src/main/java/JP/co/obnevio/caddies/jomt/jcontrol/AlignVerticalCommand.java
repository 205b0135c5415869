/*
 * Base class for alignments along a vertical axis. alignItems asks the subclass for a target
 * coordinate, and moveAll asks computeMove for each shape's offset toward it. Mind-map topics on a
 * mind map diagram are moved through the diagram, and its layout is restarted once after all
 * moves. Other shapes are moved and then passed to afterAlign. The overrides select vertical
 * swimlanes, report no vertical swimlane, treat the left and right frame lines as relevant, and
 * prune mind map selections.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMindMapElementPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 垂直軸オブジェクトアライン抽象クラス
 */
public abstract class AlignVerticalCommand extends AlignCommand {

	/**
	 * 選択されている要素群を目的の軸上に移動させます。
	 *
	 * @param list
	 *            移動させる要素群のリスト
	 */
	@Override
	public void alignItems(List list) {
		double target = alignToSwimlanes(list);
		moveAll(list, target);
	}

	/**
	 * 選択されている要素群を移動させるための目的座標値を返します。
	 *
	 * @param list
	 *            移動させる要素群のリスト
	 * @return 目的座標
	 */
	protected abstract double alignToSwimlanes(List list);

	/**
	 * 選択されている要素群を与えられた軸まで移動させます。
	 *
	 * @param list
	 *            移動させる要素群のリスト
	 * @param target
	 *            目的座標
	 */
	private void moveAll(List list, double target) {
		// Set when at least one topic was moved through the diagram, so that the layout runs once
		// after the loop rather than once per topic.
		boolean reLayout = false;
		for (Iterator itr = list.iterator(); itr.hasNext();) {
			IJomtPresentation pre = (IJomtPresentation) itr.next();

			Vec2d vec = computeMove(pre, target);

			// Topics on a mind map diagram go through the diagram's move instead of moveBy, and
			// afterAlign is not called for them.
			if (pre instanceof IMMTopicPresentation && diagram instanceof UMindMapDiagram) {
				(((UMindMapDiagram) diagram)).move((IMMTopicPresentation) pre, vec);
				reLayout = true;
			}else {
				moveBy(pre, vec);
				afterAlign(pre);
			}

		}

		if (reLayout) {
			((UMindMapDiagram) diagram).startLayout();
		}
	}

	/**
	 * 指定されたJOMTのPresentationが指定された軸上に移動するための移動量を返します。
	 * @param pre スイムレーンと移動後の軸を検出するためのIJomtPresentationのインスタンス
	 * @param target スイムレーンが存在しない場合の移動後の軸座標
	 * @return 移動量を示すVec2dのインスタンス
	 */
	protected abstract Vec2d computeMove(IJomtPresentation pre, double target);

	/**
	 * 指定されたIstate Presentationがフレームの左右の線上にあるかどうかを返します.
	 *
	 * @param upres
	 *            チェックするIstate Presentation
	 */
	@Override
	protected boolean isOnFrameLine(IStateVertexPresentation upres) {
		// A state vertex counts as on the frame line when it lies on either the left or the right
		// frame line.
		return upres.isOnLeftFrameLine() || upres.isOnRightFrameLine();
	}

	/**
	 * 選択されたトピックの子孫、ルートトピック、トピック以外のマインドマップ要素を排除します。
	 *
	 * @param list
	 *            選択された要素リスト
	 * @return 排除されたリスト
	 */
	@Override
	protected List excludeMindMapElements(List list) {
		// Works on a copy so that elements can be removed while the original list is iterated. All
		// descendants of each selected topic are removed, and so are root topics and any mind map
		// element that is not a topic.
		List result = new ArrayList(list);

		for (Iterator itr = list.iterator(); itr.hasNext();) {
			IUPresentation pres = (IUPresentation) itr.next();

			if (pres instanceof IMMTopicPresentation) {
				IMMTopicPresentation topic = (IMMTopicPresentation) pres;
				result.removeAll(topic.getAllChildren());
				if (topic.isRoot()) {
					result.remove(topic);
				}
			} else if (pres instanceof IMindMapElementPresentation) {
				result.remove(pres);
			}
		}

		return result;
	}

	/**
	 * 垂直スイムレーンを考慮するかどうかを返します。
	 *
	 * @param list
	 *            対象の要素群のリスト
	 * @return 常にfalse
	 */
	@Override
	protected boolean hasVerticalSwimlane(List list) {
		return false;
	}

	/**
	 * 指定されたダイアグラムが所有しているパーティション情報(スイムレーン)を返します
	 *
	 * @return スイムレーンのリスト
	 */
	@Override
	protected List getSwimlanes(UActivityDiagram diagram) {
		return PartitionUtil.getSwimlanePss(diagram, false);
	}
}
