package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.MessageDialogs;

import javax.swing.JOptionPane;

import unnamed.PresentationCommand;

/**
 * プロジェクトモデルの整合性検査及び自動修正を行う CorrectAllInvalidModelCommand クラスです。
 */
public class CorrectAllInvalidModelCommand extends PresentationCommand {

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
        // Only "false", in any letter case, turns confirmation off; null or any other value leaves
        // the current setting.
        if (v != null && v.equalsIgnoreCase("false")) {
            confirm = false;
        }
    }

    /**
     * 各種検査・修正オブジェクトを登録します。
     */
    @Override
    public void registerCommands() {
        // If the user declines, no sub-command is registered and processing is never begun.
        if (confirm && MessageDialogs.showConfirmDialog("app",
                "ask_correct_model.message") != JOptionPane.YES_OPTION) {
            return;
        }
        AppContext.ApplicationContext.beginProcessing();

        // Each sub-command gets the flag after a "%", e.g. "CorrectType%false" when confirmation
        // is off.
        String arg = "%" + Boolean.toString(confirm);

        // The first command's name is read from system settings rather than written here.
        addCommand(SystemSettings.getInstance().getProperty("jude.correct_model_for_project_model_command") + arg);
        addCommand("CorrectModelForUnusedModel" + arg);
        addCommand("CorrectInvalidModel" + arg);
        addCommand("CorrectDuplicateReference" + arg);
        addCommand("CorrectDuplicateID" + arg);
        addCommand("CorrectPresentation" + arg);
        addCommand("CorrectActuralArgument" + arg);
        addCommand("CorrectTransitionCommand" + arg);
        addCommand("CorrectSwimlane" + arg);
        addCommand("CorrectTargetScope" + arg);
        addCommand("CorrectType" + arg);
        addCommand("CorrectModelForConstraint" + arg);
        addCommand("CorrectActivationPresentation" + arg);
        addCommand("CorrectNestedActivation" + arg);

        addCommand("CorrectModelStereotype" + arg);
        addCommand("CorrectTailPresentationOrder" + arg);
        addCommand("CorrectGuard" + arg);
        addCommand("CorrectEffect" + arg);
        addCommand("CorrectTrigger" + arg);

        // Registered without the flag, unlike the others.
        addCommand("PostCorrectionProcess");

        AppContext.ApplicationContext.endProcessing();

    }

}
