/*
 * Adds a lifeline beside the base one, with the add-right flag set to the opposite of
 * getRightSide().
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * 基準のライフラインの前 (左側) にライフラインを追加するコマンド。
 */
public class CreatePreviousLifelineCommand extends CreateBrotherLifelineCommand {

    public CreatePreviousLifelineCommand() {
        setAddRight(!getRightSide());
    }
}
