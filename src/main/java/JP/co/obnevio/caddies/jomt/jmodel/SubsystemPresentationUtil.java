/*
 * Finds the rectangle of one operation's row inside a subsystem's operation block, from the
 * block's location, width and height.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import java.util.Iterator;
import java.util.List;

/**
 * サブシステムの図要素の操作区画にかかわる計算。
 */
public class SubsystemPresentationUtil {

	private SubsystemPresentationUtil() {
	}

	/**
	 * 操作の一行の矩形。詳細を隠しているか、操作が描かれていなければ空の矩形。
	 */
	public static Rectangle2d getFeatureRect(ISubsystemPresentation subsystem, UFeature feature) {
		if (subsystem == null || feature == null || !subsystem.getDetailVisibility()) {
			return new Rectangle2d();
		}
		List ops = subsystem.getOperationInfos();
		if (ops == null || !ops.contains(feature)) {
			return new Rectangle2d();
		}
		Pnt2d p = subsystem.getOperationBlockLocation();
		// Rows share the block height evenly. A block 60 high with 3 operations gives rows of 20,
		// so the second operation starts at y + 20. The loop matches by identity, while the
		// contains check before it uses equals.
		double lineHeight = ops.isEmpty() ? 0 : subsystem.getOperationBlockHeight() / ops.size();
		double y = p.y;
		for (Iterator it = ops.iterator(); it.hasNext();) {
			if (it.next() == feature) {
				return new Rectangle2d(p.x, y, subsystem.getOperationBlockWidth(), lineHeight);
			}
			y += lineHeight;
		}
		return new Rectangle2d();
	}
}
