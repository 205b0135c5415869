/*
 * Shows and edits one selected transition. buildComponents creates the fields and picks the
 * optional areas from the diagram class given to the constructor and from hasNoGuardPanel.
 * loadFromTransition fills the fields from a SimpleTransition view of element, and
 * buildModelParameters reads them back into a single ModelParameters for UTransition. A field that
 * was never built stays null: loading skips it, and the parameters send an empty string in its
 * place. Source and target are display-only labels, and a transition missing either one also
 * raises an error message.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.jomt.jview.LabeledRowLayout;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.ModelUpdateLabel;
import JP.co.obnevio.caddies.jomt.jview.ModelUpdateTextField;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 遷移プロパティパネル
 * 
 */
public class ActivityTransitionPropertiesPanel extends PropertyTabPanel {

    /**
     * Diagram class fixed at construction. buildComponents compares it with exact equals, so a
     * subclass of UStateChartDiagram or UActivityDiagram gets neither the event area nor the
     * weight row.
     */
    protected final Class diagramClass;
    protected JLabel sourceLabel = null;
    protected JLabel targetLabel = null;
    /**
     * The trigger, effect and weight fields may stay null, depending on the diagram class and
     * hasNoGuardPanel. Every reader of these fields checks for null first.
     */
    protected ModelUpdateLabel triggerField = null;
    protected ModelUpdateLabel guardField = null;
    protected ModelUpdateLabel effectField = null;
    protected ModelUpdateTextField weightField = null;
    protected ModelUpdateLabel definitionField = null;

    /**
     * UDiagram用のパネルを生成します。
     */
    public ActivityTransitionPropertiesPanel() {
        diagramClass = UDiagram.class;
    }

    /**
     * 指定されたダイアグラムクラス用のパネルを生成します。
     */
    public ActivityTransitionPropertiesPanel(Class diagramClass) {
        this.diagramClass = diagramClass;
    }

    /**
     * プロパティパネル内のコンポーネントを構築します。
     */
    @Override
    protected void buildComponents() {
        JPanel panel = new JPanel();
        BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(layout);

        JPanel baseLabelPanel = new JPanel();
        LabeledRowLayout baseLabelLayout = new LabeledRowLayout();
        baseLabelPanel.setLayout(baseLabelLayout);

        this.sourceLabel = new JLabel("");
        addLabeledItem(baseLabelPanel, baseLabelLayout,
                "projectview.item.dataflow.source.label", this.sourceLabel);

        this.targetLabel = new JLabel("");
        addLabeledItem(baseLabelPanel, baseLabelLayout,
                "projectview.item.dataflow.target.label", this.targetLabel);

        // Capping the height at the minimum keeps BoxLayout from stretching the source and target
        // rows. The text areas below get an unbounded maximum and take up the spare height.
        baseLabelPanel.setMaximumSize(new Dimension(
                Integer.MAX_VALUE,
                baseLabelPanel.getMinimumSize().height));

        panel.add(baseLabelPanel);

        Dimension maxSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        // The event area exists only for state chart diagrams; for activity and plain UDiagram
        // panels triggerField stays null.
        if (UStateChartDiagram.class.equals(this.diagramClass)) {
            Component triggerPanel = createEventPanel();
            triggerPanel.setMaximumSize(maxSize);
            panel.add(triggerPanel);
        }

        Component guardPanel = createGuardPanel();
        guardPanel.setMaximumSize(maxSize);
        panel.add(guardPanel);

        // When a subclass returns true from hasNoGuardPanel, the action area is not built and
        // effectField stays null.
        if (!hasNoGuardPanel()) {
            Component effectPanel = createActionPanel();
            effectPanel.setMaximumSize(maxSize);
            panel.add(effectPanel);
        }

        // The weight row exists only for activity diagrams and, like the label rows, is held to
        // its minimum height.
        if (UActivityDiagram.class.equals(this.diagramClass)) {
            Component weightPanel = createWeightPanel();
            weightPanel.setMaximumSize(new Dimension(
                    Integer.MAX_VALUE,
                    weightPanel.getMinimumSize().height));
            panel.add(weightPanel);
        }

        Component definitionPanel = createDefinitionPanel();
        definitionPanel.setMaximumSize(maxSize);
        panel.add(definitionPanel);

        add(panel);
    }

    /**
     * イベント用のラベル付きテキスト領域からなるパネルを構築して返します。
     */
    private Component createEventPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH,
                new JLabel(getMessage("projectview.item.event.label")));
        this.triggerField = new ModelUpdateLabel();
        this.triggerField.setLineWrap(true);
        panel.add(BorderLayout.CENTER, new JScrollPane(this.triggerField));
        return panel;
    }

    /**
     * ガード用のラベル付きテキスト領域からなるパネルを構築して返します。
     */
    protected JPanel createGuardPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH,
                new JLabel(getMessage("projectview.item.guard.label")));
        this.guardField = new ModelUpdateLabel();
        this.guardField.setLineWrap(true);
        panel.add(BorderLayout.CENTER,
                new JScrollPane(this.guardField));
        return panel;
    }

    /**
     * アクション用のラベル付きテキスト領域からなるパネルを構築して返します。
     */
    private Component createActionPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH,
                new JLabel(getMessage("projectview.item.action.label")));
        this.effectField = new ModelUpdateLabel();
        this.effectField.setLineWrap(true);
        panel.add(BorderLayout.CENTER, new JScrollPane(this.effectField));
        return panel;
    }

    /**
     * アクティビティ図の重み用のテキストフィールドからなるパネルを構築して返します。
     */
    private Component createWeightPanel() {
        LabeledRowLayout weightLayout = new LabeledRowLayout();
        JPanel weightPanel = new JPanel();
        weightPanel.setLayout(weightLayout);

        this.weightField = new ModelUpdateTextField();
        addLabeledItem(weightPanel, weightLayout,
                "projectview.item.weight.label", this.weightField);
        return weightPanel;
    }

    /**
     * ラベル付きテキスト領域からなるパネルを構築して返します。
     */
    protected JPanel createDefinitionPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // 定義
        panel.add(BorderLayout.NORTH,
                new JLabel(getMessage("projectview.item.definition.label")));
        // The returned component is the one that loadFromTransition and buildModelParameters use
        // for the definition text.
        this.definitionField = createDefinitionArea(panel);
        return panel;
    }

    /**
     * モデルパラメータのリストを返します。
     */
    @Override
    public List getPanelModelParameterList() {
        // The list always holds exactly one ModelParameters, built from the current field
        // contents.
        List result = new ArrayList();
        result.add(buildModelParameters());
        return result;
    }

    /**
     * モデル更新用オブジェクトとしてモデルパラメータを返します。
     */
    protected ModelParameters buildModelParameters() {
        ModelParameters params =
            new ModelParameters(element, 1, UTransition.class);
        // A field that was never built contributes an empty string. Example: a UStateChartDiagram
        // panel has no weightField, so w2 is empty, while t7, g1 and e11 carry the typed text.
        params.put("t7", this.triggerField == null ? ""
                : this.triggerField.getText());
        params.put("g1", this.guardField == null ? ""
                : this.guardField.getText());
        params.put("e11", this.effectField == null ? ""
                : this.effectField.getText());
        params.put("w2", this.weightField == null ? ""
                : this.weightField.getText());
        // definitionField is always created by buildComponents, so it is read directly. A null
        // text leaves d0 out instead of sending an empty string.
        if (this.definitionField.getText() != null) {
            params.put("d0", this.definitionField.getText());
        }
        return params;
    }

    /**
     * タブの名称を返します。
     */
    @Override
    public String getTabTitle() {
        return getMessage("projectview.tab.base.label");
    }

    /**
     * 選択された遷移の設定項目を読み込みます。
     */
    @Override
    protected void loadFromTransition() {
        prepareLoad();
        // Updates stay switched off until every field, including the definition, has been filled,
        // and are switched back on only at the end.
        setUpdateEnabled(false);
        // 編集項目の取り込み

        SimpleTransition transition = new SimpleTransition(null, (UTransition) element);
        // The transition is wrapped in a SimpleTransition with a null first argument, and each
        // show method reads its part through that wrapper.
        showSource(transition);
        showTarget(transition);
        showTrigger(transition);
        showGuard(transition);
        showEffect(transition);
        showWeight(transition);
        setAreaText(this.definitionField, transition.getDefinition());

        setUpdateEnabled(true);
    }

    private void showEffect(SimpleTransition transition) {
        if (effectField != null) {
            if (transition.getEffect() != null) {
                this.effectField.setText(transition.getEffect().getNameString());
            } else {
                this.effectField.setText("");
            }
        }
    }

    protected void showGuard(SimpleTransition transition) {
        // ガードの表示
        if (this.guardField != null) {
            if (transition.getGuard() != null) {
                this.guardField.setText(transition.getGuard().getNameString());
            } else {
                this.guardField.setText("");
            }
        }
    }

    private void showTrigger(SimpleTransition transition) {
        if (this.triggerField != null) {
            if (transition.getTrigger() != null) {
                this.triggerField.setText(transition.getTrigger().getNameString());
            } else {
                this.triggerField.setText("");
            }
        }
    }

    protected void showWeight(SimpleTransition transition) {
        if (this.weightField != null) {
            UTaggedValue taggedValue = transition.getWeight();
            if (taggedValue != null) {
                // The weight is stored as a tagged value, and the field shows that value's body.
                // With no tagged value the field is emptied.
                this.weightField.setText(taggedValue.getValue().getBody());
            } else {
                this.weightField.setText("");
            }
        }
    }

    protected void showTarget(SimpleTransition transition) {
        if (transition.getTarget() != null) {
            this.targetLabel.setText(toModelElement(transition.getTarget())
                    .getNameString());
        } else {
            // A missing target empties the label and also reports correct_model.message through
            // ErrorReporter; showSource does the same for the source.
            this.targetLabel.setText("");
            ErrorReporter.showError("app",
                    "correct_model.message");
        }
    }

    protected void showSource(SimpleTransition transition) {
        if (transition.getSource() != null) {
            this.sourceLabel.setText(toModelElement(transition.getSource())
                    .getNameString());
        } else {
            this.sourceLabel.setText("");
            ErrorReporter.showError("app",
                    "correct_model.message");
        }
    }

    /**
     * Hook for subclasses to choose which model element's name the source and target labels show;
     * here the vertex itself is used.
     */
    protected UModelElement toModelElement(UStateVertex stateVertex) {
        return stateVertex;
    }

    /**
     * Subclasses return true to drop the action area; FlowchartTransitionPropertiesPanel does so.
     */
    protected boolean hasNoGuardPanel() {
        return false;
    }
}
