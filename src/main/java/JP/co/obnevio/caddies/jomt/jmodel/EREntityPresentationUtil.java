/*
 * Finds where a single attribute row of an ER entity box lies. It walks the entity's visible
 * attribute list, adding row heights and compartment padding in the order the rows are drawn.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.Iterator;
import java.util.List;

/**
 * ER エンティティの図要素の属性の行にかかわる計算。主キーの区画とその他の属性の区画は余白で分かれます。
 */
public class EREntityPresentationUtil {

	private EREntityPresentationUtil() {
	}

	/**
	 * 属性がエンティティの図要素に描かれているか（表示レベルで隠れていないか）。
	 */
	public static boolean isShown(IEREntityPresentation entity, ERAttribute attribute) {
		if (entity == null || attribute == null) {
			return false;
		}
		List attrs = entity.getVisibleERAttributes();
		return attrs != null && attrs.contains(attribute);
	}

	/**
	 * 属性の一行の矩形。描かれていなければ空の矩形。
	 */
	public static Rectangle2d getFeatureRect(IEREntityPresentation entity, ERAttribute attribute) {
		if (!isShown(entity, attribute)) {
			return new Rectangle2d();
		}
		Pnt2d p = entity.getLocation();
		// The first row starts one COMPARTMENT_OFFSET below the top of the body, inside the key
		// compartment's padding.
		double y = entity.getBodyLocationY() + ClassifierPresentation.COMPARTMENT_OFFSET;
		boolean inKeys = true;
		for (Iterator it = entity.getVisibleERAttributes().iterator(); it.hasNext();) {
			ERAttribute a = (ERAttribute) it.next();
			// This relies on primary keys coming first in the visible list; the gap is added once,
			// at the first row that is not a key.
			if (inKeys && !a.isPrimaryKey()) {
				// 主キーの区画の下の余白と、その他の属性の区画の上の余白
				inKeys = false;
				y += 2 * ClassifierPresentation.COMPARTMENT_OFFSET;
			}
			double h = entity.getFeatureHeight(a);
			// The attribute is matched by identity, not equals.
			if (a == attribute) {
				// The row takes its x from the entity location and spans the full entity width.
				return new Rectangle2d(p.x, y, entity.getWidth(), h);
			}
			y += h;
		}
		return new Rectangle2d();
	}
}
