/*
 * Maps the PropertyPanel hooks onto a second set: buildUi, getModelParameters and getTabName
 * forward to buildComponents, getPanelModelParameterList and getTabTitle. loadModel chooses a
 * loader by the element's runtime type, and each default path ends in prepareLoad. prepareLoad
 * builds the widgets on first use, then enables the panel only when an element is set and the
 * application is not read-only. The class also provides helpers for labeled rows with a message
 * fallback and for a wrapping, scrollable definition area.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.LabeledRowLayout;
import JP.co.obnevio.caddies.jomt.jview.ModelUpdateLabel;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * プロパティビューのタブに入るパネルのうち、要素の種類ごとに読み込む (遷移なら
 * {@link #loadFromTransition()}、図なら {@link #loadFromDiagram()}) パネルの基底クラスです。
 * 部品は {@link #buildComponents()} で作り、値は {@link #getPanelModelParameterList()} で書き戻します。
 */
public abstract class PropertyTabPanel extends PropertyPanel {

    private static final long serialVersionUID = 1L;

    /**
     * 部品を作ってこのパネルに加えます。
     */
    protected abstract void buildComponents();

    /**
     * @return 書き戻す値のリスト
     */
    public abstract List getPanelModelParameterList();

    /**
     * @return タブの名前
     */
    public abstract String getTabTitle();

    @Override
    protected void buildUi() {
        buildComponents();
    }

    @Override
    public List getModelParameters() {
        return getPanelModelParameterList();
    }

    @Override
    public String getTabName() {
        return getTabTitle();
    }

    /**
     * 要素の種類に応じた読み込みを行います。
     */
    @Override
    public void loadModel() {
        // Transitions are checked before diagrams; any other type, including null, goes straight
        // to prepareLoad. An override of a loader that skips prepareLoad also skips init and the
        // enabled-state update.
        if (element instanceof UTransition) {
            loadFromTransition();
        } else if (element instanceof UDiagram) {
            loadFromDiagram();
        } else {
            prepareLoad();
        }
    }

    /**
     * 遷移を読み込みます。遷移を表示するパネルが実装します。
     */
    protected void loadFromTransition() {
        prepareLoad();
    }

    /**
     * 図を読み込みます。図を表示するパネルが実装します。
     */
    public void loadFromDiagram() {
        prepareLoad();
    }

    /**
     * 読み込みの準備として、部品がなければ作り、部品の有効状態を対象に合わせます。
     */
    protected void prepareLoad() {
        init();
        updateEnabledState();
    }

    /**
     * 部品の変更でモデルを書き戻すかどうかを設定します。読み込み中は false にします。
     *
     * @param enabled 書き戻すなら true
     */
    protected void setUpdateEnabled(boolean enabled) {
        // Forwards to the base flag that commitField checks.
        setListenersEnabled(enabled);
    }

    /**
     * 対象があり読み取り専用でないときだけ、このパネルを有効にします。
     */
    protected void updateEnabledState() {
        // Example: an element set while read-only mode is on gives true && false, so the panel is
        // disabled; with no element it is disabled regardless of the mode.
        setEnabled(isTargetAvailable() && !isReadOnly());
    }

    /**
     * @return 表示する要素があれば true
     */
    protected boolean isTargetAvailable() {
        return element != null;
    }

    /**
     * @return 読み取り専用で動いていれば true
     */
    protected boolean isReadOnly() {
        return SystemSettings.isReadOnlyMode();
    }

    /**
     * @param key キー
     * @return プロジェクトビューの文字列。無ければアプリケーションのメッセージ
     */
    protected String getMessage(String key) {
        String text = getResourceString(key);
        // When the project-view resources return null, the application message resource is asked
        // for the same key.
        return text != null ? text : SystemSettings.getMessageResource().getString(key);
    }

    /**
     * ラベルと部品の行をパネルに加えます。
     *
     * @param panel 加える先のパネル
     * @param layout パネルのレイアウト
     * @param key ラベルの文字列のキー
     * @param item 部品
     */
    protected void addLabeledItem(JPanel panel, LabeledRowLayout layout, String key, JComponent item) {
        layout.addRow(panel, new JLabel(getMessage(key)), item);
    }

    /**
     * 折り返す定義の入力領域を作り、スクロールペインに入れてパネルの中央に置きます。
     *
     * @param panel BorderLayout のパネル
     * @return 作った入力領域
     */
    protected ModelUpdateLabel createDefinitionArea(JPanel panel) {
        ModelUpdateLabel area = new ModelUpdateLabel();
        // Wrapping is turned on so that long definitions break into lines inside the scroll pane.
        area.setLineWrap(true);
        // The area is added at CENTER, which relies on the panel using BorderLayout, as the
        // parameter doc requires.
        panel.add(BorderLayout.CENTER, new JScrollPane(area));
        return area;
    }

    /**
     * 入力領域にテキストを設定し、先頭を表示します。
     *
     * @param area 入力領域
     * @param text テキスト。null は空
     */
    protected void setAreaText(ModelUpdateLabel area, String text) {
        area.setText(text);
        // Moving the caret to 0 brings the start of the new text into view.
        area.setCaretPosition(0);
    }
}
