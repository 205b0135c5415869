/*
 * Runs the project's model-correction commands one after another in a fixed order, after an
 * optional confirmation. Each correction name gets "%true" or "%false" appended, so every
 * sub-command receives this command's askFirst setting. The first name is read from system
 * settings; the rest are fixed strings. PostCorrectionProcess runs last without the suffix, and
 * the whole run sits between beginBusy and endBusy.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * モデルの整合性（重複IDとか）を修復する一連のCommandを実行するCommandクラス。
 *
 */
public class CorrectAllInvalidModelCommand extends BaseCommand {
	/**
	 * Defaults to true; only setArgument can turn it off.
	 */
	private boolean askFirst = true;

	/**
	 * コストラクタ
	 */
	public CorrectAllInvalidModelCommand() {
		super();
	}

	@Override
	public void setArgument(String askFirst) {
		// Only "false", in any letter case, changes the flag; null or any other text leaves it
		// true.
		if (askFirst != null && askFirst.equalsIgnoreCase("false")) {
			this.askFirst = false;
		}
	}

	@Override
	public void execute() {
		if (this.askFirst) {
			// Only a dialog result of 0 goes on; any other answer returns before the busy state
			// begins.
			if (0 != ErrorReporter.showConfirmDialog("app", "ask_correct_model.message")) {
				return;
			}
		}
		AppContext.applicationContext.beginBusy();
		// For example, with askFirst false every name below ends in "%false".
		String askFirstString = "%" + Boolean.toString(this.askFirst);
		// The first command's name comes from the settings key rather than a fixed string.
		executeCommand(SystemSettings.getInstance().getString("jude.correct_model_for_project_model_command")
				+ askFirstString);
		executeCommand("CorrectModelForUnusedModel" + askFirstString);
		executeCommand("CorrectInvalidModel" + askFirstString);
		executeCommand("CorrectDuplicateReference" + askFirstString);
		executeCommand("CorrectDuplicateID" + askFirstString);
		executeCommand("CorrectPresentation" + askFirstString);

		executeCommand("CorrectActuralArgument" + askFirstString);
		executeCommand("CorrectTransitionCommand" + askFirstString);
		executeCommand("CorrectSwimlane" + askFirstString);
		executeCommand("CorrectTargetScope" + askFirstString);
		executeCommand("CorrectType" + askFirstString);
		executeCommand("CorrectModelForConstraint" + askFirstString);
		executeCommand("CorrectActivationPresentation" + askFirstString);
		executeCommand("CorrectNestedActivation" + askFirstString);
		executeCommand("CorrectModelStereotype" + askFirstString);
		// オーナーの補正によって順番が崩れたガード／エフェクト／トリガーの関係を補正。
		executeCommand("CorrectTailPresentationOrder" + askFirstString);
		executeCommand("CorrectGuard" + askFirstString);
		executeCommand("CorrectEffect" + askFirstString);
		executeCommand("CorrectTrigger" + askFirstString);

		// It runs once, after every correction, and gets no askFirst suffix.
		executeCommand("PostCorrectionProcess");
		AppContext.applicationContext.endBusy();
	}
}
