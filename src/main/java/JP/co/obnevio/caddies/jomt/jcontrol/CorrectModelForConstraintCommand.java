/*
 * Repairs constraints in one pass over a copy of the store's entities. Each constraint is checked
 * against its constrained elements and is either removed or moved to the namespace of its first
 * constrained element. Every other model element drops constraints that do not constrain it. For
 * messages, the effective namespace is their interaction's context.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.JomtEntityStore;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.List;

/**
 * モデルの整合性を回復するコマンドです。<br>
 * 制約の名前空間を修復します。<br>
 */
public class CorrectModelForConstraintCommand extends CorrectModelCommand {

	private JomtEntityStore store;

	/**
	 * モデルの整合性を回復します。
	 */
	@Override
	protected void correct() throws IllegalModelTypeException {
		store = project.doc;

		Object[] list = store.getEntities().toArray();

		for (int i = 0; i < list.length; ++i) {
			Object o = list[i];
			if (o instanceof UConstraint) {
				checkConstraint((UConstraint) o);

			} else if (o instanceof UModelElement) {
				removeForeignConstraints((UModelElement) o);
			}
		}
	}

	/**
	 * モデル要素が持つ制約のうち、そのモデル要素を制約対象に含まない制約への参照を切り離します。
	 * 
	 * @param me モデル要素
	 */
	private void removeForeignConstraints(UModelElement me) {
		Object[] list = me.getConstraints().toArray();

		for (int i = 0; i < list.length; ++i) {
			UConstraint c = (UConstraint) list[i];

			// Example: if element A lists constraint C but C constrains only B, A's link to C is
			// cut.
			if (!c.getConstrainedElements().contains(me)) {
				me.removeConstraint(c);
			}
		}
	}

	private void checkConstraint(UConstraint c) {
		List elemList = c.getConstrainedElements();

		// A constraint with no constrained element is removed; one with exactly two is left as it
		// is.
		if (elemList.isEmpty()) {
			removeElement(c);
			return;

		} else if (elemList.size() == 2) {
			// 2要素を制約する制約は補正の対象外
			return;
		}

		// With one element, or more than two, the first element is checked; if it does not list
		// the constraint, the constraint is removed.
		UModelElement me = (UModelElement) elemList.get(0);

		if (!me.getConstraints().contains(c)) {
			removeElement(c);
			return;
		}

		UElementOwnership own = c.getNamespaceOwnership();

		// An ownership record missing from the store triggers a namespace reset.
		if (own != null && !store.contains(own)) {
			resetNamespace(c, me);
		}

		UNamespace ns = getEffectiveNamespace(me);

		// The namespace is also reset when it differs from the effective one; a null effective
		// namespace leaves it unchanged.
		if (ns != null && c.getNamespace() != ns) {
			resetNamespace(c, me);
		}
	}

	/**
	 * 制約の名前空間を、制約対象のモデル要素の名前空間に修正します。
	 * 
	 * @param cons 制約
	 * @param me  モデル要素
	 */
	private void resetNamespace(UConstraint cons, UModelElement me) {
		UNamespace ns = getEffectiveNamespace(me);
		SimpleModelElement simple = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(cons);
		simple.setNamespace(ns, cons);
	}

	private UNamespace getEffectiveNamespace(UModelElement me) {

		// A message with an interaction uses the interaction's context; any other element, or a
		// message without an interaction, uses its own namespace.
		if (me instanceof UMessage) {
			UMessage message = (UMessage) me;

			if (message.getInteraction() != null) {
				return message.getInteraction().getContext();
			}
		}

		return me.getNamespace();
	}
}
