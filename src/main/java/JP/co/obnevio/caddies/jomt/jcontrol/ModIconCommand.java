/*
 * Switches the given presentations to the customized-icon notation and resizes each one, all
 * inside a single transaction on the current project's store. It acts only when the command
 * argument equals SELECT_CUSTOMED_ICON. Presentations that are not ILabelPresentation are skipped
 * without any message.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 図要素のアイコンの記法を変えるコマンドです。引数 "selectCustomedIcon" で、図要素に設定された
 * アイコン ID のカスタムアイコンで描く記法にし、大きさをアイコンに合わせます。
 */
public class ModIconCommand extends BaseCommand {

    /** カスタムアイコンの記法にする引数 */
    public static final String SELECT_CUSTOMED_ICON = "selectCustomedIcon";

    private IUPresentation[] presentations;

    /**
     * @param presentations 記法を変える図要素
     */
    public void setPresentations(IUPresentation[] presentations) {
        this.presentations = presentations;
    }

    @Override
    public void execute() {
        // A null array or any other argument returns before a transaction is opened, so nothing
        // changes.
        if (presentations == null || !SELECT_CUSTOMED_ICON.equals(argument)) {
            return;
        }
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        try {
            doc.beginTransaction();
            for (int i = 0; i < presentations.length; i++) {
                if (presentations[i] instanceof ILabelPresentation) {
                    ILabelPresentation p = (ILabelPresentation) presentations[i];
                    p.setNotationType(IJomtPresentation.NOTATION_CUSTOMIZED_ICON);
                    // Resizing comes after the notation change so that the new size is worked out
                    // for the icon form.
                    p.resize();
                }
            }
            doc.commitTransaction();
        } catch (BadTransactionException e) {
            ErrorReporter.showException(e);
            doc.abortTransaction();
        } catch (Exception e) {
            doc.abortTransaction();
            ErrorReporter.showException(e);
        }
    }
}
