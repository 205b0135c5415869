/*
 * Feeds the operands of a selected InteractionOperandView into the inherited operand deletion,
 * which then checks them, runs its transaction and moves their children.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.awt.Component;

import unnamed.InteractionOperandView;

public class DeleteInteractionOperandFromPropViewCommand extends
		DeleteInteractionOperandCommand {

	@Override
	public void execute() {
		Component comp = AppContext.applicationContext.getProjectView().getSelectedComponent();
		// Only an InteractionOperandView supplies operands; for any other component nothing is
		// deleted.
		if (comp instanceof InteractionOperandView) {
			InteractionOperandView operandView = (InteractionOperandView) comp;
			// Must run before super.execute, which reads the operands field.
			setOperands(operandView.getOperands());
			super.execute();
		}
	}

}
