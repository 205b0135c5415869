package JP.co.obnevio.caddies.jomt.jcontrol;

public class AlignRightAndEvenCommand extends MultiAlignCommand {

    @Override
    protected void addCommands() {
        // Right-aligns first, then applies AlignVerticalEvenCommand.
        addCommand(new AlignRightCommand());
        addCommand(new AlignVerticalEvenCommand());
    }

}
