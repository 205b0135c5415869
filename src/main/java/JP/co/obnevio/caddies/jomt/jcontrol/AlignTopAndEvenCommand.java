/*
 * Aligns the selection's tops first, then spaces the elements evenly along x.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class AlignTopAndEvenCommand extends MultiAlignCommand {

    @Override
    protected void align() {
        executeCommand(new AlignTopCommand());
        executeCommand(new AlignHorizontalEvenCommand());
    }

}
