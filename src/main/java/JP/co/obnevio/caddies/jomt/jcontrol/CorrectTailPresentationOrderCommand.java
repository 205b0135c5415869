/*
 * Reorders each model element's presentation list so tail presentations come after all others.
 * correct checks the list from the end and calls moveTailsToEnd only when a tail sits before a
 * non-tail.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * モデルの図要素の並びを補正するコマンドです。<br>
 * 終点側にすべき図要素 ({@link UPresentation#shouldBeTail()}) はモデルの図要素の一覧で
 * ほかの図要素の後ろに並びます (一覧の最初の図要素がモデルの主な図要素です)。
 * 前に出ているものを順を保って後ろへ移します。
 */
public class CorrectTailPresentationOrderCommand extends CorrectModelCommand {

	/**
	 * 図要素の並びを補正します。
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		for (Object element : project.doc.getEntities().toArray()) {
			if (element instanceof UModelElement) {
				UModelElement me = (UModelElement) element;
				Object[] presentations = me.getPresentations().toArray();
				boolean head = false;
				// Scanning backwards, [T, H] triggers a move while [H, T] does not.
				for (int i = presentations.length - 1; i >= 0; i--) {
					if (!isTail(presentations[i])) {
						head = true;
					} else if (head) {
						moveTailsToEnd(me, presentations);
						break;
					}
				}
			}
		}
	}

	private void moveTailsToEnd(UModelElement me, Object[] presentations) {
		// Each tail is removed and re-added in list order, so [T1, H, T2] ends with H before T1
		// and T2.
		for (Object p : presentations) {
			if (isTail(p)) {
				me.removePresentation((IUPresentation) p);
				me.addPresentation((IUPresentation) p);
			}
		}
	}

	private boolean isTail(Object p) {
		return p instanceof UPresentation && ((UPresentation) p).shouldBeTail();
	}
}
