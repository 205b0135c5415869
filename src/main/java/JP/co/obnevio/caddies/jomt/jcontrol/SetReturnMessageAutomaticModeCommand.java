/*
 * Copies the project's current choice for automatic return messages into the preferences, but only
 * while the current view shows a sequence diagram.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.DiagramView;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;

import JP.co.obnevio.caddies.jomt.jcontrol.BaseCommand;

/**
 * リターンメッセージ自動表記機能設定コントローラクラスです。
 *
 */
public class SetReturnMessageAutomaticModeCommand extends BaseCommand {

    /**
     * シーケンス図におけるリターンメッセージ自動表記機能の
     * 選択状態を設定に保存します。
     *
     */
    @Override
    public void execute() {

        // Returns before anything else when there is no application context.
        if (AppContext.applicationContext == null) {
            return;
        }
        DiagramView view = AppContext.applicationContext.getCurrentDiagramView();
        if (view != null && view.getDiagram() instanceof USequenceDiagram) {
            // The stored value is read from projectSettings, not from the view; other diagram
            // kinds leave the preferences unchanged.
            AppContext.preferences.setBoolean(
                    "uml.sequence_diagram.return_message_automatic_mode.selected",
                    AppContext.projectSettings.isReturnMessageAutomaticModeSelected());
        }
    }
}
