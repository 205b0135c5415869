/*
 * Targets the element selected through SelectionManager, accepting it only when it is a timing
 * diagram.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * 泣き別れで表示するかの制御を切り替えるコマンド（プロジェクトビュー）。
 */
public class ChangeTimingDiagramViewModeFromProjectViewCommand extends ChangeTimingDiagramViewModeCommand {

    /**
     * {@inheritDoc}
     */
    @Override
    protected UTimingDiagram findTimingDiagram() {
        /** プロジェクトビューを対象にする */
        UModelElement modelElement = SelectionManager.getInstance().getSelectedElement();
        // A null selection or any other element type yields null, so the base command does
        // nothing.
        if (modelElement instanceof UTimingDiagram) {
            return (UTimingDiagram) modelElement;
        }
        return null;
    }

}
