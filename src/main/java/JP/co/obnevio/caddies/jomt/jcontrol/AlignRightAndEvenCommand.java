/*
 * Chains right alignment and even vertical spacing, running them as two commands in this order.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class AlignRightAndEvenCommand extends MultiAlignCommand {

    @Override
    protected void align() {
        // Right-aligns first, then applies AlignVerticalEvenCommand.
        executeCommand(new AlignRightCommand());
        executeCommand(new AlignVerticalEvenCommand());
    }

}
