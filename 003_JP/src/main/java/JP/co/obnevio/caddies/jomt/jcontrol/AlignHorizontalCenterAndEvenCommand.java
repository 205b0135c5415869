package JP.co.obnevio.caddies.jomt.jcontrol;

public class AlignHorizontalCenterAndEvenCommand extends MultiAlignCommand {

    @Override
    protected void addCommands() {
        // Centers the selection on one line first, then spaces it evenly.
        addCommand(new AlignHorizontalCenterCommand());
        addCommand(new AlignHorizontalEvenCommand());
    }

}
