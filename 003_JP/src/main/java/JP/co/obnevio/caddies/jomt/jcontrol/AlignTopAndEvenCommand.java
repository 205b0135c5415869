package JP.co.obnevio.caddies.jomt.jcontrol;

public class AlignTopAndEvenCommand extends MultiAlignCommand {

    @Override
    protected void addCommands() {
        // Top-aligns first, then spaces the elements evenly along x.
        addCommand(new AlignTopCommand());
        addCommand(new AlignHorizontalEvenCommand());
    }

}
