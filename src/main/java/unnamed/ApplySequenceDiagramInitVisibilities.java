/*
 * An interaction-diagram properties panel for sequence diagrams. It sets the return-value and
 * return-value-variable checkboxes from the diagram after the shared settings, and names its apply
 * action through getActionName.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;

/**
 * シーケンス図のメッセージの初期表示設定を示し、適用ボタンで ApplySequenceDiagramInitVisibilities を実行するパネルです。
 */
public class ApplySequenceDiagramInitVisibilities extends InteractionDiagramPropertiesPanel {

    private static final long serialVersionUID = 1L;

    @Override
    protected void initVisibilities() {
        super.initVisibilities();
        // The cast assumes the panel's element is a sequence diagram; the superclass settings are
        // initialized first.
        USequenceDiagram diagram = (USequenceDiagram) element;
        returnValueVisibleCheck.setSelected(diagram.isMessageReturnValueVisible());
        returnValueVariableVisibleCheck.setSelected(diagram.isMessageReturnValueVariableVisible());
    }

    @Override
    protected String getActionName() {
        return "ApplySequenceDiagramInitVisibilities";
    }
}
