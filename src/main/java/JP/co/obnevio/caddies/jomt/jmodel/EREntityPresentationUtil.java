package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.Iterator;
import java.util.List;

/**
 * ER エンティティの図要素の属性の行にかかわる計算。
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
		double y = entity.getBodyLocationY() + ClassifierPresentation.COMPARTMENT_OFFSET;
		for (Iterator it = entity.getVisibleERAttributes().iterator(); it.hasNext();) {
			ERAttribute a = (ERAttribute) it.next();
			double h = entity.getFeatureHeight(a);
			if (a == attribute) {
				return new Rectangle2d(p.x, y, entity.getWidth(), h);
			}
			y += h;
		}
		return new Rectangle2d();
	}
}
