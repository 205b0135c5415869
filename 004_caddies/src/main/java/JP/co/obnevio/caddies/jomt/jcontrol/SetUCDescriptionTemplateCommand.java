package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jutil.JomtWidgetFactory;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import unnamed.ComponentWindow;
import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * ユースケース記述テンプレートの変更<br>
 * 
 */
public class SetUCDescriptionTemplateCommand extends BaseCommand {
    
    /**
     * 新しいテンプレートを適用
     */
    public void execute() {
        try {
            // The active window's component must be a ComponentWindow. Any failure, including the
            // cast, is reported through ErrorReporter. The dialog receives all templates and the
            // one now applied, and no transaction is opened here.
            ComponentWindow window = (ComponentWindow) AppContext.applicationContext.getMainFrame().getComponent();
            JomtWidgetFactory.getInstance().createUCDescriptionDialog(window,
                    UCDescriptionTemplate.getAllTemplates(),
                    UCDescriptionTemplate.getAppliedTemplate()).setVisible(true);
        } catch (Exception e) {
            ErrorReporter.showException(e);
        } 
    }
}
