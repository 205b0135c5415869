/*
 * Wraps one ProcessBuilder for an external tool command. configureCommand sets the argument list
 * on it, and start launches a process from that setup, so configureCommand must come first.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.io.IOException;
import java.util.List;

/**
 * <p>外部プロセスの起動を担う内部ヘルパークラスです。</p>
 */
class ProcessLauncher {

    private ProcessBuilder processBuilder;

    final ExecuteExternalToolCommand owner;

    ProcessLauncher(final ExecuteExternalToolCommand owner) {
        this.owner = owner;
        this.processBuilder = new ProcessBuilder();
    }

    public ProcessBuilder configureCommand(List command) {
        return processBuilder.command(command);
    }

    public Process start() throws IOException {
        return processBuilder.start();
    }
}
