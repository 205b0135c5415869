/*
 * Runs an interactive check and repair of the current model. After the user confirms,
 * ModelValidationCommand checks the model with AppContext.modelCheckMode forced on, and a valid
 * model just gets a message. Otherwise, after a second confirmation, a fixed sequence of
 * correction commands runs between beginModelCorrection and endModelCorrection, each receiving
 * autoCorrect as the text true or false. The first step is a command class named by a system
 * setting and loaded by reflection. Any step with a nonzero status stops the run through
 * onCorrectionFailed, which restores the saved flag, reports failure and opens the support site;
 * otherwise the model is validated again and post-correction processing runs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * 不正を検出し、修正するコマンドクラスです。
 */
public class CheckAllInvalidModelCommand extends BaseCommand {

    /**
     * 不正を検出した場合に、自動修正を実行するかを表します。
     */
    private boolean autoCorrect = true;

    /**
     * 不正モデルの検出動作設定を保持します。
     */
    private boolean savedCheckFlag = false;

    private static final Logger logger = LoggerFactory.getLogger(CheckAllInvalidModelCommand.class);

    /**
     * コマンドの引数を設定します。<br>
     * 「false」を渡すと自動修正が実行されなくなります。<br>
     * それ以外の場合は、自動修正が実行されます。
     * @param arg コマンドの引数
     */
    @Override
    public void setArgument(String arg) {
        // Only the text false, in any case, turns correction off; null or any other value leaves
        // the current setting, and nothing here turns it back on.
        if (arg != null) {
            if (arg.equalsIgnoreCase("false")) {
                autoCorrect = false;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {

        // A result of 0 is taken as consent; any other result ends the command with nothing
        // changed.
        int ret = ErrorReporter.showConfirmDialog("app", "ask_check_model.message");
        if (ret != 0) {
            return;
        }

        // 一時的にフラグを設定
        savedCheckFlag = AppContext.modelCheckMode;
        // The previous value is kept in savedCheckFlag so it can be put back once validation is
        // done.
        AppContext.modelCheckMode = true;

        ModelValidationCommand cmd = new ModelValidationCommand();
        executeCommand(cmd);

        // Restored right after validation, so the flag stays on only for the check itself.
        AppContext.modelCheckMode = savedCheckFlag;

        // A valid model needs no correction, so the command ends here after telling the user.
        if (cmd.isValid()) {
            ErrorReporter.showMessage("app", "quit_check_model.message");
            return;
        }

        // A second consent is asked before any correction; declining leaves the model as it is.
        ret = ErrorReporter.showConfirmDialog("app", "ask_continue_check_model.message");
        if (ret != 0) {
            return;
        }

        // From here every exit calls endModelCorrection: before onCorrectionFailed when a step
        // fails, and once after the last step on success.
        AppContext.applicationContext.beginModelCorrection();

        // This saves the value just restored; it is put back only by onCorrectionFailed or after
        // the final validation passes.
        savedCheckFlag = AppContext.modelCheckMode;
        AppContext.modelCheckMode = true;

        // jude.correct_model_for_project_model_commandに指定されたコマンドを呼び出す。
        try {
            // The setting gives a class name without its suffix, so a value of X loads the class
            // XCommand; that class needs an accessible no-argument constructor for newInstance.
            Class projectClass = Class.forName(SystemSettings.getInstance().getString(
                    "jude.correct_model_for_project_model_command") + "Command");
            CorrectModelCommand moudelCommand = (CorrectModelCommand) projectClass.newInstance();
            // The step receives "true" or "false" through setArgument found by reflection.
            projectClass.getMethod("setArgument", String.class).invoke(moudelCommand, Boolean.toString(autoCorrect));
            executeCommand(moudelCommand);
            // A nonzero status from this step ends correction the same way as the fixed steps
            // below.
            if (moudelCommand.getStatus() != 0) {
                AppContext.applicationContext.endModelCorrection();
                onCorrectionFailed();
                return;
            }
        } catch (ClassNotFoundException e) {
            // Reflection failures are only logged; the run then continues with the fixed steps as
            // if this one had succeeded.
            logger.error("error has occurred.", e);
        } catch (SecurityException e) {
            logger.error("error has occurred.", e);
        } catch (NoSuchMethodException e) {
            logger.error("error has occurred.", e);
        } catch (IllegalArgumentException e) {
            logger.error("error has occurred.", e);
        } catch (IllegalAccessException e) {
            logger.error("error has occurred.", e);
        } catch (InvocationTargetException e) {
            logger.error("error has occurred.", e);
        } catch (InstantiationException e) {
            logger.error("error has occurred.", e);
        }

        // Each fixed step follows the same pattern: pass autoCorrect as text, execute, and on a
        // nonzero status end correction and stop. The steps run in this order, and a later one
        // runs only if every earlier one returned 0.
        CorrectModelForUnusedModelCommand umCommand = new CorrectModelForUnusedModelCommand();
        umCommand.setArgument(Boolean.toString(autoCorrect));
        executeCommand(umCommand);
        if (umCommand.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectInvalidModelCommand cmModel = new CorrectInvalidModelCommand();
        cmModel.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmModel);
        if (cmModel.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectDuplicateIDCommand cmID = new CorrectDuplicateIDCommand();
        cmID.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmID);
        if (cmID.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectPresentationCommand cmPresentation = new CorrectPresentationCommand();
        cmPresentation.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmPresentation);
        if (cmPresentation.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectActuralArgumentCommand cmArgment = new CorrectActuralArgumentCommand();
        cmArgment.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmArgment);
        if (cmArgment.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectTransitionCommand cmTransition = new CorrectTransitionCommand();
        cmTransition.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmTransition);
        if (cmTransition.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectSwimlaneCommand cmSwimlane = new CorrectSwimlaneCommand();
        cmSwimlane.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmSwimlane);
        if (cmSwimlane.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }
        CorrectTargetScopeCommand cmTargetScope = new CorrectTargetScopeCommand();
        cmTargetScope.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmTargetScope);
        if (cmTargetScope.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectTypeCommand cmType = new CorrectTypeCommand();
        cmType.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmType);
        if (cmType.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectModelForConstraintCommand cmConstraint =
            new CorrectModelForConstraintCommand();
        cmConstraint.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmConstraint);
        if (cmConstraint.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectActivationPresentationCommand cmActivation =
            new CorrectActivationPresentationCommand();
        cmActivation.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmActivation);
        if (cmActivation.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectNestedActivationCommand cmNested =
            new CorrectNestedActivationCommand();
        cmNested.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmNested);
        if (cmNested.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectModelStereotypeCommand cmModelStereotype =
            new CorrectModelStereotypeCommand();
        cmModelStereotype.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmModelStereotype);
        if (cmModelStereotype.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectTailPresentationOrderCommand cmTailPresentationOrder =
            new CorrectTailPresentationOrderCommand();
        cmTailPresentationOrder.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmTailPresentationOrder);
        if (cmTailPresentationOrder.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectGuardCommand cmGuard =
            new CorrectGuardCommand();
        cmGuard.setArgument(Boolean.toString(autoCorrect));
        executeCommand(cmGuard);
        if (cmGuard.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectEffectCommand effectCommand =
            new CorrectEffectCommand();
        effectCommand.setArgument(Boolean.toString(autoCorrect));
        executeCommand(effectCommand);
        if (effectCommand.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        CorrectTriggerCommand triggerCommand =
            new CorrectTriggerCommand();
        triggerCommand.setArgument(Boolean.toString(autoCorrect));
        executeCommand(triggerCommand);
        if (triggerCommand.getStatus() != 0) {
            AppContext.applicationContext.endModelCorrection();
            onCorrectionFailed();
            return;
        }

        // Correction mode ends before the final check, so onCorrectionFailed below is not preceded
        // by another endModelCorrection.
        AppContext.applicationContext.endModelCorrection();

        // The whole model is validated again, and a still-invalid result is treated as a failed
        // correction.
        cmd = new ModelValidationCommand();
        executeCommand(cmd);
        if (!cmd.isValid()) {
            onCorrectionFailed();
            return;
        }

        // フラグを戻す
        AppContext.modelCheckMode = savedCheckFlag;

        // 修正後の処理
        executeCommand("PostCorrectionProcess");

        // Reached only when the second validation passes, after the mode flag is restored and
        // PostCorrectionProcess has run.
        ErrorReporter.showMessage("app", "success_correct_model.message", (Object[]) null);
    }

    /**
     * 修正の失敗を通知し、サポートサイトを開きます。
     */
    private void onCorrectionFailed() {

        // フラグを戻す
        AppContext.modelCheckMode = savedCheckFlag;

        // 失敗を通知する
        ErrorReporter.showMessage("app", "failed_correct_model.message");

        // サポートサイトを開く
        executeCommand(new OpenSupportSiteCommand());
    }
}
