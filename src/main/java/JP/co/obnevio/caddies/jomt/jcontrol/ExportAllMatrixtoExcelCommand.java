package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.MatrixExcelDialog;

import javax.swing.JFrame;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jview.ManagementView;

public class ExportAllMatrixtoExcelCommand extends BaseCommand {

	public void execute() {
		try {
			// A main window that is not a ManagementView, or a frame that is not a JFrame, fails the
			// cast. That failure is reported through ErrorReporter like any other.
			JFrame parent = (JFrame) AppContext.applicationContext.getMainFrame().getFrame();
			MatrixExcelDialog dialog = MatrixExcelDialog.create(parent);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		} catch (Exception ex) {
			ErrorReporter.showException(ex);
		}
	}
}
