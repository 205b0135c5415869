/*
 * Deletes interaction operands from their combined fragment. Before each operand is removed, its
 * messages and nested fragments are moved into a neighbouring operand that is not being deleted.
 * setOperands must be called before execute. A list that covers every operand of the first entry's
 * enclosing fragment is refused with a message, so at least one operand always remains.
 * useTransaction decides whether the work runs in its own transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionOperand;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Arrays;
import java.util.List;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * インタラクションオペランドを削除するコマンドです。
 * 
 */
public class DeleteInteractionOperandCommand extends BaseCommand {

	protected List operands;
	/**
	 * Array copy of operands, made at the start of execute; findAdjacentOperand checks neighbours
	 * against it.
	 */
	private UInteractionOperand[] operandArray;

	@Override
	public void execute() {
		if (operands == null || operands.isEmpty()) {
			return;
		}
		operandArray = (UInteractionOperand[]) operands
				.toArray(new UInteractionOperand[operands.size()]);
		UCombinedFragment enclosingFrag = ((UInteractionOperand) operands
				.get(0)).getEnclosingFragment();
		// Example: with operands A, B and C in the fragment, deleting A and B goes ahead, but
		// deleting A, B and C shows the message and stops.
		if (operands.containsAll(enclosingFrag.getOperands())) {
			ErrorReporter.showMessage("uml", "one_operand_at_least.message");
			return;
		}
		try {
			EntityStore model = AppContext.projectManager.getCurrentProject().doc;
			try {
				if (useTransaction) {
					model.beginTransaction();
				}
				SimpleUmlUtil.setEntityStore(model);
				for (int index = 0; index < operandArray.length; index++) {
					final UInteractionOperand operand = operandArray[index];
					final UInteractionOperand adjacentOperand = this
							.findAdjacentOperand(operand);
					// With no surviving neighbour the children are not moved, and the operand is
					// simply removed.
					if (adjacentOperand != null) {
						final SimpleInteractionOperand simpleOperand = new SimpleInteractionOperand(
								model, operand);
						final SimpleInteractionOperand simpleadjacentOperand = new SimpleInteractionOperand(
								model, adjacentOperand);

						final List allChildren = simpleOperand.getAllChildren();
						for (final Object object : allChildren) {
							if (object instanceof UMessage) {
								simpleadjacentOperand
										.addMessage((UMessage) object);
							} else if (object instanceof UInteractionFragment) {
								simpleadjacentOperand
										.addFragment((UInteractionFragment) object);
							}
						}
					}
					SimpleUmlUtil.getSimpleUml(operand).remove();
				}
				if (useTransaction) {
					model.commitTransaction();
				}
			} catch (BadTransactionException ex) {
				ErrorReporter.showException(ex);
				if (useTransaction) {
					model.abortTransaction();
				}
			} catch (Exception ex) {
				if (useTransaction) {
					model.abortTransaction();
				}
				throw ex;
			}
		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}

	public void setOperands(List anOperands) {
		operands = anOperands;
	}

	/**
	 * 削除対象のオペランドと近接距離にあるオペランドを探します
	 * 
	 * @return 見つかればその結果を、近接のオペランドは全部削除される場合はnullを返します
	 */
	private UInteractionOperand findAdjacentOperand(UInteractionOperand target) {
		UInteractionOperand result = null;
		List list = target.getEnclosingFragment().getOperands();
		boolean prev = false;
		// Walks backward while earlier operands are also being deleted, and walks forward once
		// index 0 is reached. Example: operands A, B, C and D with B and C deleted and C as the
		// target: the index goes 2 to 1 (B, deleted) to 0, and A is returned. With A and B deleted
		// and B as the target: the index goes 1 to 0 (A, deleted), then forward to 1 and 2, and C
		// is returned.
		int index = list.indexOf(target);
		while (index < list.size()) {
			if (index != 0 && !prev) {
				if (!prev) {
					index -= 1;
					UInteractionOperand prevOperand = (UInteractionOperand) list
							.get(index);
					if (!Arrays.asList(operandArray).contains(prevOperand)) {
						return prevOperand;
					}
				}
			} else {
				prev = true;
				index += 1;
				UInteractionOperand nextOperand = (UInteractionOperand) list
						.get(index);
				if (!Arrays.asList(operandArray).contains(nextOperand)) {
					return nextOperand;
				} else if (index == list.size() - 1) {
					result = null;
				}
			}
		}
		return result;
	}

}
