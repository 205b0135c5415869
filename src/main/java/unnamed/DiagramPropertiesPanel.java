/*
 * Base property tab for a diagram. It lays out a path label, a name field, the subclass's own rows
 * and a definition area, then fills them from the selected diagram. It turns the edited name and
 * definition into one update parameter set. loadFromDiagram and buildModelParameters use the
 * fields without null checks, so buildComponents must have run before either is called.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.jomt.jview.LabeledRowLayout;
import JP.co.obnevio.caddies.jomt.jview.ModelPathUtil;
import JP.co.obnevio.caddies.jomt.jview.ModelUpdateLabel;
import JP.co.obnevio.caddies.jomt.jview.ModelUpdateTextField;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 図のプロパティパネルの基底クラスです。パス、名前、図ごとの項目 ({@link #initComponents(JPanel)})、
 * 定義を上から並べます。
 */
public abstract class DiagramPropertiesPanel extends PropertyTabPanel {

    private static final long serialVersionUID = 1L;

    /** 図のパス */
    protected JLabel pathLabel;

    /** 図の名前 */
    protected ModelUpdateTextField nameField;

    /** 図の定義 */
    protected ModelUpdateLabel definitionArea;

    /** 項目を並べるパネル */
    protected JPanel itemPanel;

    /** {@link #itemPanel} のレイアウト */
    protected LabeledRowLayout itemLayout;

    /**
     * 図ごとの項目を {@link #itemPanel} に加えます。
     *
     * @param basePanel このパネルの土台
     */
    protected abstract void initComponents(JPanel basePanel);

    @Override
    protected void buildComponents() {
        JPanel basePanel = new JPanel(new BorderLayout());
        itemLayout = new LabeledRowLayout();
        itemPanel = new JPanel(itemLayout);

        pathLabel = new JLabel("");
        addLabeledItem(itemPanel, itemLayout, "projectview.item.namespace.label", pathLabel);
        nameField = new ModelUpdateTextField();
        addLabeledItem(itemPanel, itemLayout, "projectview.item.name.label", nameField);
        // Subclass rows are added after the path and name rows, so they appear below them. The
        // item panel goes into NORTH only once all rows are in.
        initComponents(basePanel);
        basePanel.add(BorderLayout.NORTH, itemPanel);

        JPanel definitionPanel = new JPanel(new BorderLayout());
        definitionPanel.add(BorderLayout.NORTH,
                new JLabel(getMessage("projectview.item.definition.label")));
        definitionArea = createDefinitionArea(definitionPanel);
        // BorderLayout gives CENTER the remaining height, so the definition area grows while the
        // item rows keep their preferred height at NORTH.
        basePanel.add(BorderLayout.CENTER, definitionPanel);

        add(basePanel);
    }

    /**
     * 図のパス、名前、定義を読み込みます。
     */
    @Override
    public void loadFromDiagram() {
        prepareLoad();
        // The field filling sits between setUpdateEnabled(false) and setUpdateEnabled(true), so
        // any new field loading belongs before the closing call.
        setUpdateEnabled(false);
        UDiagram diagram = (UDiagram) element;
        String path = ModelPathUtil.getPath(diagram);
        pathLabel.setText(path);
        pathLabel.setToolTipText(path);
        // The small minimum size lets a long path shrink inside the layout, and the full path
        // stays readable through the tooltip.
        pathLabel.setMinimumSize(new Dimension(100, 10));
        nameField.setText(diagram.getNameString());
        setAreaText(definitionArea, diagram.getDefinitionString());
        setUpdateEnabled(true);
    }

    /**
     * @return 名前と定義の値
     */
    protected ModelParameters buildModelParameters() {
        // Each call builds a fresh UPDATE set for the current element. A null text leaves its key
        // out instead of storing null.
        ModelParameters params = new ModelParameters(element, ModelParameters.UPDATE, UDiagram.class);
        if (nameField.getText() != null) {
            params.put(ModelParameters.NAME, nameField.getText());
        }
        if (definitionArea.getText() != null) {
            params.put(ModelParameters.DEFINITION, definitionArea.getText());
        }
        return params;
    }

    @Override
    public List getPanelModelParameterList() {
        List result = new ArrayList();
        result.add(buildModelParameters());
        return result;
    }

    @Override
    public String getTabTitle() {
        return getMessage("projectview.tab.base.label");
    }

    /**
     * 名前と定義の欄を、対象があり読み取り専用でないときだけ有効にします。
     */
    @Override
    protected void updateEnabledState() {
        super.updateEnabledState();
        // Both fields are disabled when there is no target or the panel is read-only. This runs
        // after the superclass has updated its own state.
        boolean editable = isTargetAvailable() && !isReadOnly();
        nameField.setEnabled(editable);
        definitionArea.setEnabled(editable);
    }
}
