/*
 * Aligns the top edges of the selected shapes to the highest top among them, moving each shape
 * only vertically. The swimlane hooks of the base align command select horizontal lanes and report
 * no horizontal swimlane.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PartitionUtil;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;

import java.util.Iterator;
import java.util.List;

/**
 * スイムレーンを考慮した上辺揃えを行います。
 */
public class AlignTopCommand extends AlignCommand {


	/**
	 * 選択されている要素群の上辺を揃えます。
	 *
	 * @param list
	 *            移動させる要素群のリスト
	 */
	@Override
	protected void alignItems(List list) {
		// The target is the smallest y among the elements' bounds, found by alignToSwimlanes.
		double target = alignToSwimlanes(list);

		for (Iterator itr = list.iterator(); itr.hasNext();) {
			IJomtPresentation pre = (IJomtPresentation) itr.next();
			Rectangle2d bounds = pre.getBoundsRect();

			// Tops at y 30 and 50 give a target of 30, so the second shape moves by -20 and the
			// first by 0.
			double dy = target - bounds.y;
			Vec2d vec = new Vec2d(0, dy);

			moveBy(pre, vec);
			afterAlign(pre);
		}
	}

	/**
	 * 選択されている要素群の中で最も上にある上辺のy座標を返します。
	 *
	 * @param list
	 *            移動対象の要素群のリスト
	 * @return 移動先位置座標
	 */
	public double alignToSwimlanes(List list) {
		// Starts at Double.MAX_VALUE so that the first element's top replaces it. An empty list
		// returns Double.MAX_VALUE.
		double minimumHeight = Double.MAX_VALUE;

		for (Iterator itr = list.iterator(); itr.hasNext();) {
			IJomtPresentation pre = (IJomtPresentation) itr.next();
			Rectangle2d bounds = pre.getBoundsRect();

			if (bounds.y < minimumHeight) {
				minimumHeight = bounds.y;
			}
		}

		return minimumHeight;
	}

	/**
	 * 水平スイムレーンを考慮するかどうかを返します。
	 *
	 * @param list
	 *            対象の要素群のリスト
	 * @return 常にfalse
	 */
	@Override
	protected boolean hasHorizontalSwimlane(List list) {
		return false;
	}

	/**
	 * 指定されたダイアグラムが所有しているパーティション情報(スイムレーン)を返します
	 *
	 * @return スイムレーンのリスト
	 */
	@Override
	protected List getSwimlanes(UActivityDiagram diagram) {
		return PartitionUtil.getSwimlanePss(diagram, true);
	}
}
