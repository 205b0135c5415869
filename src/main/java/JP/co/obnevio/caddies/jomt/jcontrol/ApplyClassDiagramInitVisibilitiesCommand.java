/*
 * Applies a class diagram's default visibilities to its presentations. The base command accepts
 * only a class diagram item whose diagram type is "Class Diagram", then passes each presentation
 * here. Packages and classifiers receive the whole style map through PresentationInitializer.
 * Associations get two display flags, each taken from the style map when present and otherwise
 * from application preferences.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Map;

import unnamed.ClassDiagramItem;
import unnamed.DiagramItem;

/**
 * ApplyClassDiagramInitVisibilitiesCommand.java
 *
 * クラス図初期値を適用コマンド
 *
 */
public class ApplyClassDiagramInitVisibilitiesCommand extends ApplyDiagramInitVisibilitiesCommand {

	/**
	 * 対象アイテムがクラス図である場合 true を返す。
	 */
	@Override
	protected boolean isSupportedTarget(DiagramItem item) {
		if (item instanceof ClassDiagramItem) {
			return true;
		}
		return false;
	}

	/**
	 * ダイアグラムがクラス図である場合 true を返す。
	 */
	@Override
	protected boolean isSupportedDiagram(UDiagram diagram) {
		// The literal is the receiver of equals, so a null diagram type gives false instead of an
		// exception.
		if ("Class Diagram".equals(diagram.getDiagramType())) {
			return true;
		}
		return false;
	}

	/**
	 * クラス図の初期値を適用します。
	 */
	@Override
	protected void applyInitVisibility(IUPresentation target, Map styleMap) {
		if (target instanceof IPackagePresentation) {
			PresentationInitializer.applyStyleMap((IPackagePresentation) target, styleMap);
		} else {
			// The classifier and association checks are independent, so a target that is both
			// receives both updates.
			if (target instanceof IClassifierPresentation) {
				IClassifierPresentation presentation = (IClassifierPresentation) target;
				PresentationInitializer.applyStyleMap(presentation, styleMap);
			}
			if (target instanceof IAssociationPresentation) {
				IAssociationPresentation asoPr = 
					IAssociationPresentation.class.cast(target);
				// A style-map entry wins over the preference. Boolean.valueOf is true only for
				// "true" in any letter case, so "TRUE" gives true and "yes" gives false. A missing
				// key falls back to the preference.
				boolean isNameDirectionVisible = 
					styleMap.get("association.name.direction.visibility") != null ?
						Boolean.valueOf((String)styleMap.get("association.name.direction.visibility")).booleanValue() :
							AppContext.preferences.getBoolean(
									"uml.association_name_direction_visibility");
				asoPr.setNameDirectionVisible(isNameDirectionVisible);

				boolean isVisible =
					styleMap.get("association.end.visibility") != null ?
						Boolean.valueOf((String)styleMap.get("association.end.visibility")).booleanValue() :
							AppContext.preferences.getBoolean(
									"uml.association_end.visibility_kind.visibility");
				asoPr.setAssociationEndVisibilitykindVisibility(isVisible);
			}
		}
	}
}
