/*
 * Cleans parent links between activations. correct goes through each activation's left links in
 * order, keeps the first valid parent and unlinks the rest from both sides. isNestedIn follows
 * right links to tell whether a parent is nested inside the activation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 入れ子のアクティベーションを補正するコマンドです。<br>
 * 入れ子のアクティベーションは親 (左) を一つだけ持ち、親は同じライフライン上にあって
 * 自分の入れ子ではありません。これに反する親子のつながりを両側から外します (最初の正しい親を残します)。
 */
public class CorrectNestedActivationCommand extends CorrectModelCommand {

	/**
	 * 入れ子のつながりを補正します。
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		if (project == null) {
			return;
		}
		for (Object element : project.doc.getEntities().toArray()) {
			if (element instanceof IActivationPresentation) {
				IActivationPresentation nested = (IActivationPresentation) element;
				boolean kept = false;
				for (Object o : nested.getAllLeftActivation().toArray()) {
					IActivationPresentation parent = (IActivationPresentation) o;
					if (parent == null) {
						continue;
					}
					// Left links [X on another lifeline, P, Q] keep P and unlink X and Q.
					if (kept || parent == nested || parent.getFather() != nested.getFather()
							|| isNestedIn(parent, nested)) {
						nested.removeLeftActivation(parent);
						parent.removeRightActivation(nested);
					} else {
						kept = true;
					}
				}
			}
		}
	}

	/**
	 * ap が root の入れ子 (右側を辿った先) にあるかを返します。
	 */
	private boolean isNestedIn(IActivationPresentation ap, IActivationPresentation root) {
		// Depth-first walk over right links; seen stops cycles and null entries are skipped.
		List todo = new ArrayList(root.getAllRightActivations());
		Set seen = new HashSet();
		while (!todo.isEmpty()) {
			Object o = todo.remove(todo.size() - 1);
			if (o == ap) {
				return true;
			}
			if (o != null && seen.add(o)) {
				todo.addAll(((IActivationPresentation) o).getAllRightActivations());
			}
		}
		return false;
	}
}
