/*
 * Grows the frame of the diagram in the current editor through PresentationUtil.updateFrame, in
 * its own transaction on the current project's store unless the caller owns one. With no open
 * editor, or an editor without a diagram, it does nothing and stays SUCCEEDED.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationUtil;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;

/**
 * 今の図エディタの図の図枠を、中身が収まる大きさに広げるコマンド (引数 "selected": 今選ばれている図)。
 */
public class AdjustFrameSizeCommand extends BaseCommand {

    @Override
    public void execute() {
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null || view.getDiagram() == null) {
            return;
        }
        EntityStore doc = AppContext.projectManager.getCurrentProject().doc;
        if (useTransaction) {
            doc.beginTransaction();
        }
        PresentationUtil.updateFrame(view.getDiagram());
        if (useTransaction) {
            doc.commitTransaction();
        }
    }
}
