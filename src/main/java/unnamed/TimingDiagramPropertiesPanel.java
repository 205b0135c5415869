/*
 * Reuses the diagram properties panel unchanged; initComponents adds nothing to the base panel for
 * timing diagrams.
 */
package unnamed;

import javax.swing.JPanel;

/**
 * タイミング図のプロパティパネルです。図のパス、名前、定義を示します。
 */
public class TimingDiagramPropertiesPanel extends DiagramPropertiesPanel {

    private static final long serialVersionUID = 1L;

    /**
     * タイミング図に固有の項目はありません。
     */
    @Override
    protected void initComponents(JPanel basePanel) {
    }
}
