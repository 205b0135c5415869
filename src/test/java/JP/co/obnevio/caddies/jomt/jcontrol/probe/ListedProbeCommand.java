package JP.co.obnevio.caddies.jomt.jcontrol.probe;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * Test command in a package of its own, found by name once the package is registered.
 */
public class ListedProbeCommand extends BaseCommand {

    @Override
    public void execute() {
    }
}
