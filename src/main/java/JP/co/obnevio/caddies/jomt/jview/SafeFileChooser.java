/*
 * File chooser whose setUI retries with the Metal file chooser UI when installing the Windows file
 * chooser UI throws a NullPointerException. The same exception from any other UI is rethrown.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * File chooser that uses MetalFileChooserUI when installing the
 * Windows file chooser UI throws a NullPointerException.<br>
 */
@SuppressWarnings("serial")
class SafeFileChooser extends unnamed.CustomFileChooser {

    protected SafeFileChooser(final String path) {
        super(path);
    }

    protected void setUI(final ComponentUI ui) {

        try {
            super.setUI(ui);
        } catch (NullPointerException e) {
            // The UI is matched by class name.
            if (!ui.getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsFileChooserUI")) {
                throw e;
            }

            try {
                // Uninstalls the partly installed UI first. If that also throws, the ui field is
                // cleared directly before Metal is installed.
                super.setUI(null);
            } catch (NullPointerException e1) {
                this.ui = null;
            }
            super.setUI(new MetalFileChooserUI(this));
        }
    }
}
