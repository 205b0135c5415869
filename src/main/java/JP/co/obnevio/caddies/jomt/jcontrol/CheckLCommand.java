/*
 * Re-runs the license check, then asks the main frame to update its license status display when
 * both the application context and the frame exist.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.license.LicenseChecker;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ライセンスを再チェックします。
 *
 */
public class CheckLCommand extends BaseCommand {

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        LicenseChecker.check();
        if (AppContext.applicationContext != null && AppContext.applicationContext.getMainFrame() != null) {
            AppContext.applicationContext.getMainFrame().updateLicenseStatus();
        }
    }

}
