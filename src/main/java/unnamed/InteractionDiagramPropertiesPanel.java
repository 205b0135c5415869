/*
 * Abstract property tab that shows a diagram's message display defaults as five checkboxes,
 * created disabled, plus an apply button. buildComponents builds these and wires the button to the
 * command whose name the subclass supplies. loadFromDiagram then calls initVisibilities, which
 * copies the parameter flags into the boxes, with updates switched off; subclasses add the
 * return-value flags. getPanelModelParameterList is empty, so the panel writes nothing back.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jview.ActionAdapter;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * 相互作用図のメッセージの初期表示設定 (図が持つ、引数・引数の型・引数の方向・戻り値・戻り値の変数を
 * 表示するか) を示し、図の上のメッセージに適用するボタンを持つプロパティパネルです。
 * ボタンは {@link #getActionName()} の名前のコマンドを実行します。設定はこのパネルでは変えません。
 */
public abstract class InteractionDiagramPropertiesPanel extends PropertyTabPanel {

    private static final long serialVersionUID = 1L;

    /** 引数を表示するか */
    protected JCheckBox paramVisibleCheck;

    /** 引数の型を表示するか */
    protected JCheckBox paramTypeVisibleCheck;

    /** 引数の方向を表示するか */
    protected JCheckBox paramDirectionKindVisibleCheck;

    /** 戻り値を表示するか */
    protected JCheckBox returnValueVisibleCheck;

    /** 戻り値の変数を表示するか */
    protected JCheckBox returnValueVariableVisibleCheck;

    /** 初期表示設定を適用するボタン */
    protected JButton applyButton;

    /**
     * @return 適用ボタンが実行するコマンドの名前
     */
    protected abstract String getActionName();

    @Override
    protected void buildComponents() {
        JPanel checks = new JPanel();
        checks.setLayout(new BoxLayout(checks, BoxLayout.Y_AXIS));
        paramVisibleCheck = addCheck(checks, "projectview.item.message_param_visibility.label");
        paramTypeVisibleCheck = addCheck(checks, "projectview.item.message_param_type_visibility.label");
        paramDirectionKindVisibleCheck = addCheck(checks,
                "projectview.item.message_param_direction_visibility.label");
        returnValueVisibleCheck = addCheck(checks, "projectview.item.message_return_value_visibility.label");
        returnValueVariableVisibleCheck = addCheck(checks,
                "projectview.item.message_return_value_variable_visibility.label");

        // The action runs the named command. Setting the text afterwards replaces any label the
        // action supplies.
        applyButton = new JButton(new ActionAdapter(getActionName()));
        applyButton.setText(getMessage("projectview.button.apply.label"));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(applyButton);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH, checks);
        panel.add(BorderLayout.CENTER, buttons);
        add(BorderLayout.NORTH, panel);
    }

    private JCheckBox addCheck(JPanel panel, String key) {
        JCheckBox check = new JCheckBox(getMessage(key));
        // Created disabled, so the boxes only show the diagram's settings and the user cannot
        // change them here.
        check.setEnabled(false);
        panel.add(check);
        return check;
    }

    /**
     * 図の初期表示設定を読み込みます。
     */
    @Override
    public void loadFromDiagram() {
        prepareLoad();
        // initVisibilities, including any subclass override, runs with updates switched off and is
        // followed by switching them back on.
        setUpdateEnabled(false);
        initVisibilities();
        setUpdateEnabled(true);
    }

    /**
     * 図の引数の表示設定をチェックボックスに読み込みます。戻り値の設定はサブクラスが読み込みます。
     */
    protected void initVisibilities() {
        // Expects the element to be an interaction diagram; any other type throws
        // ClassCastException.
        UInteractionDiagram diagram = (UInteractionDiagram) element;
        paramVisibleCheck.setSelected(diagram.isMessageParamVisible());
        paramTypeVisibleCheck.setSelected(diagram.isMessageParamTypeVisible());
        paramDirectionKindVisibleCheck.setSelected(diagram.isMessageParamDirectionKindVisible());
    }

    /**
     * 適用ボタンを、対象があり読み取り専用でないときだけ有効にします。
     */
    @Override
    protected void updateEnabledState() {
        super.updateEnabledState();
        // Checked after the superclass update, so the button is disabled when there is no target
        // or the target is read-only.
        applyButton.setEnabled(isTargetAvailable() && !isReadOnly());
    }

    /**
     * @return 空のリスト (このパネルはモデルの値を書き戻しません)
     */
    @Override
    public List getPanelModelParameterList() {
        return new ArrayList();
    }

    @Override
    public String getTabTitle() {
        return getMessage("projectview.tab.init_visibility.label");
    }
}
