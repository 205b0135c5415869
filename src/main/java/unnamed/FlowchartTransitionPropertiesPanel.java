/*
 * Transition panel for flowcharts. The guard area uses the flowchart decision label, and
 * hasNoGuardPanel returns true, so the inherited buildComponents leaves out the action area.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ModelUpdateLabel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * フローチャート遷移プロパティパネル
 * 
 */
public class FlowchartTransitionPropertiesPanel extends ActivityTransitionPropertiesPanel {

    /**
     * フローチャートのデシジョン用のラベル付きテキスト領域からなるパネルを構築して返します。
     */
    @Override
    protected JPanel createGuardPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH,
                new JLabel(getMessage("ui.flowchart.guard.label")));
        this.guardField = new ModelUpdateLabel();
        this.guardField.setLineWrap(true);
        panel.add(BorderLayout.CENTER, new JScrollPane(this.guardField));
        return panel;
    }

    /**
     * The default constructor targets UDiagram, so no event or weight area is built either. As a
     * result t7, e11 and w2 are all sent as empty strings.
     */
    @Override
    protected boolean hasNoGuardPanel() {
        return true;
    }
}
