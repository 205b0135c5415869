/*
 * Runs vertical centre alignment and then even spacing, in that order, as two commands through
 * executeCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * 上下中央揃え・等間隔揃え。
 * 
 */
public class AlignVerticalCenterAndEvenCommand extends MultiAlignCommand {

    /**
     * 上下中央揃え・等間隔揃えのコマンドを登録します。
     */
    @Override
    protected void align() {
        executeCommand(new AlignVerticalCenterCommand());
        executeCommand(new AlignVerticalEvenCommand());
    }

}
