/*
 * Centers the selection vertically first, then spaces it evenly along x.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class AlignHorizontalCenterAndEvenCommand extends MultiAlignCommand {

    @Override
    protected void align() {
        executeCommand(new AlignHorizontalCenterCommand());
        executeCommand(new AlignHorizontalEvenCommand());
    }

}
