/*
 * Deletes classes and packages that nothing in the project reaches. correct walks a snapshot of
 * the store's entities and tests each one with isUnused. The contains check skips elements that
 * are no longer in the store by the time they are reached.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * 使われていないモデルを削除するコマンドです。<br>
 * 名前空間を持たず (どのパッケージにも属さず)、図にも描かれず、型としても参照されない
 * クラスとパッケージ (モデルを除く) は、プロジェクトから辿れないので削除します。
 */
public class CorrectModelForUnusedModelCommand extends CorrectModelCommand {

	/**
	 * 使われていないモデルを削除します。
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		JomtEntityStore store = project.doc;
		for (Object element : store.getEntities().toArray()) {
			if (isUnused(element) && store.contains((UModelElement) element)) {
				removeElement((UElement) element);
			}
		}
	}

	private boolean isUnused(Object o) {
		// Models are kept even with no namespace.
		if (!(o instanceof UClass || o instanceof UPackage) || o instanceof UModel) {
			return false;
		}
		UModelElement me = (UModelElement) o;
		if (me.getNamespace() != null || !me.getPresentations().isEmpty()) {
			return false;
		}
		// A package needs only no namespace and no presentation; a class must also have no TypeInv
		// entries and no association ends.
		return !(me instanceof UClass) || (((UClass) me).getTypeInv().isEmpty()
				&& ((UClass) me).getAssociationEnds().isEmpty());
	}
}
