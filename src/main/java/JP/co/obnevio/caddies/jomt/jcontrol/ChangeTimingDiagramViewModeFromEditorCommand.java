/*
 * Targets the diagram open in the current editor view, but only when it is a timing diagram;
 * otherwise null is returned and the base command does nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UTimingDiagram;

/**
 * 泣き別れで表示するかの制御を切り替えるコマンド（図エディタ）。
 */
public class ChangeTimingDiagramViewModeFromEditorCommand extends ChangeTimingDiagramViewModeCommand {

    /**
     * {@inheritDoc}
     */
    @Override
    protected UTimingDiagram findTimingDiagram() {
        /** エディタの図を対象にする */
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view == null || !(view.getDiagram() instanceof UTimingDiagram)) {
            return null;
        }
        // Ends any editing in progress in the view before the diagram's mode is changed.
        view.stopEditing();

        return (UTimingDiagram) view.getDiagram();
    }

}
