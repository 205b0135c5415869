/*
 * Runs a fixed series of model check-and-repair commands by name, one after another, through
 * executeCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * <p>
 * プロジェクトモデルを整合性検査及び自動修正を行います。
 * </p>
 */
public class CorrectAllCommand extends BaseCommand {

    /**
     * コンストラクタです。
     */
    public CorrectAllCommand() {
        super();
    }

    /**
     * 各種検査・修正オブジェクトを登録します。
     */
    @Override
    public void execute() {
        // Commands run in this order, so each one sees the model as the previous one left it; for
        // example, duplicate ids are fixed before actual arguments are repaired.
        executeCommand("CorrectModelForInclude");
        executeCommand("CorrectModelForUnusedModel");
        executeCommand("CorrectInvalidModel");
        // This entry is given by its fully qualified class name, unlike the short names around it.
        executeCommand("JP.co.obnevio.caddies.jomt.extension.sdd.control.CorrectModelForUseCaseID");
        executeCommand("CorrectDuplicateID");
        executeCommand("CorrectActuralArgument");
        executeCommand("CorrectGuard");
        executeCommand("CorrectEffect");
        executeCommand("CorrectTrigger");
        executeCommand("CorrectSwimlane");
        executeCommand("CorrectTargetScope");
        executeCommand("CorrectType");
    }

}
