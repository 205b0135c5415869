/*
 * Opens a path when run, by asking the owning DesktopEventHandler for an OpenPrjSeqCommand,
 * setting the path on it and executing it.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjSeqCommand;

class OpenPathTask implements Runnable {
    final DesktopEventHandler owner;
    final String path;
    OpenPathTask(DesktopEventHandler owner, String path){
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        OpenPrjSeqCommand openPrjSeqCommand = owner.createOpenPrjSeqCommand();
        openPrjSeqCommand.setPath(path);
        openPrjSeqCommand.execute();
    }
}
