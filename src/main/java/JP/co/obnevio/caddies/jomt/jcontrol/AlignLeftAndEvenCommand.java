/*
 * Chains two alignment commands so the selection is left-aligned before its vertical gaps are
 * evened.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class AlignLeftAndEvenCommand extends MultiAlignCommand {

    @Override
    protected void align() {
        // Left-aligns first, then applies AlignVerticalEvenCommand.
        executeCommand(new AlignLeftCommand());
        executeCommand(new AlignVerticalEvenCommand());
    }

}
