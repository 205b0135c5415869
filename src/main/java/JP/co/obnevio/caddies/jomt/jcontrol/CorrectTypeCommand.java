/*
 * Aligns the type of each typed feature and parameter with that type's TypeInv list in one pass. A
 * typed element missing from its type's TypeInv is added. A classifier drops TypeInv entries whose
 * type is another classifier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * 型と型の逆参照 (TypeInv) を合わせるコマンドです。<br>
 * 属性とパラメタは型の TypeInv に含まれ、型の TypeInv の属性とパラメタはその型を持ちます。
 * 関連端の逆参照は AssociationEnds なので対象外です。
 */
public class CorrectTypeCommand extends CorrectModelCommand {

	/**
	 * 型の逆参照を補正します。
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		for (Object element : project.doc.getEntities().toArray()) {
			if (isTyped(element)) {
				UClassifier type = getType(element);
				if (type != null && !type.getTypeInv().contains(element)) {
					type.addTypeInv((UModelElement) element);
				}
			}
			if (element instanceof UClassifier) {
				UClassifier classifier = (UClassifier) element;
				for (Object inv : classifier.getTypeInv().toArray()) {
					// Attribute a typed B but listed under A is removed from A here, and is added
					// to B when a is visited; entries that are not typed stay.
					if (isTyped(inv) && getType(inv) != classifier) {
						classifier.removeTypeInv((UModelElement) inv);
					}
				}
			}
		}
	}

	private boolean isTyped(Object o) {
		// Association ends are left out, so they are never added or removed.
		return (o instanceof UStructuralFeature && !(o instanceof UAssociationEnd)) || o instanceof UParameter;
	}

	private UClassifier getType(Object o) {
		return o instanceof UParameter ? ((UParameter) o).getType() : ((UStructuralFeature) o).getType();
	}
}
