/*
 * Base class for property-view panels that edit one model element. setTarget stores the element
 * and then calls loadModel, and subclasses build their widgets lazily through init, which runs
 * buildUi at most once. Text fields added with addItem commit on Enter and on focus loss.
 * commitField writes only when listeners are enabled, an element is set, and the field reports a
 * modification. The listenersEnabled flag is the shared switch that loading code turns off.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.ModelUpdateCommand;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;
import JP.co.obnevio.caddies.jomt.jview.CommandExecutor;
import JP.co.obnevio.caddies.jomt.jview.PanelLayout;
import JP.co.obnevio.caddies.jomt.jview.PropertyTextField;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * プロパティビューの一つのタブに入る、モデル要素の項目を編集するパネルの基底クラスです。<br>
 * 部品は最初に要素を読み込むとき {@link #buildUi()} で作ります。テキスト欄で Enter を押すか
 * フォーカスを外すと、{@link #getModelParameters()} の値を ModelUpdate コマンドでモデルへ書き戻し、
 * モデルの今の値を表示し直します。
 * 読み込み中はリスナーを止め ({@link #setListenersEnabled(boolean)})、読み込みを編集と取り違えないようにします。
 */
public abstract class PropertyPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** 表示している要素 */
    protected UModelElement element;

    /**
     * Guards init so that buildUi runs on the first call only, even though loadModel may run many
     * times.
     */
    private boolean built = false;

    /**
     * Checked by commitField. It starts as true, so fields commit unless a subclass switches it
     * off.
     */
    private boolean listenersEnabled = true;

    public PropertyPanel() {
        super(new BorderLayout());
    }

    /**
     * 部品を作ってこのパネルに加えます。
     */
    protected abstract void buildUi();

    /**
     * 要素の値を部品に読み込みます。
     */
    public abstract void loadModel();

    /**
     * @return 書き戻す値 ({@link JP.co.obnevio.caddies.jomt.jmodel.ModelParameters} のリスト)
     */
    public abstract List getModelParameters();

    /**
     * @return タブの名前
     */
    public abstract String getTabName();

    /**
     * 表示する要素を設定して読み込みます。
     *
     * @param element 要素
     */
    public void setTarget(UModelElement element) {
        this.element = element;
        // The element is stored before loadModel runs, so the subclass's load reads the new target
        // rather than the previous one.
        loadModel();
    }

    /**
     * @return 表示している要素
     */
    public UModelElement getTarget() {
        return element;
    }

    /**
     * 部品がまだなければ作ります。
     */
    protected void init() {
        if (!built) {
            built = true;
            buildUi();
        }
    }

    /**
     * 部品のリスナーが書き戻しを行うかどうかを設定します。
     *
     * @param enabled 行うなら true
     */
    protected void setListenersEnabled(boolean enabled) {
        this.listenersEnabled = enabled;
    }

    /**
     * @return 部品のリスナーが書き戻しを行うなら true
     */
    public boolean isListenersEnabled() {
        return listenersEnabled;
    }

    /**
     * ラベルと部品の行をパネルに加えます。テキスト欄なら、編集の確定で書き戻すようにします。
     *
     * @param panel 加える先のパネル
     * @param layout パネルのレイアウト
     * @param key ラベルの文字列のキー
     * @param item 部品
     */
    protected void addItem(JPanel panel, PanelLayout layout, String key, JComponent item) {
        // The label text is looked up by key in the project-view resources.
        layout.addRow(panel, new JLabel(getResourceString(key)), item);
        // Only PropertyTextField items get commit listeners; any other component receives no
        // listener here.
        if (item instanceof PropertyTextField) {
            final PropertyTextField field = (PropertyTextField) item;
            field.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    commitField(field);
                }
            });
            // Focus loss also commits, so leaving a field without pressing Enter still writes.
            // Whether anything is written depends on the field's isModified check.
            field.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    commitField(field);
                }
            });
        }
    }

    private void commitField(PropertyTextField field) {
        // Any one of three guards makes the commit a no-op: listeners are off during loading, no
        // element is shown, or the field is unmodified.
        if (!listenersEnabled || element == null || !field.isModified()) {
            return;
        }
        updateModel(field);
    }

    /**
     * 今の値をモデルへ書き戻します。
     *
     * @param source 書き戻しのきっかけになった部品
     */
    public void updateModel(Object source) {
        // The update runs through the shared command executor as a ModelUpdate command, whose
        // event source is the component that triggered it.
        ModelUpdateCommand command = new ModelUpdateCommand();
        command.setEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "ModelUpdate"));
        CommandExecutor.getInstance().execute(command);
    }

    /**
     * @param key キー
     * @return プロジェクトビューの文字列
     */
    protected String getResourceString(String key) {
        return SystemSettings.getProjectViewResource().getString(key);
    }

    /**
     * @param element 要素
     * @return 要素の名前空間の "::" 区切りのフルパス名。名前空間がなければ ""
     */
    protected String getNamespace(UModelElement element) {
        // A null element and an element with no namespace both give an empty string. Otherwise the
        // namespace's full name is joined with double colons, so a package q inside p gives p::q.
        UNamespace namespace = element != null ? element.getNamespace() : null;
        return namespace != null ? namespace.getFullName("::") : "";
    }
}
