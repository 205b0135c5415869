/*
 * Works out which attribute or operation rows a classifier presentation draws, and where each row
 * sits. isShown checks membership in the attribute list or the operation list, chosen by the kind
 * of feature. getFeatureRect walks that same list and stacks row heights below the compartment's
 * top until it reaches the feature. The other two helpers build display strings from the UML
 * model: the three parts of a template parameter, and the return type name of an operation.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UTemplateParameter;

import java.util.Iterator;
import java.util.List;

/**
 * 分類子の図要素の区画（属性・操作）にかかわる計算。
 */
public class ClassifierPresentationUtil {

	/**
	 * Only static helpers; the private constructor keeps the class from being instantiated.
	 */
	private ClassifierPresentationUtil() {
	}

	/**
	 * 属性・操作が分類子の図要素の区画に描かれているか。
	 */
	public static boolean isShown(IClassifierPresentation classifier, UFeature feature) {
		if (classifier == null || feature == null) {
			return false;
		}
		return getShownFeatures(classifier, feature).contains(feature);
	}

	/**
	 * A structural feature (an attribute) is looked up in the attribute rows; any other feature,
	 * operations included, is looked up in the operation rows.
	 */
	private static List getShownFeatures(IClassifierPresentation classifier, UFeature feature) {
		return feature instanceof UStructuralFeature ? classifier.getAttributeInfos()
				: classifier.getOperationInfos();
	}

	/**
	 * 属性・操作の一行の矩形。描かれていなければ空の矩形。
	 */
	public static Rectangle2d getFeatureRect(IClassifierPresentation classifier, UFeature feature) {
		if (!isShown(classifier, feature)) {
			return new Rectangle2d();
		}
		boolean attr = feature instanceof UStructuralFeature;
		int type = classifier.getClassType();
		Pnt2d p = classifier.getLocation();
		// The first row's top is the presentation's y plus the compartment offset for the current
		// class type plus COMPARTMENT_OFFSET. Example: y 100 with an offset of 30 puts the first
		// row at 130 + COMPARTMENT_OFFSET.
		double y = p.y + (attr ? classifier.getAttributeOffset(type) : classifier.getOperationOffset(type))
				+ ClassifierPresentation.COMPARTMENT_OFFSET;
		// Rows are stacked in list order, and each row before the target adds its own height. With
		// rows of height 14 and 20, the third row starts 34 below the first.
		for (Iterator it = getShownFeatures(classifier, feature).iterator(); it.hasNext();) {
			UFeature f = (UFeature) it.next();
			double h = classifier.getFeatureHeight(f);
			// Matches by reference, and the returned row spans the full presentation width.
			if (f == feature) {
				return new Rectangle2d(p.x, y, classifier.getWidth(), h);
			}
			y += h;
		}
		return new Rectangle2d();
	}

	/**
	 * テンプレートパラメータの表記の部品（名前、": 型"、" = 既定値"）。無い部品は null。
	 */
	public static String[] getTemplateParameterInfo(UTemplateParameter param) {
		// Slots for missing parts stay null so callers can test each one; a null parameter gives
		// three nulls.
		String[] info = new String[3];
		if (param == null) {
			return info;
		}
		UParameterableElement owned = param.getOwnedParameteredElement();
		if (owned != null) {
			info[0] = owned.getNameString();
		}
		UParameterableElement type = param.getParameterType();
		// A type whose name is null or empty counts as absent, so no bare " : " is produced.
		if (type != null && type.getNameString() != null && type.getNameString().length() > 0) {
			info[1] = " : " + type.getNameString();
		}
		UParameterableElement def = param.getDefault();
		if (def != null && def.getNameString() != null && def.getNameString().length() > 0) {
			info[2] = " = " + def.getNameString();
		}
		return info;
	}

	/**
	 * 操作の戻り値の型の名前（戻り値の引数が無いか型が無ければ ""）。
	 */
	public static String getAliasReturnType(UOperation op) {
		if (op == null) {
			return "";
		}
		for (Iterator it = op.getParameters().iterator(); it.hasNext();) {
			UParameter p = (UParameter) it.next();
			// Only the first parameter whose kind prints as RETURN decides the result; any later
			// ones are ignored.
			if (p.getKind() != null && "RETURN".equals(p.getKind().toString())) {
				UClassifier type = p.getType();
				String name = type == null ? null : type.getNameString();
				return name == null ? "" : name;
			}
		}
		return "";
	}
}
