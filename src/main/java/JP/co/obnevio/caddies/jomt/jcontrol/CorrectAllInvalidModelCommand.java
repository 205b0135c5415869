/*
 * Asks the user for confirmation if confirm is set, then runs a long, fixed series of repair
 * commands by name between beginBusy and endBusy. Each command name carries a "%" suffix holding
 * the confirm flag, so the flag is passed on to every step. A final PostCorrectionProcess command
 * is run without the suffix.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import javax.swing.JOptionPane;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * プロジェクトモデルの整合性検査及び自動修正を行う CorrectAllInvalidModelCommand クラスです。
 */
public class CorrectAllInvalidModelCommand extends BaseCommand {

    /** 確認メッセージを表示するかどうか */
    private boolean confirm = true;

    /**
     * CorrectAllInvalidModelCommandクラスの インスタンスを構築します。
     */
    public CorrectAllInvalidModelCommand() {
        super();
    }

    /**
     * コマンドに引数を設定します。
     *
     * @param v
     *            確認メッセージを表示するかを表す文字列
     */
    @Override
    public void setArgument(String v) {
        // Only "false", in any letter case, turns confirmation off; any other value, null
        // included, leaves the flag as it was, and it starts as true.
        if (v != null && v.equalsIgnoreCase("false")) {
            confirm = false;
        }
    }

    /**
     * 各種検査・修正オブジェクトを登録します。
     */
    @Override
    public void execute() {
        // Any answer other than YES, closing the dialog included, cancels the whole run before the
        // busy state starts.
        if (confirm && ErrorReporter.showConfirmDialog("app",
                "ask_correct_model.message") != JOptionPane.YES_OPTION) {
            return;
        }
        AppContext.applicationContext.beginBusy();

        // For example, with confirm off every name becomes "CorrectType%false".
        String arg = "%" + Boolean.toString(confirm);

        // The first command's name is read from system settings rather than written here.
        executeCommand(SystemSettings.getInstance().getString("jude.correct_model_for_project_model_command") + arg);
        executeCommand("CorrectModelForUnusedModel" + arg);
        executeCommand("CorrectInvalidModel" + arg);
        executeCommand("CorrectDuplicateReference" + arg);
        executeCommand("CorrectDuplicateID" + arg);
        executeCommand("CorrectPresentation" + arg);
        executeCommand("CorrectActuralArgument" + arg);
        executeCommand("CorrectTransitionCommand" + arg);
        executeCommand("CorrectSwimlane" + arg);
        executeCommand("CorrectTargetScope" + arg);
        executeCommand("CorrectType" + arg);
        executeCommand("CorrectModelForConstraint" + arg);
        executeCommand("CorrectActivationPresentation" + arg);
        executeCommand("CorrectNestedActivation" + arg);

        executeCommand("CorrectModelStereotype" + arg);
        executeCommand("CorrectTailPresentationOrder" + arg);
        executeCommand("CorrectGuard" + arg);
        executeCommand("CorrectEffect" + arg);
        executeCommand("CorrectTrigger" + arg);

        // The closing step gets no argument suffix and runs after every correction.
        executeCommand("PostCorrectionProcess");

        AppContext.applicationContext.endBusy();

    }

}
