/*
 * Creates a link between two mind-map topics. A link from a topic to itself is refused with a
 * message; otherwise CreateRelationCommand's execution runs, with no model element created for the
 * link.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityStore;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * マインドマップトピック間のリンクを作成するクラスです。
 *
 */
public class CreateMMLinkCommand extends CreateRelationCommand {

    /**
     * Command の実行。
     */
    @Override
    public void execute() {
        // This is an identity check, so only the very same presentation counts as a self link.
        if (sourcePresentation == targetPresentation) {
            ErrorReporter.showMessage("app", "self_mindmap_link_detected.message");
            return;

        }
        super.execute();
    }

    /**
     * マインドマップのリンクにはモデル要素を作成しない。
     */
    @Override
    protected UModelElement createModelElement(EntityStore es) {
        return null;
    }
}
