/*
 * Opens the use case description template dialog, filled with all known templates and the one
 * currently applied, and reports any failure through ErrorReporter.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jsystem.core.ApplicationContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

/**
 * UseCase 記述テンプレートを設定するコマンドです。<br>
 */
public class SetUCDescriptionTemplateCommand extends BaseCommand {

	/* (非 Javadoc)
	 * @see BaseCommand#execute()
	 */
	@Override
	public void execute() {
		try {
			// The current diagram editor (null when none) owns the dialog.
			DiagramView d_view = AppContext.applicationContext.getCurrentDiagramView();
			// The widget factory creates the dialog and it is shown at once; this command makes no
			// model change of its own.
			JomtWidgetFactory.getInstance()
				.createUCDescriptionTemplateDialog(
					d_view,
					UCDescriptionTemplate.getAllTemplates(),
					UCDescriptionTemplate.getAppliedTemplate()
				)
				.setVisible(true);
		} catch (Exception e) {
			ErrorReporter.showException(e);
		}
	}
}
