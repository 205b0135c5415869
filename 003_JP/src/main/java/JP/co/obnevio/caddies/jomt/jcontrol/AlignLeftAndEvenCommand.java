package JP.co.obnevio.caddies.jomt.jcontrol;

public class AlignLeftAndEvenCommand extends MultiAlignCommand {

    @Override
    protected void addCommands() {
        // Left-aligns first, then applies AlignVerticalEvenCommand.
        addCommand(new AlignLeftCommand());
        addCommand(new AlignVerticalEvenCommand());
    }

}
