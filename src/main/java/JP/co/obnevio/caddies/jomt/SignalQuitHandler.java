/*
 * Quits the application when an OS signal arrives, through QuitCommand with its confirm setting
 * turned off.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.jcontrol.QuitCommand;

import sun.misc.Signal;
import sun.misc.SignalHandler;

class SignalQuitHandler implements SignalHandler {

    @Override
    public void handle(Signal signal) {
        QuitCommand qCommand = new QuitCommand();
        qCommand.setConfirm(false);
        qCommand.execute();
    }

}
