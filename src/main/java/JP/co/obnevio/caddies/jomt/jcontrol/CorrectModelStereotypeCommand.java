/*
 * Removes repeated stereotypes by name from each model element in the store and keeps the first
 * one.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.HashSet;
import java.util.Set;

/**
 * モデル要素のステレオタイプを補正するコマンドです。<br>
 * 一つのモデル要素に同じ名前のステレオタイプが重なっていれば、最初のものを残し、
 * 後のものを削除します。
 */
public class CorrectModelStereotypeCommand extends CorrectModelCommand {

	/**
	 * 重複したステレオタイプを削除します。
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		for (Object element : project.doc.getEntities().toArray()) {
			if (element instanceof UModelElement && !(element instanceof UStereotype)) {
				UModelElement me = (UModelElement) element;
				Set names = new HashSet();
				for (Object o : me.getStereotypes().toArray()) {
					UStereotype stereotype = (UStereotype) o;
					// add returns false on a repeated name, so [entity, control, entity] loses the
					// third entry.
					if (!names.add(stereotype.getNameString())) {
						me.removeStereotype(stereotype);
						// The stereotype itself is deleted only when no element still uses it and
						// the store holds it.
						if (stereotype.getExtendedElements().isEmpty()
								&& project.doc.contains(stereotype)) {
							removeElement(stereotype);
						}
					}
				}
			}
		}
	}
}
