/*
 * Specializes the relation command to build a usage dependency, then optionally selects the new
 * line in the current view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;

/**
 * 使用依存とその線を作るコマンド。実現 ({@link CreateRealizationCommand}) と同じく、始点の要素が
 * サプライヤ (使われるインターフェイスなど)、終点の要素がクライアント (使う側) になる。
 * Shift を押しながら作ったときは、作った線を今の図で選ぶ。
 */
public class CreateUsageCommand extends CreateRelationCommand {

    private boolean shiftDown = false;

    /**
     * 始点 (使われる側、サプライヤ) の表示。
     */
    public void setSource(IJomtPresentation source) {
        setSourcePresentation(source);
    }

    /**
     * 終点 (使う側、クライアント) の表示。
     */
    public void setTarget(IJomtPresentation target) {
        setTargetPresentation(target);
    }

    /**
     * 作成の操作で Shift が押されていたか。押されていれば作った線を選ぶ。
     */
    public void setShiftDown(boolean shiftDown) {
        this.shiftDown = shiftDown;
    }

    @Override
    protected UModelElement createModelElement(EntityStore store) {
        // On each end, an explicitly set model wins over the presentation's model.
        UModelElement supplier = sourceModel != null ? sourceModel : sourcePresentation.getModel();
        UModelElement client = targetModel != null ? targetModel : targetPresentation.getModel();
        SimpleUsage simpleUsage = new SimpleUsage(store);
        // Client comes first: the target end uses the source end. With an interface as source and
        // a class as target, the class is the client and the interface the supplier.
        UModelElement usage = simpleUsage.createUsage(client, supplier);
        if (name != null) {
            simpleUsage.setName(name);
        }
        return usage;
    }

    @Override
    public void execute() {
        super.execute();
        // Selection happens only after a successful run (status 0) that produced a presentation,
        // and only when an application context and a current diagram view exist.
        if (shiftDown && getStatus() == 0 && presentation != null && AppContext.applicationContext != null) {
            DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
            if (view != null) {
                view.selectPresentation(presentation);
            }
        }
    }
}
