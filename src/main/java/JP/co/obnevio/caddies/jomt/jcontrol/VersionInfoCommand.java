/*
 * Shows a message with the product label property, when present, followed by the version string.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jsystem.VersionInfo;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

/**
 * 製品名と版を表示するコマンド。
 */
public class VersionInfoCommand extends BaseCommand {

    @Override
    public void execute() {
        String label = SystemSettings.getJudeProperties().getString("product.label");
        // A missing label leaves just the version, with no leading space.
        ErrorReporter.showMessage((label != null ? label + " " : "") + VersionInfo.getVersionString());
    }
}
