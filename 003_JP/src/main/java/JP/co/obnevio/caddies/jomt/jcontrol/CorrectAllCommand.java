package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.PresentationCommand;

/**
 * <p>
 * プロジェクトモデルを整合性検査及び自動修正を行います。
 * </p>
 */
public class CorrectAllCommand extends PresentationCommand {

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
    public void registerCommands() {
        // Sub-commands are registered by name in this order; one is given as a fully qualified
        // class name, the rest as short names.
        addCommand("CorrectModelForInclude");
        addCommand("CorrectModelForUnusedModel");
        addCommand("CorrectInvalidModel");
        addCommand("JP.co.obnevio.caddies.jomt.extension.sdd.control.CorrectModelForUseCaseID");
        addCommand("CorrectDuplicateID");
        addCommand("CorrectActuralArgument");
        addCommand("CorrectGuard");
        addCommand("CorrectEffect");
        addCommand("CorrectTrigger");
        addCommand("CorrectSwimlane");
        addCommand("CorrectTargetScope");
        addCommand("CorrectType");
    }

}
