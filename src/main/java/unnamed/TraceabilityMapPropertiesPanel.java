/*
 * Diagram property panel for traceability maps, which it handles as UMindMapDiagram.
 * initComponents adds six display checkboxes plus hierarchy and maximum topic width fields to the
 * inherited item panel. loadFromDiagram fills them from the diagram's style values, and
 * buildModelParameters validates the two numeric fields and packs every value into a UDiagram
 * ModelParameters. updateEnabledState turns all eight controls on or off together.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.jomt.jmodel.StyleSupport;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ModelPathUtil;
import JP.co.obnevio.caddies.jomt.jview.ModelUpdateTextField;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * トレーサビリティマッププロパティパネルクラス
 * 
 */
public class TraceabilityMapPropertiesPanel extends DiagramPropertiesPanel {

    /**
     * These are created in initComponents and then used without null checks by the load, build and
     * enable methods, so initComponents must run first.
     */
    private ModelUpdateCheckBox dependToCheck;
    private ModelUpdateCheckBox dependByCheck;
    private ModelUpdateCheckBox diagramCheck;
    private ModelUpdateCheckBox hyperlinkToCheck;
    private ModelUpdateCheckBox hyperlinkByCheck;
    private ModelUpdateCheckBox relationCheck;
    private ModelUpdateTextField hierarchyField;
    private ModelUpdateTextField maxWidthField;

    /**
     * プロパティパネルのコンポーネントを初期化します。
     */
    @Override
    protected void initComponents(final JPanel basePanel) {

        // 依存先
        this.dependToCheck = new ModelUpdateCheckBox(getMessage("projectview.item.show_depend_to.label"));
        // Each checkbox gets the same constraint on itemLayout and is added in this order, which
        // sets its position in the inherited item panel.
        itemLayout.setConstraint(dependToCheck, 3, true);
        itemPanel.add(dependToCheck);

        // 依存元
        this.dependByCheck = new ModelUpdateCheckBox(getMessage("projectview.item.show_depend_by.label"));
        itemLayout.setConstraint(dependByCheck, 3, true);
        itemPanel.add(dependByCheck);

        // 関連先
        this.relationCheck = new ModelUpdateCheckBox(getMessage("projectview.item.show_relation.label"));
        itemLayout.setConstraint(relationCheck, 3, true);
        itemPanel.add(relationCheck);

        // ダイアグラム
        this.diagramCheck = new ModelUpdateCheckBox(getMessage("projectview.item.show_diagram.label"));
        itemLayout.setConstraint(diagramCheck, 3, true);
        itemPanel.add(diagramCheck);

        // ハイパーリンク先
        this.hyperlinkToCheck = new ModelUpdateCheckBox(getMessage("projectview.item.show_hyperlink_to.label"));
        itemLayout.setConstraint(hyperlinkToCheck, 3, true);
        itemPanel.add(hyperlinkToCheck);

        // ハイパーリンク元
        this.hyperlinkByCheck = new ModelUpdateCheckBox(getMessage("projectview.item.show_hyperlink_by.label"));
        itemLayout.setConstraint(hyperlinkByCheck, 3, true);
        itemPanel.add(hyperlinkByCheck);

        // 表示階層数
        this.hierarchyField = new ModelUpdateTextField(2);
        addLabeledItem(itemPanel, itemLayout, "projectview.item.traceability_hierarchy.label", 
            hierarchyField);

        // トピック最大幅
        this.maxWidthField = new ModelUpdateTextField(3);
        addLabeledItem(itemPanel, itemLayout, "projectview.item.traceability_topic_max_width.label", 
            maxWidthField);
    }

    /**
     * ダイアグラムの設定項目を読み込みます。
     */
    @Override
    public void loadFromDiagram() {
        prepareLoad();
        setUpdateEnabled(false);

        // The cast requires element to be a UMindMapDiagram.
        UMindMapDiagram diagram = (UMindMapDiagram) element;
        String name = ModelPathUtil.getPath(element);
        this.pathLabel.setText(name);
        this.pathLabel.setToolTipText(name);
        // A long path can shrink in the label, and the full path also goes into the tooltip.
        this.pathLabel.setMinimumSize(new Dimension(100, 10));
        this.nameField.setText(diagram.getNameString());

        this.dependToCheck.setSelected(
                StyleSupport.getValueBoolean(diagram, "req.show.depend.to"));

        this.dependByCheck.setSelected(
                StyleSupport.getValueBoolean(diagram, "req.show.depend.by"));

        this.diagramCheck.setSelected(
                StyleSupport.getValueBoolean(diagram, "req.show.diagram"));

        this.hyperlinkToCheck.setSelected(
                StyleSupport.getValueBoolean(diagram, "req.show.hyperlink.to"));

        this.hyperlinkByCheck.setSelected(
                StyleSupport.getValueBoolean(diagram, "req.show.hyperlink.by"));

        this.relationCheck.setSelected(
                StyleSupport.getValueBoolean(diagram, "req.show.relation"));

        this.hierarchyField.setText(
                StyleSupport.getValueString(diagram, "req.show.topic.hierarchy"));

        // Example: a diagram with no stored max width shows the preference
        // traceability_map.show_topic_max_width instead. A stored value, even an empty one, is
        // shown as it is.
        String ignoreWidth = StyleSupport.getValueString(diagram, "req.show.topic.max.width");
        if (ignoreWidth == null) {
            // 未設定の場合は環境設定の値を使用します
            ignoreWidth = AppContext.preferences.getString("traceability_map.show_topic_max_width");
        }
        this.maxWidthField.setText(ignoreWidth);

        setAreaText(definitionArea, diagram.getDefinitionString());

        setUpdateEnabled(true);
    }

    /**
     * モデル更新オブジェクトとしてモデルパラメータを構築して返します。
     */
    @Override
    protected ModelParameters buildModelParameters() {
        // Validation runs before anything is read, so an out-of-range hierarchy or width is first
        // reset to the diagram's stored value, and that value goes into req5 or req7. Example:
        // typing 0 as the hierarchy shows a warning and sends the previously stored hierarchy.
        validateTopicHierarchy();
        validateTopicMaxWidth();
        ModelParameters params = new ModelParameters(element, 1, UDiagram.class);
        String name = this.nameField.getText();
        if (name != null) {
            params.put("n0", name);
        }
        // Key mapping: req0 depend-to, req1 depend-by, req2 hyperlink-to, req3 hyperlink-by, req4
        // diagram, req6 relation, req5 hierarchy, req7 max width.
        params.put("req0", dependToCheck.isSelected());
        params.put("req1", dependByCheck.isSelected());
        params.put("req4", diagramCheck.isSelected());
        params.put("req2", hyperlinkToCheck.isSelected());
        params.put("req3", hyperlinkByCheck.isSelected());
        params.put("req6", relationCheck.isSelected());
        if (hierarchyField.getText() != null) {
            params.put("req5", hierarchyField.getText());
        }
        if (maxWidthField.getText() != null) {
            params.put("req7", maxWidthField.getText());
        }
        final String definition = definitionArea.getText();
        if (definition != null) {
            params.put("d0", definition);
        }
        return params;
    }

    /**
     * Accepts whole numbers from 1 to 50 inclusive. Text that does not parse leaves value at -1
     * and is rejected like any out-of-range number. Example: 50 passes, while 51 and abc both
     * warn, select the field, take focus and restore the stored hierarchy.
     */
    private void validateTopicHierarchy() {
        String text = hierarchyField.getText();
        if (text != null) {
            int value = -1;
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException ignore) {
            }
            if (1 > value || 50 < value) {
                ErrorReporter.showWarning("app", 
                    "tell_invalid_traceability_map_hierarchy.message");
                hierarchyField.selectAll();
                hierarchyField.requestFocus();
                hierarchyField.setText(
                    StyleSupport.getValueString((UMindMapDiagram) element, "req.show.topic.hierarchy"));
            }
        }
    }

    private void validateTopicMaxWidth() {
        String text = maxWidthField.getText();
        if (text == null) {
            return;
        }
        int value = -1;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException ignore) {
        }
        // Same scheme as validateTopicHierarchy, except that the bounds are read from preferences
        // on every call. Text that does not parse becomes -1 and is rejected whenever the minimum
        // is 0 or more.
        int min = AppContext.preferences.getInt("traceability_map.show_topic_max_width.min");
        int max = AppContext.preferences.getInt("traceability_map.show_topic_max_width.max");
        if (min > value || max < value) {
            ErrorReporter.showWarning("app", 
                    "tell_invalid_traceability_map_topic_max_width.message");
            maxWidthField.selectAll();
            maxWidthField.requestFocus();
            maxWidthField.setText(
                    StyleSupport.getValueString((UMindMapDiagram) element, "req.show.topic.max.width"));
        }
    }

    /**
     * コンポーネントの有効状態を更新します。
     */
    @Override
    protected void updateEnabledState() {
        super.updateEnabledState();
        // All eight controls follow one rule: they are enabled only when a target is available and
        // the panel is not read-only. The inherited controls are handled by super first.
        if (isTargetAvailable() && !isReadOnly()) {
            this.dependToCheck.setEnabled(true);
            this.dependByCheck.setEnabled(true);
            this.diagramCheck.setEnabled(true);
            this.hyperlinkToCheck.setEnabled(true);
            this.hyperlinkByCheck.setEnabled(true);
            this.relationCheck.setEnabled(true);
            this.hierarchyField.setEnabled(true);
            this.maxWidthField.setEnabled(true);
        } else {
            this.dependToCheck.setEnabled(false);
            this.dependByCheck.setEnabled(false);
            this.diagramCheck.setEnabled(false);
            this.hyperlinkToCheck.setEnabled(false);
            this.hyperlinkByCheck.setEnabled(false);
            this.relationCheck.setEnabled(false);
            this.hierarchyField.setEnabled(false);
            this.maxWidthField.setEnabled(false);
        }
    }
}
