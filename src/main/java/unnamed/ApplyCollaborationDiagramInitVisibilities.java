/*
 * An interaction-diagram properties panel for collaboration diagrams. It sets the return-value and
 * return-value-variable checkboxes from the diagram after the shared settings, and names its apply
 * action through getActionName.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;

/**
 * コラボレーション図のメッセージの初期表示設定を示し、適用ボタンで ApplyCollaborationDiagramInitVisibilities を実行するパネルです。
 */
public class ApplyCollaborationDiagramInitVisibilities extends InteractionDiagramPropertiesPanel {

    private static final long serialVersionUID = 1L;

    @Override
    protected void initVisibilities() {
        // The superclass initializes its shared settings before the two diagram-specific
        // checkboxes are set.
        super.initVisibilities();
        // The cast assumes the panel's element is a collaboration diagram.
        UCollaborationDiagram diagram = (UCollaborationDiagram) element;
        returnValueVisibleCheck.setSelected(diagram.isMessageReturnValueVisible());
        returnValueVariableVisibleCheck.setSelected(diagram.isMessageReturnValueVariableVisible());
    }

    @Override
    protected String getActionName() {
        return "ApplyCollaborationDiagramInitVisibilities";
    }
}
